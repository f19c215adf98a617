package org.garnodex.impl

import java.util.Date
import java.util.HashMap
import org.dorbevio.container.KMFContainerImpl
import org.dorbevio.container.RemoveFromContainerCommand
import org.dorbevio.container.cleanCacheVisitor
import org.dorbevio.modeling.api.KMFContainer
import org.dorbevio.modeling.api.events.ModelElementListener
import org.dorbevio.modeling.api.events.ModelEvent
import org.dorbevio.modeling.api.util.ActionType
import org.dorbevio.modeling.api.util.ElementAttributeType
import org.dorbevio.modeling.api.util.ModelAttributeVisitor
import org.dorbevio.modeling.api.util.ModelVisitor
import org.dorbevio.util.Constants
import org.garnodex.AdaptationModel

/**
 * An adaptation model, keyed by its generated ID.
 */
class AdaptationModelImpl : KMFContainerImpl, AdaptationModel {

    override var internal_eContainer: KMFContainer? = null
    override var internal_containmentRefName: String? = null
    override var internal_unsetCmd: RemoveFromContainerCommand? = null
    override var internal_readOnlyElem: Boolean = false
    override var internal_recursive_readOnlyElem: Boolean = false
    override var internal_inboundReferences: HashMap<KMFContainer, Set<String>> = HashMap()
    override var internal_deleteInProgress: Boolean = false
    override var internal_is_deleted: Boolean = false
    override var is_root: Boolean = false
    override var internal_modelElementListeners: List<ModelElementListener>? = null
    override var internal_modelTreeListeners: List<ModelElementListener>? = null
    override var path_cache: String? = null
    override var key_cache: String? = null

    override fun delete() {
        internal_deleteInProgress = true
        advertiseInboundRefs(ActionType.REMOVE, this)
        internal_inboundReferences.clear()
        if (internal_unsetCmd != null) {
            internal_unsetCmd?.run()
        }
        internal_is_deleted = true
    }

    override fun withGenerated_KMF_ID(p: String): AdaptationModel {
        this.generated_KMF_ID = p
        return this
    }

    private var generatedKMFIDValue: String? = "" + this.hashCode() + Date().getTime()
    override var generated_KMF_ID: String?
        get() = generatedKMFIDValue
        set(iP) = internal_generated_KMF_ID(iP, true)

    private fun internal_generated_KMF_ID(iP: String?, fireEvents: Boolean = true) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if (iP != this.generated_KMF_ID) {
            val oldPath = path()
            val oldId = internalGetKey()
            path_cache = null
            key_cache = null
            val previousParent = eContainer()
            val previousRefNameInParent = getRefInParent()
            val kmf_previousVal = generatedKMFIDValue
            generatedKMFIDValue = iP
            if (fireEvents) {
                fireModelEvent(ModelEvent(oldPath, ActionType.SET, ElementAttributeType.ATTRIBUTE, Constants.att_generated_KMF_ID, this.generated_KMF_ID, kmf_previousVal, this))
            }
            if (previousParent != null) {
                previousParent.reflexiveMutator(ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false)
            }
            advertiseInboundRefs(ActionType.RENEW_INDEX, oldId)
            if (fireEvents) {
                fireModelEvent(ModelEvent(oldPath, ActionType.RENEW_INDEX, ElementAttributeType.ATTRIBUTE, Constants.att_generated_KMF_ID, path(), null, this))
            }
            visit(cleanCacheVisitor, true, true, false)
        }
    }

    override fun reflexiveMutator(mutationType: ActionType, refName: String, value: Any?, setOpposite: Boolean, fireEvents: Boolean) {
        when (refName) {
            Constants.att_generated_KMF_ID -> internal_generated_KMF_ID(value as? String, fireEvents)
            else -> throw Exception("Can not reflexively $mutationType for $refName on $this")
        }
    }

    override fun internalGetKey(): String? {
        if (key_cache != null) {
            return key_cache
        }
        key_cache = generated_KMF_ID
        return key_cache
    }

    override fun findByID(relationName: String, idP: String): KMFContainer? {
        return null
    }

    override fun visit(visitor: ModelVisitor, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean) {
        visitor.beginVisitElem(this)
        visitor.endVisitElem(this)
    }

    override fun visitAttributes(visitor: ModelAttributeVisitor) {
        visitor.visit(generated_KMF_ID, Constants.att_generated_KMF_ID, this)
    }

    override fun metaClassName(): String {
        return Constants.org_garnodex_AdaptationModel
    }
}

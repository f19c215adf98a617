package org.dorbevio.impl

import java.util.Date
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

/**
 * The body of the elements whose only feature is their generated_KMF_ID, which is also their key
 * (Repository, MBinding, DictionaryType, AdaptationModel); each subclass names its meta class.
 * Every change refuses to run while the element is read-only.
 */
abstract class GeneratedIdElementImpl(private val metaClass: String) : KMFContainerImpl {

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

    /**
     * Nothing is contained: referrers drop this element, then it leaves its container.
     */
    override fun delete() {
        internal_deleteInProgress = true
        advertiseInboundRefs(ActionType.REMOVE, this)
        internal_inboundReferences.clear()
        internal_unsetCmd?.run()
        internal_is_deleted = true
    }

    /**
     * The default id joins hashCode() and the current time in milliseconds, e.g. hashCode 42 at
     * time 1000 gives "421000".
     */
    private var kmfGeneratedId: String? = "" + hashCode() + Date().getTime()
    var generated_KMF_ID: String?
        get() = kmfGeneratedId
        set(iP) {
            internal_generated_KMF_ID(iP, true)
        }

    /**
     * The id is the key, so a change re-indexes this element in its container and in its
     * referrers. Setting the id it already has does nothing and fires no event.
     */
    private fun internal_generated_KMF_ID(iP: String?, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if (iP != kmfGeneratedId) {
            // Read before the caches are cleared: the container still holds this element under
            // the old key.
            val oldPath = path()
            val oldId = internalGetKey()
            path_cache = null
            key_cache = null
            val previousParent = eContainer()
            val previousRefNameInParent = getRefInParent()
            val kmf_previousVal = kmfGeneratedId
            kmfGeneratedId = iP
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.ATTRIBUTE, Constants.att_generated_KMF_ID, iP, kmf_previousVal, this, oldPath))
            }
            if (previousParent != null) {
                previousParent.reflexiveMutator(ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false)
            }
            advertiseInboundRefs(ActionType.RENEW_INDEX, oldId)
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.RENEW_INDEX, ElementAttributeType.ATTRIBUTE, Constants.att_generated_KMF_ID, path(), null, this, oldPath))
            }
            visit(cleanCacheVisitor, true, true, false)
        }
    }

    override fun reflexiveMutator(mutationType: ActionType, refName: String, value: Any?, setOpposite: Boolean, fireEvents: Boolean) {
        when (refName) {
            Constants.att_generated_KMF_ID -> internal_generated_KMF_ID(value as? String, fireEvents)
            else -> throw Exception("Can not reflexively " + mutationType + " for " + refName + " on " + this)
        }
    }

    /**
     * The cached key is cleared whenever the id changes.
     */
    override fun internalGetKey(): String? {
        if (key_cache == null) {
            key_cache = generated_KMF_ID
        }
        return key_cache
    }

    /**
     * There is no relation to search.
     */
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
        return metaClass
    }
}

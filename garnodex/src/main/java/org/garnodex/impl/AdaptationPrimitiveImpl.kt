/*
 * Model element that holds four attributes: a primitive type, a target node name, an untyped ref
 * and a generated id. Each attribute has a chainable with* setter and a property setter, and both
 * go through a private mutator. The mutator rejects writes on read-only elements, ignores values
 * that are unchanged and fires a SET ModelEvent with the prior path and value. reflexiveMutator
 * routes an attribute-name constant to the same mutators. The generated id is also the element's
 * key, so changing it re-indexes the parent and any referrers and clears cached paths.
 */
package org.garnodex.impl

import java.util.ArrayList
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
import org.garnodex.AdaptationPrimitive

class AdaptationPrimitiveImpl : KMFContainerImpl, AdaptationPrimitive {

    override var internal_eContainer: KMFContainer? = null
    override var internal_containmentRefName: String? = null
    override var internal_unsetCmd: RemoveFromContainerCommand? = null
    override var internal_readOnlyElem: Boolean = false
    override var internal_recursive_readOnlyElem: Boolean = false
    /**
     * Maps each referring container to the reference names it uses to point here.
     */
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
        // Referrers are sent REMOVE while the map still holds them; the map is cleared only
        // afterwards.
        advertiseInboundRefs(ActionType.REMOVE, this)
        internal_inboundReferences.clear()

        // Runs only when a container registered an unset command; otherwise the element is just
        // flagged as deleted.
        if (internal_unsetCmd != null) {
            internal_unsetCmd?.run()
        }

        internal_is_deleted = true
    }


    override fun withPrimitiveType(p: String): AdaptationPrimitive {
        this.primitiveType = p
        return this
    }

    /**
     * Starts at Constants.STRING_DEFAULTVAL rather than null, as targetNodeName does.
     */
    private var primitiveTypeValue: String? = Constants.STRING_DEFAULTVAL
    override var primitiveType: String?
        get() = primitiveTypeValue
        set(iP) = internal_primitiveType(iP, true)

    /**
     * fireEvents defaults to true for property writes; reflexiveMutator passes its caller's flag
     * so values can be applied silently. The != check uses equals, so rewriting an equal value
     * fires nothing.
     */
    private fun internal_primitiveType(iP: String?, fireEvents: Boolean = true) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if (iP != this.primitiveType) {
            // The path is captured before the write so the event names the element as it was
            // addressed before the change.
            val oldPath = path()
            val kmf_previousVal = primitiveTypeValue
            primitiveTypeValue = iP
            if (fireEvents) {
                fireModelEvent(ModelEvent(oldPath, ActionType.SET, ElementAttributeType.ATTRIBUTE, Constants.att_primitiveType, this.primitiveType, kmf_previousVal, this))
            }
        }
    }

    override fun withTargetNodeName(p: String): AdaptationPrimitive {
        this.targetNodeName = p
        return this
    }

    private var targetNodeNameValue: String? = Constants.STRING_DEFAULTVAL
    override var targetNodeName: String?
        get() = targetNodeNameValue
        set(iP) = internal_targetNodeName(iP, true)

    private fun internal_targetNodeName(iP: String?, fireEvents: Boolean = true) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if (iP != this.targetNodeName) {
            val oldPath = path()
            val kmf_previousVal = targetNodeNameValue
            targetNodeNameValue = iP
            if (fireEvents) {
                fireModelEvent(ModelEvent(oldPath, ActionType.SET, ElementAttributeType.ATTRIBUTE, Constants.att_targetNodeName, this.targetNodeName, kmf_previousVal, this))
            }
        }
    }

    override fun withRef(p: Any): AdaptationPrimitive {
        this.ref = p
        return this
    }

    /**
     * Compared with equals, so assigning a distinct but equal object counts as no change and fires
     * no event.
     */
    private var refValue: Any? = null
    override var ref: Any?
        get() = refValue
        set(iP) = internal_ref(iP, true)

    private fun internal_ref(iP: Any?, fireEvents: Boolean = true) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if (iP != this.ref) {
            val oldPath = path()
            val kmf_previousVal = refValue
            refValue = iP
            if (fireEvents) {
                fireModelEvent(ModelEvent(oldPath, ActionType.SET, ElementAttributeType.ATTRIBUTE, Constants.att_ref, this.ref, kmf_previousVal, this))
            }
        }
    }

    override fun withGenerated_KMF_ID(p: String): AdaptationPrimitive {
        this.generated_KMF_ID = p
        return this
    }

    /**
     * The default id joins the hash code and the current epoch millis as decimal text; for
     * example, hash 42 at time 1000 gives "421000".
     */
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
            // The old key must be read before the caches are cleared and the value replaced,
            // because internalGetKey returns key_cache or else recomputes it from
            // generated_KMF_ID.
            val oldId = internalGetKey()
            path_cache = null
            key_cache = null
            // The parent and the reference name are captured up front so the parent can re-index
            // the child that was filed under oldId.
            val previousParent = eContainer()
            val previousRefNameInParent = getRefInParent()
            val kmf_previousVal = generatedKMFIDValue
            generatedKMFIDValue = iP
            if (fireEvents) {
                fireModelEvent(ModelEvent(oldPath, ActionType.SET, ElementAttributeType.ATTRIBUTE, Constants.att_generated_KMF_ID, this.generated_KMF_ID, kmf_previousVal, this))
            }
            if (previousParent != null) {
                // A contained element is assumed to have a reference name here, so a null name
                // throws through !!.
                previousParent.reflexiveMutator(ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false)
            }
            // Referrers are told to move their entries from oldId to the new key.
            advertiseInboundRefs(ActionType.RENEW_INDEX, oldId)
            if (fireEvents) {
                // The RENEW_INDEX event carries the new path as its value, paired with the old
                // path.
                fireModelEvent(ModelEvent(oldPath, ActionType.RENEW_INDEX, ElementAttributeType.ATTRIBUTE, Constants.att_generated_KMF_ID, path(), null, this))
            }
            // Drops cached paths and keys that were built from the old id.
            visit(cleanCacheVisitor, true, true, false)
        }
    }

    /**
     * Non-String values for the string attributes become null through as?, and any unknown
     * attribute name throws.
     */
    override fun reflexiveMutator(mutationType: ActionType, refName: String, value: Any?, setOpposite: Boolean, fireEvents: Boolean) {
        when (refName) {
            Constants.att_primitiveType -> internal_primitiveType(value as? String, fireEvents)
            Constants.att_targetNodeName -> internal_targetNodeName(value as? String, fireEvents)
            Constants.att_ref -> internal_ref(value, fireEvents)
            Constants.att_generated_KMF_ID -> internal_generated_KMF_ID(value as? String, fireEvents)
            else -> throw Exception("Can not reflexively $mutationType for $refName on $this")
        }
    }

    /**
     * The key is cached lazily and equals generated_KMF_ID; while the id is null the cache stays
     * null and is recomputed on each call.
     */
    override fun internalGetKey(): String? {
        if (key_cache != null) {
            return key_cache
        }
        key_cache = generated_KMF_ID
        return key_cache
    }

    /**
     * The element has no relations, so every lookup returns null.
     */
    override fun findByID(relationName: String, idP: String): KMFContainer? {
        when (relationName) {
        }
        return null
    }

    override fun selectByQuery(query: String): List<Any> {
        val collected = ArrayList<Any>()
        internal_selectByQuery(query, collected)
        return collected
    }

    override fun internal_selectByQuery(query: String, result: MutableList<Any>) {
        try {
            // query has the form relation[id]/subquery or relation[{id}]/subquery
            val firstSepIndex = query.indexOf('[')
            var queryID = ""
            var extraReadChar = 2

            // For "rel[id1]/sub": relationName "rel", queryID "id1", extraReadChar 2, so index
            // 3+3+2=8 and the subquery is "sub". For "rel[{id1}]/sub", extraReadChar becomes 4 and
            // index becomes 10. A query without '[' makes substring throw, and the catch leaves
            // result unchanged.
            val relationName = query.substring(0, query.indexOf('['))
            if (query.indexOf('{') == firstSepIndex + 1) {
                queryID = query.substring(query.indexOf('{') + 1, query.indexOf('}'))
                extraReadChar += 2
            } else {
                queryID = query.substring(query.indexOf('[') + 1, query.indexOf(']'))

            }
            val index = relationName.length + queryID.length + extraReadChar
            var subquery = query.substring(index, query.length)
            // Only the text after the first '/' is kept as the nested query.
            if (subquery.indexOf('/') != -1) {
                subquery = subquery.substring(subquery.indexOf('/') + 1, subquery.length)
            }

            // Only the contained relation is handled; other relation names add nothing to result.
            if (relationName == Constants.KMFQL_CONTAINED) {
                val subResult: MutableList<Any> = ArrayList()
                if (subquery != "") {
                    subResult.forEach({ subObj -> (subObj as KMFContainerImpl).internal_selectByQuery(subquery, result) })
                } else {
                    result.addAll(subResult)
                }
            }
        } catch (e: Exception) {
        }

    }


    /**
     * The element has no references, so only itself is visited, whatever the recursion flags say.
     */
    override fun visit(visitor: ModelVisitor, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean) {
        visitor.beginVisitElem(this)
        visitor.endVisitElem(this)
    }


    override fun visitAttributes(visitor: ModelAttributeVisitor) {

        // Attributes are visited in a fixed order: ref, targetNodeName, primitiveType, then the
        // id.
        visitor.visit(ref, Constants.att_ref, this)

        visitor.visit(targetNodeName, Constants.att_targetNodeName, this)

        visitor.visit(primitiveType, Constants.att_primitiveType, this)

        visitor.visit(generated_KMF_ID, Constants.att_generated_KMF_ID, this)
    }


    override fun metaClassName(): String {
        return Constants.org_garnodex_AdaptationPrimitive
    }

}

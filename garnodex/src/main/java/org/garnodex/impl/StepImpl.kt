/*
 * Keeps a step's adaptation primitives in a HashMap keyed by each primitive's key, and its next
 * step in one field. Every change goes through an internal_ method that checks the read-only flag,
 * records or drops this step as an inbound referrer on the target, and fires a model event. When
 * the generated ID changes, this step clears its caches and asks its container and its referrers
 * to index it again under the new key. Other elements change a step by reference name through
 * reflexiveMutator, and queries, visits and findByID read the same map and field.
 */
package org.garnodex.impl

import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.HashMap
import org.dorbevio.container.KMFContainerImpl
import org.dorbevio.container.RemoveFromContainerCommand
import org.dorbevio.container.cleanCacheVisitor
import org.dorbevio.impl.DorbevioResolverCacheInternal
import org.dorbevio.modeling.api.KMFContainer
import org.dorbevio.modeling.api.events.ModelElementListener
import org.dorbevio.modeling.api.events.ModelEvent
import org.dorbevio.modeling.api.util.ActionType
import org.dorbevio.modeling.api.util.ElementAttributeType
import org.dorbevio.modeling.api.util.ModelAttributeVisitor
import org.dorbevio.modeling.api.util.ModelVisitor
import org.dorbevio.util.Constants
import org.garnodex.AdaptationPrimitive
import org.garnodex.Step

/**
 * A step holding a keyed set of adaptation primitives and one optional next step. Both are
 * non-contained references, so this element owns neither target. The parallel and the sequential
 * step keep its features.
 */
open class StepImpl : KMFContainerImpl, Step {


    /**
     * Container state read by the shared default methods; setEContainer sets these three together
     * and delete runs the unset command.
     */
    override var internal_eContainer: KMFContainer? = null
    override var internal_containmentRefName: String? = null
    override var internal_unsetCmd: RemoveFromContainerCommand? = null

    /**
     * Checked by every mutator here, which throws READ_ONLY_EXCEPTION when it is set;
     * setRecursiveReadOnly sets both flags.
     */
    override var internal_readOnlyElem: Boolean = false
    override var internal_recursive_readOnlyElem: Boolean = false

    /**
     * Each element that refers to this step, mapped to the names of the references it uses; delete
     * and a rename walk it through advertiseInboundRefs.
     */
    override var internal_inboundReferences: HashMap<KMFContainer, Set<String>> = HashMap()
    override var internal_deleteInProgress: Boolean = false

    override var internal_is_deleted: Boolean = false
    override var is_root: Boolean = false

    /**
     * Both lists stay null until the first listener is added.
     */
    override var internal_modelElementListeners: List<ModelElementListener>? = null
    override var internal_modelTreeListeners: List<ModelElementListener>? = null

    /**
     * path_cache is cleared by setEContainer and by a rename; key_cache is filled by
     * internalGetKey and cleared only when the ID changes.
     */
    override var path_cache: String? = null
    override var key_cache: String? = null

    /**
     * Order matters: drop all adaptations (firing REMOVE_ALL), unlink the next step, tell
     * referrers to drop this step, forget them, leave the container, then mark deleted. On a
     * read-only step removeAllAdaptations throws once the flag has been set and before anything
     * else changes.
     */
    override fun delete() {
        internal_deleteInProgress = true;
        this.removeAllAdaptations()
        if (nextStep != null) {
            (nextStep as KMFContainerImpl).removeInboundReference(this, Constants.ref_nextStep)
            // Goes through the setter, so a SET event fires; the inbound reference is already
            // gone, so its second removal finds no entry and returns.
            nextStep = null
        }
        // With REMOVE and this step as value, each referrer drops it; for example a step whose
        // nextStep is this one gets reflexiveMutator(REMOVE, ref_nextStep), which sets its
        // nextStep to null.
        this.advertiseInboundRefs(ActionType.REMOVE, this)

        internal_inboundReferences.clear()

        // Runs the command recorded by setEContainer, which takes this step out of its container.
        if (internal_unsetCmd != null) {
            internal_unsetCmd?.run()
        }
        internal_is_deleted = true
    }

    /**
     * Goes through the setter, so the read-only check, re-indexing and events all apply.
     */
    override fun withGenerated_KMF_ID(p: String): Step {
        this.generated_KMF_ID = p
        return this
    }

    /**
     * The default ID joins the hash code and the current time in milliseconds as text, e.g. hash
     * code 42 and time 900 give "42900".
     */
    private var generatedKmfId: String? = "" + hashCode() + (Date()).getTime()

    override var generated_KMF_ID: String?
        get() = generatedKmfId
        set(iP) = internal_generated_KMF_ID(iP, true)

    /**
     * Setting an equal value does nothing. Otherwise, for example from "a" to "b": the old path
     * and old key "a" are read while the caches still hold them; the caches are cleared; the
     * container and each referrer move their entry from "a" to "b"; then contained caches are
     * cleaned because paths embed the key.
     */
    private fun internal_generated_KMF_ID(iP: String?, fireEvents: Boolean = true) {
        if (isReadOnly())
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        if (generated_KMF_ID != iP) {
            // Read before the caches are cleared, since path() and internalGetKey() would
            // otherwise already use the new ID.
            val oldPath = this.path()
            val oldId = internalGetKey()
            path_cache = null
            key_cache = null
            val previousParent = eContainer()
            val previousRefNameInParent = getRefInParent()
            val kmf_previousVal = generatedKmfId
            generatedKmfId = iP
            if (fireEvents) {
                fireModelEvent(ModelEvent(oldPath, ActionType.SET, ElementAttributeType.ATTRIBUTE,
                        Constants.att_generated_KMF_ID, generated_KMF_ID, kmf_previousVal, this))
            }
            if (previousParent != null) {
                // The old key is passed because the container still holds this step under it.
                previousParent.reflexiveMutator(ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false)
            }
            // advertiseInboundRefs passes fireEvents false for RENEW_INDEX, so referrers re-index
            // silently.
            this.advertiseInboundRefs(ActionType.RENEW_INDEX, oldId)
            if (fireEvents) {
                fireModelEvent(ModelEvent(oldPath, ActionType.RENEW_INDEX, ElementAttributeType.ATTRIBUTE,
                        Constants.att_generated_KMF_ID, this.path(), null, this))
            }
            visit(cleanCacheVisitor, true, true, false)
        }
    }


    /**
     * Each entry sits under the primitive's internalGetKey at the time it was put; RENEW_INDEX
     * moves it when that primitive gets a new key.
     */
    val _adaptations = HashMap<String, AdaptationPrimitive>()

    /**
     * The getter builds a new list on each read, in HashMap order rather than insertion order.
     */
    override var adaptations: List<AdaptationPrimitive>
        get() = this._adaptations.values.toList()
        set(adaptationsP) {
            if (isReadOnly())
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            if (adaptationsP == null) {
                throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
            }
            internal_adaptations(adaptationsP, true, true)
        }

    /**
     * Replaces the whole set: all current entries are dropped (their inbound references removed,
     * no event), then each new primitive is keyed and put in, and one SET event carries the new
     * list and a copy of the old map.
     */
    fun internal_adaptations(adaptationsP: List<AdaptationPrimitive>, setOpposite: Boolean, fireEvents: Boolean) {
        if (_adaptations.values != adaptationsP) {
            val kmf_previousVal = java.util.HashMap(_adaptations)
            this.internal_removeAllAdaptations(true, false)
            for (el in adaptationsP) {
                val elKey = (el as KMFContainerImpl).internalGetKey()
                // An element with a null key throws here, after the earlier elements of the list
                // were already put in and without any event.
                if (elKey == null) throw Exception(Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
                _adaptations.put(elKey, el)
                (el as KMFContainerImpl).addInboundReference(this, Constants.ref_adaptations)
            }
            if (fireEvents) {
                fireModelEvent(ModelEvent(path(), ActionType.SET, ElementAttributeType.REFERENCE,
                        Constants.ref_adaptations, adaptationsP, kmf_previousVal, this))
            }
        }
    }

    /**
     * Rejects a null or empty key. A primitive whose key is already present is ignored, so the map
     * keeps the first one and no second inbound reference is added.
     */
    private fun doAddAdaptations(adaptationsP: AdaptationPrimitive) {
        val _key_ = (adaptationsP as KMFContainerImpl).internalGetKey()
        if (_key_ == null || _key_ == "") {
            throw Exception(Constants.EMPTY_KEY)
        }
        if (!_adaptations.containsKey(_key_)) {
            _adaptations.put(_key_, adaptationsP)
            adaptationsP.addInboundReference(this, Constants.ref_adaptations)
        }
    }

    override fun addAdaptations(adaptationsP: AdaptationPrimitive): Step {
        internal_addAdaptations(adaptationsP, true, true)
        return this
    }

    override fun addAllAdaptations(adaptationsP: List<AdaptationPrimitive>): Step {
        internal_addAllAdaptations(adaptationsP, true, true)
        return this
    }

    /**
     * The ADD event fires even when doAddAdaptations ignored the primitive as a duplicate key.
     */
    private fun internal_addAdaptations(adaptationsP: AdaptationPrimitive, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        doAddAdaptations(adaptationsP)
        if (fireEvents) {
            fireModelEvent(ModelEvent(path(), ActionType.ADD, ElementAttributeType.REFERENCE,
                    Constants.ref_adaptations, adaptationsP, null, this))
        }
    }

    /**
     * One ADD_ALL event covers the whole list; if an element has an empty key, doAddAdaptations
     * throws after the earlier ones were added and no event fires.
     */
    private fun internal_addAllAdaptations(adaptationsP: List<AdaptationPrimitive>, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if (setOpposite) {
            for (el in adaptationsP) {
                doAddAdaptations(el)
            }
        } else {
            for (el in adaptationsP) {
                doAddAdaptations(el)
            }
        }
        if (fireEvents) {
            fireModelEvent(ModelEvent(path(), ActionType.ADD_ALL, ElementAttributeType.REFERENCE,
                    Constants.ref_adaptations, adaptationsP, null, this))
        }
    }

    override fun removeAdaptations(adaptationsP: AdaptationPrimitive): Step {
        internal_removeAdaptations(adaptationsP, true, true)
        return this
    }

    override fun removeAllAdaptations(): Step {
        internal_removeAllAdaptations(true, true)
        return this
    }

    /**
     * Looks the primitive up by its current key; only when present is it removed, its inbound
     * reference dropped and a REMOVE event fired with its path as the old value.
     */
    private fun internal_removeAdaptations(adaptationsP: AdaptationPrimitive, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        val containsKey = if (_adaptations.size != 0) _adaptations.containsKey((adaptationsP as KMFContainerImpl).internalGetKey()) else false
        if (containsKey) {
            // Taken before removal so the event still carries where the primitive was.
            val previousPathToBeRemoved = adaptationsP.path()
            _adaptations.remove((adaptationsP as KMFContainerImpl).internalGetKey())
            adaptationsP.removeInboundReference(this, Constants.ref_adaptations)
            if (fireEvents) {
                fireModelEvent(ModelEvent(path(), ActionType.REMOVE, ElementAttributeType.REFERENCE,
                        Constants.ref_adaptations, adaptationsP, previousPathToBeRemoved, this))
            }
        }
    }

    private fun internal_removeAllAdaptations(setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        // A snapshot list taken before clearing, so every primitive loses its inbound reference
        // and the event carries what was removed; an empty set still fires REMOVE_ALL with an
        // empty list.
        val temp_els = adaptations!!
        for (el in temp_els) {
            (el as KMFContainerImpl).removeInboundReference(this, Constants.ref_adaptations)
        }
        _adaptations.clear()
        if (fireEvents) {
            fireModelEvent(ModelEvent(path(), ActionType.REMOVE_ALL, ElementAttributeType.REFERENCE,
                    Constants.ref_adaptations, temp_els, null, this))
        }
    }

    private var nextStepValue: Step? = null

    override var nextStep: Step?
        get() = nextStepValue
        set(nextStepP) {
            if (isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            }
            internal_nextStep(nextStepP, true, true)
        }

    /**
     * Assigning the same step, or null to null, fires nothing.
     */
    fun internal_nextStep(nextStepP: Step?, setOpposite: Boolean, fireEvents: Boolean) {
        if (this.nextStep != nextStepP) {
            // Captured before the field changes, to be the event's old value.
            val kmf_previousVal = this.nextStep
            // This step is recorded as an inbound referrer on the new target, so a later delete or
            // rename of that target can reach it, and is dropped from the old target's referrers.
            if (nextStepP != null) {
                (nextStepP as KMFContainerImpl).addInboundReference(this, Constants.ref_nextStep)
            }
            if (nextStep != null) {
                (this.nextStep as KMFContainerImpl).removeInboundReference(this, Constants.ref_nextStep)
            }
            nextStepValue = nextStepP
            if (fireEvents) {
                fireModelEvent(ModelEvent(this.path(), ActionType.SET, ElementAttributeType.REFERENCE, Constants.ref_nextStep, nextStepP, kmf_previousVal, this))
            }
        }
    }

    /**
     * Goes through the setter, so the read-only check applies.
     */
    override fun withNextStep(ref: Step): Step {
        this.nextStep = ref
        return this
    }

    /**
     * Dispatches on reference name, then on action; other elements use it to change this step. Any
     * unknown reference or action throws.
     */
    override fun reflexiveMutator(mutationType: ActionType, refName: String, value: Any?, setOpposite: Boolean, fireEvents: Boolean) {
        when (refName) {
            // A value that is not a String sets the ID to null.
            Constants.att_generated_KMF_ID -> internal_generated_KMF_ID(value as? String, fireEvents)

            Constants.ref_adaptations -> when (mutationType) {
                ActionType.ADD -> internal_addAdaptations(value as AdaptationPrimitive, setOpposite, fireEvents)

                ActionType.ADD_ALL -> internal_addAllAdaptations(value as List<AdaptationPrimitive>, setOpposite, fireEvents)

                ActionType.REMOVE -> internal_removeAdaptations(value as AdaptationPrimitive, setOpposite, fireEvents)

                ActionType.REMOVE_ALL -> internal_removeAllAdaptations(setOpposite, fireEvents)

                // value is the primitive's old key. Example: a primitive renamed from "p1" to "p2"
                // sends RENEW_INDEX with "p1"; its entry is taken from "p1" and put under "p2". An
                // old key not in the map changes nothing.
                ActionType.RENEW_INDEX -> {
                    val key = value as? String
                    if (_adaptations.size != 0 && _adaptations.containsKey(key)) {
                        val obj = _adaptations[key]!!
                        val objNewKey = (obj as KMFContainerImpl).internalGetKey()
                        if (objNewKey == null) throw Exception("Key newed to null $obj")
                        _adaptations.remove(key)
                        _adaptations.put(objNewKey, obj)
                    }
                }

                else -> throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
            }

            Constants.ref_nextStep -> when (mutationType) {
                ActionType.SET -> internal_nextStep(value as? Step, setOpposite, fireEvents)

                ActionType.REMOVE -> internal_nextStep(null, setOpposite, fireEvents)

                ActionType.ADD -> internal_nextStep(value as? Step, setOpposite, fireEvents)

                // The next step is held in a field, not under a key, so there is nothing to
                // re-index.
                ActionType.RENEW_INDEX -> {
                }

                else -> throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
            }

            else -> throw Exception("Can not reflexively $mutationType for $refName on $this")
        }
    }

    /**
     * The key is the generated ID, cached until a rename clears key_cache.
     */
    override fun internalGetKey(): String? {
        if (key_cache != null) {
            return key_cache
        }
        key_cache = generated_KMF_ID
        return key_cache
    }

    override fun findAdaptationsByID(key: String): AdaptationPrimitive? {
        return _adaptations[key]
    }

    /**
     * A next step matches only when its key equals idP; any other relation name gives null.
     */
    override fun findByID(relationName: String, idP: String): KMFContainer? {
        when (relationName) {
            Constants.ref_adaptations -> return findAdaptationsByID(idP)

            Constants.ref_nextStep -> {
                val objFound = nextStep
                if (objFound != null && (objFound as KMFContainerImpl).internalGetKey() == idP) {
                    return objFound
                }
                return null
            }

            else -> return null
        }
    }

    /**
     * Overrides the shared selectByQuery with the parser below.
     */
    override fun selectByQuery(query: String): List<Any> {
        val collected = ArrayList<Any>()
        internal_selectByQuery(query, collected)
        return collected
    }

    /**
     * Example "adaptations[p1]/x[y]": '[' is at 11, relationName "adaptations", queryID "p1",
     * extraReadChar 2, so indexSubkeys = 11+2+2 = 15 and subquery is "/x[y]", trimmed to "x[y]".
     * With "adaptations[{p1}]" extraReadChar is 4, indexSubkeys is 17, the full length, and
     * subquery is empty. A query without '[' throws and is caught, so it selects nothing; an
     * unknown relation also adds nothing.
     */
    override fun internal_selectByQuery(query: String, result: MutableList<Any>) {
        try {
            val firstSepIndex = query.indexOf('[')
            var queryID = ""
            var extraReadChar = 2
            val relationName = query.substring(0, query.indexOf('['))
            if (query.indexOf('{') == firstSepIndex + 1) {
                queryID = query.substring(query.indexOf('{') + 1, query.indexOf('}'))
                extraReadChar += 2
            } else {
                queryID = query.substring(query.indexOf('[') + 1, query.indexOf(']'))
            }
            val indexSubkeys = relationName.length + queryID.length + extraReadChar
            var subquery = query.substring(indexSubkeys, query.length)
            if (subquery.indexOf('/') != -1) {
                subquery = subquery.substring(subquery.indexOf('/') + 1, subquery.length)
            }
            // An exact key match is taken first; otherwise DorbevioResolverCacheInternal.filter is
            // applied to all primitives.
            if (relationName == Constants.ref_adaptations) {
                var subResult: Collection<Any>? = null
                val tempObj = findAdaptationsByID(queryID)
                if (tempObj != null) {
                    val list = ArrayList<Any>()
                    list.add(tempObj)
                    subResult = list
                }
                if (subResult == null) {
                    subResult = DorbevioResolverCacheInternal.filter(queryID, _adaptations.values)
                }
                if (subquery != "") {
                    for (subObj in subResult) {
                        (subObj as KMFContainerImpl).internal_selectByQuery(subquery, result)
                    }
                } else {
                    result.addAll(subResult)
                }
                return
            }
            if (relationName == Constants.ref_nextStep) {
                // The single next step is run through the same filter as a one-element collection.
                val subResult = DorbevioResolverCacheInternal.filter(queryID, Collections.singleton(nextStep))
                if (subquery != "") {
                    for (subObj in subResult) {
                        (subObj as KMFContainerImpl).internal_selectByQuery(subquery, result)
                    }
                } else {
                    result.addAll(subResult)
                }
                return
            }
            // A step holds no contained references, so this relation selects nothing.
            if (relationName == Constants.KMFQL_CONTAINED) {
                val subResult = ArrayList<Any>()
                if (subquery != "") {
                    for (subObj in subResult) {
                        (subObj as KMFContainerImpl).internal_selectByQuery(subquery, result)
                    }
                } else {
                    result.addAll(subResult)
                }
                return
            }
        } catch (e: Exception) {
            // a malformed query selects nothing
        }

    }

    /**
     * Both references are non-contained, so only a visit with nonContainedReference set reaches
     * them; a contained-only visit, such as the cache cleaning after a rename, sees just this
     * step. internal_visit skips a null next step and, on recursive visits, elements already
     * visited.
     */
    override fun visit(visitor: ModelVisitor, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean) {
        visitor.beginVisitElem(this)
        if (nonContainedReference) {
            visitor.beginVisitRef(Constants.ref_adaptations, Constants.org_garnodex_AdaptationPrimitive)
            for (key in _adaptations.keys) {
                internal_visit(visitor, _adaptations[key], recursive, containedReference, nonContainedReference, Constants.ref_adaptations)
            }
            visitor.endVisitRef(Constants.ref_adaptations)
        }
        if (nonContainedReference) {
            visitor.beginVisitRef(Constants.ref_nextStep, Constants.org_garnodex_Step)
            internal_visit(visitor, nextStep, recursive, containedReference, nonContainedReference, Constants.ref_nextStep)
            visitor.endVisitRef(Constants.ref_nextStep)
        }
        visitor.endVisitElem(this)
    }

    /**
     * generated_KMF_ID is the only attribute, so modelEquals and the traces compare just this
     * value.
     */
    override fun visitAttributes(visitor: ModelAttributeVisitor) {
        visitor.visit(generated_KMF_ID, Constants.att_generated_KMF_ID, this)
    }


    /**
     * SequentialStepImpl overrides this to report its own meta class name.
     */
    override fun metaClassName(): String {
        return Constants.org_garnodex_Step
    }

}

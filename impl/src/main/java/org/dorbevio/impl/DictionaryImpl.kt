/*
 * Holds a keyed collection of Value elements inside a model container and keeps it consistent as
 * elements are added, removed, re-keyed or deleted. Values are stored in a concurrent map under
 * each element's key, and every stored element is linked back here through its container pointer
 * and an inbound reference. Mutations go through the internal_ methods, which check read-only
 * state, change the map and then fire model events. reflexiveMutator lets other elements call
 * these same paths by name. That is how a child whose key changes asks this dictionary to re-index
 * it.
 */
package org.dorbevio.impl

import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import org.dorbevio.Dictionary
import org.dorbevio.Value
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
 * Model element whose identity comes from a generated ID and whose single containment reference is
 * the values collection.
 */
class DictionaryImpl : KMFContainerImpl, Dictionary {

    override var internal_eContainer: KMFContainer? = null

    override var internal_containmentRefName: String? = null

    override var internal_unsetCmd: RemoveFromContainerCommand? = null

    override var internal_readOnlyElem: Boolean = false

    override var internal_recursive_readOnlyElem: Boolean = false

    /**
     * Maps each element that references this one to the names of the references it uses; delete
     * uses it to notify those holders.
     */
    override var internal_inboundReferences: HashMap<KMFContainer, Set<String>> =  HashMap<KMFContainer, Set<String>>()

    override var internal_deleteInProgress: Boolean = false

    override var internal_is_deleted = false

    override var is_root: Boolean = false

    override var internal_modelElementListeners: List<ModelElementListener>? = null

    override var internal_modelTreeListeners: List<ModelElementListener>? = null

    /**
     * path_cache and key_cache are cleared whenever the generated ID changes, because the path and
     * the key are both derived from it.
     */
    override var path_cache: String? = null

    override var key_cache: String? = null

    /**
     * Deletes contained values first, then notifies referrers, then detaches from the parent;
     * internal_is_deleted is only set after all three steps.
     */
    override fun delete() {
        internal_deleteInProgress = true

        val els = this.getValues()
        for (el in els) {
            el.delete()
        }

        // Holders are told about the removal before the inbound map is cleared, so the map must
        // still be intact at this point.
        advertiseInboundRefs(ActionType.REMOVE, this)

        internal_inboundReferences.clear()

        // The unset command is attached when a parent stores this element; running it removes this
        // element from that parent.
        if(internal_unsetCmd != null) {
            internal_unsetCmd!!.run()
        }

        internal_is_deleted = true

    }

    override fun withGenerated_KMF_ID(p : String): Dictionary {
        setGenerated_KMF_ID(p)
        return this
    }

    override fun getGenerated_KMF_ID(): String?  {
        return generated_KMF_ID
    }

    /**
     * Default ID is the hash code followed by the current epoch milliseconds as text. For example,
     * hash 42 at time 1000 gives "421000".
     */
    private  var generated_KMF_ID : String? = "" + hashCode() + Date().getTime()

    override fun setGenerated_KMF_ID(iP: String?) {
        internal_generated_KMF_ID(iP, true)
    }

    /**
     * Re-keys this element and everything that indexes it; nothing happens when the new ID equals
     * the current one.
     */
    private  fun internal_generated_KMF_ID(iP: String?, fireEvents: Boolean = true) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }

        if (iP != getGenerated_KMF_ID()) {

            // The loop body always ends in break, so it runs exactly once.
            while (true) {

                // Old path and key are read before the caches are cleared, because the parent and
                // the referrers still hold this element under the old key.
                val oldPath = path()

                val oldId = internalGetKey()

                path_cache = null
                key_cache = null


                val previousParent = eContainer()
                val previousRefNameInParent = getRefInParent()

                val kmf_previousVal = generated_KMF_ID
                generated_KMF_ID = iP

                if (fireEvents) {
                    fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.ATTRIBUTE, Constants.att_generated_KMF_ID, getGenerated_KMF_ID(), kmf_previousVal, this, oldPath))
                }

                if (previousParent != null) {
                    // The parent looks this element up by oldId and re-stores it under the key now
                    // returned by internalGetKey.
                    previousParent.reflexiveMutator(ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false)
                }

                advertiseInboundRefs(ActionType.RENEW_INDEX, oldId)

                if (fireEvents) {
                    fireModelEvent(ModelEvent(ActionType.RENEW_INDEX, ElementAttributeType.ATTRIBUTE, Constants.att_generated_KMF_ID, path(), null, this, oldPath))
                }
                // Walks contained elements recursively so that their cached paths, which embed
                // this element's path, are rebuilt.
                visit(cleanCacheVisitor, true, true, false)


                break
            }
        }
    }

    /**
     * Returns the backing map itself under a read-only type, so later changes to the dictionary
     * show through it.
     */
    fun  get_values() : Map<String, Value> {
        return _values;
    }

    /**
     * The map is keyed by each value's internalGetKey. ConcurrentHashMap rejects null keys, which
     * the key checks below also prevent.
     */
    private val _values : MutableMap<String, Value> = ConcurrentHashMap<String, Value>()

    /**
     * Snapshot list in the map's iteration order; changing it does not change the dictionary.
     */
    override fun getValues():List<Value> {
        return _values.values.toList()
    }

    override fun setValues(valuesP : List<Value>) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if (valuesP == null) {
            throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
        }

        internal_values(valuesP, true, true)
    }

    fun internal_values(valuesP : List<Value>, setOpposite : Boolean, fireEvents : Boolean) {
        if (_values.values == valuesP) {
            return
        }

        while (true) {

            // A copy of the old contents is kept so the SET event can carry the previous state.
            val kmf_previousVal = java.util.HashMap(_values)
            // The old contents are cleared without a REMOVE_ALL event, so the replacement is
            // reported only by the single SET event below.
            this.internal_removeAllValues(true, false)

            for (el in valuesP) {

                val elKey = el.internalGetKey()

                if (elKey == null) {
                    throw Exception(Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
                }

                // If two elements share a key, the later one overwrites the earlier in the map,
                // but both still get this dictionary as their container.
                _values.put(elKey, el)

                (el as KMFContainerImpl).addInboundReference(this, Constants.ref_values)

                (el as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, ActionType.REMOVE, Constants.ref_values, el), Constants.ref_values)

            }


            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.CONTAINMENT, Constants.ref_values, valuesP, kmf_previousVal, this, path()))
            }
            break
        }

    }

    /**
     * Shared by single and bulk add. An element whose key is already present is ignored, and the
     * existing entry is kept.
     */
    private fun doAddValues(valuesP : Value) {
        //CHECK FOR KEY
        val _key_ = valuesP.internalGetKey()
        // Null and empty keys are both rejected before the map is touched.
        if (_key_ == null || _key_ == "") {
            throw Exception(Constants.EMPTY_KEY)
        }
        if (!_values.containsKey(_key_)) {
            _values.put(_key_,valuesP)
            (valuesP as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, ActionType.REMOVE, Constants.ref_values, valuesP), Constants.ref_values)

            (valuesP as KMFContainerImpl).addInboundReference(this, Constants.ref_values)
        }
    }

    override fun addValues(valuesP: Value):Dictionary  {
        internal_addValues(valuesP, true, true)
        return this
    }

    override fun addAllValues(valuesP: List<Value>):Dictionary  {
        internal_addAllValues(valuesP, true, true)
        return this
    }

    private fun internal_addValues(valuesP : Value, setOpposite : Boolean, fireEvents : Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }

        // The ADD event below fires even when doAddValues skipped the element because its key was
        // already present.
        doAddValues(valuesP)

        if (fireEvents) {
            fireModelEvent(ModelEvent(ActionType.ADD, ElementAttributeType.CONTAINMENT, Constants.ref_values, valuesP, null, this, path()))
        }

    }

    /**
     * Every element goes through doAddValues, then one ADD_ALL event describes the whole list.
     */
    private fun internal_addAllValues(valuesP : List<Value>,setOpposite : Boolean, fireEvents : Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }

        if (setOpposite) {
            for (el in valuesP) {
                doAddValues(el)
            }
        } else {
            for (el in valuesP) {

                doAddValues(el)

            }
        }

        if (fireEvents) {
            fireModelEvent(ModelEvent(ActionType.ADD_ALL, ElementAttributeType.CONTAINMENT, Constants.ref_values, valuesP, null, this, path()))
        }
    }

    override fun removeValues(valuesP: Value):Dictionary  {
        internal_removeValues(valuesP, true, true)
        return this
    }

    /**
     * While true, single removals fire no REMOVE event, so a bulk clear reports only through its
     * REMOVE_ALL event.
     */
    var removeAllValuesCurrentlyProcessing : Boolean = false

    override fun removeAllValues():Dictionary  {
        internal_removeAllValues(true, true)
        return this
    }

    private fun internal_removeValues(valuesP : Value, setOpposite : Boolean, fireEvents : Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        // The lookup is by the element's current key. An element that is not stored under that key
        // is left alone and no event fires.
        if (_values.size != 0 && _values.containsKey(valuesP.internalGetKey())) {

            //PREPARE EVENTS DATA

            val previousPathToBeRemoved = valuesP.path()


            //STORE OPERATION IN DATA STRUCTURE
            val oldValue = _values.remove(valuesP.internalGetKey())

            (oldValue as KMFContainerImpl).removeInboundReference(this, Constants.ref_values)
            (oldValue as KMFContainerImpl).setEContainer(null,null,null)

            // The REMOVE event passes the removed element's path from before detachment as its old
            // value.
            if (!removeAllValuesCurrentlyProcessing && fireEvents) {
                fireModelEvent(ModelEvent(ActionType.REMOVE, ElementAttributeType.CONTAINMENT, Constants.ref_values, valuesP, previousPathToBeRemoved, this, path()))
            }

        }

    }

    /**
     * With fireEvents false, the processing flag is not touched and no event fires, which is how
     * internal_values clears the map quietly.
     */
    private  fun internal_removeAllValues(setOpposite : Boolean, fireEvents : Boolean) {

        if(isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }

        if (fireEvents) {
            removeAllValuesCurrentlyProcessing = true
        }
        // Elements are captured before the clear so each can be detached and listed in the event.
        val temp_els = this.getValues()
        for (el in temp_els) {
            (el as KMFContainerImpl).removeInboundReference(this, Constants.ref_values)
            (el as KMFContainerImpl).setEContainer(null,null,null)
        }


        _values.clear()

        if (fireEvents) {
            fireModelEvent(ModelEvent(ActionType.REMOVE_ALL, ElementAttributeType.CONTAINMENT, Constants.ref_values, temp_els, null, this, path()))
            removeAllValuesCurrentlyProcessing = false
        }
    }

    /**
     * Applies a mutation named by reference or attribute name. Other model code uses it to change
     * this element without calling its typed setters.
     */
    override fun reflexiveMutator(mutationType: ActionType, refName: String, value: Any?, setOpposite: Boolean, fireEvents: Boolean) {

        when (refName) {
            Constants.att_generated_KMF_ID -> {
                internal_generated_KMF_ID(value as? String, fireEvents)
            }
            Constants.ref_values -> {

                when (mutationType) {

                    ActionType.ADD -> {
                        internal_addValues(value as Value, setOpposite, fireEvents)
                    }

                    ActionType.ADD_ALL ->
                        internal_addAllValues(value as List<Value>, setOpposite, fireEvents)


                    ActionType.REMOVE ->
                        internal_removeValues(value as Value, setOpposite, fireEvents)

                    ActionType.REMOVE_ALL ->
                        internal_removeAllValues(setOpposite, fireEvents)

                    // Here value is the child's old key. For a child re-keyed from "a" to "b", the
                    // entry under "a" is found and stored again under "b".
                    ActionType.RENEW_INDEX ->  {
                        if (this._values.size != 0 && this._values.containsKey(value)) {
                            val obj = this._values.get(value)!!
                            val objNewKey = obj.internalGetKey()

                            if (objNewKey == null) {
                                throw Exception("Key newed to null " + obj)
                            }

                            this._values.remove(value)
                            this._values.put(objNewKey, obj)
                        }
                    }

                    else ->
                        throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)

                }
            }

            else ->
                throw Exception("Can not reflexively " + mutationType + " for " + refName + " on " + this)

        }
    }



    /**
     * The key is the generated ID, read once and cached until the ID setter clears key_cache.
     */
    override fun internalGetKey() : String? {
        if(key_cache != null) {
            return key_cache
        } else {
            key_cache = getGenerated_KMF_ID()
            return key_cache
        }
    }

    override  fun findValuesByID(key : String) : Value? {
        return _values.get(key)
    }

    /**
     * Only the values reference supports lookup by ID; any other name returns null.
     */
    override fun findByID(relationName: String, idP: String): KMFContainer? {
        if(relationName == Constants.ref_values) {
            return findValuesByID(idP)
        }
        return null
    }

    /**
     * Visits each stored value through internal_visit. endVisitRef is called even when
     * beginVisitRef declines the reference.
     */
    override fun visit(visitor: ModelVisitor, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean) {
        visitor.beginVisitElem(this)
        if (containedReference) {
            if (visitor.beginVisitRef(Constants.ref_values, Constants.org_dorbevio_Value)) {
                for (key in _values.keys) {
                    this.internal_visit(visitor, _values.get(key), recursive, containedReference, nonContainedReference, Constants.ref_values)
                }
            }
            visitor.endVisitRef(Constants.ref_values)
        }
        visitor.endVisitElem(this)
    }

    /**
     * The generated ID is the only attribute reported to attribute visitors.
     */
    override fun visitAttributes(visitor: ModelAttributeVisitor) {
        visitor.visit(getGenerated_KMF_ID(), Constants.att_generated_KMF_ID, this)
    }

    override fun metaClassName(): String {
        return Constants.org_dorbevio_Dictionary
    }
}

/*
 * Models an element with a name attribute and a containment collection of Value children, keyed by
 * each child's encoded name. The name is also this element's key: internalGetKey encodes it once
 * and caches the result in key_cache. Renaming clears the caches, asks the parent to move this
 * element to its new key with RENEW_INDEX, notifies inbound referrers and fires events. Adding a
 * Value sets its container and inbound reference, and removing it clears both. reflexiveMutator
 * sends generic mutations, by reference name, to the same internal methods that the typed setters
 * and adders use.
 */
package org.dorbevio.impl

import java.util.concurrent.ConcurrentHashMap

import org.dorbevio.NetworkInfo
import org.dorbevio.Value
import org.dorbevio.container.KMFContainerImpl
import org.dorbevio.container.RemoveFromContainerCommand
import org.dorbevio.container.cleanCacheVisitor
import org.dorbevio.modeling.api.KMFContainer
import org.dorbevio.modeling.api.events.ModelElementListener
import org.dorbevio.modeling.api.events.ModelEvent
import org.dorbevio.modeling.api.util.ActionType
import org.dorbevio.modeling.api.util.ElementAttributeType
import org.dorbevio.modeling.api.util.KevURLEncoder
import org.dorbevio.modeling.api.util.ModelAttributeVisitor
import org.dorbevio.modeling.api.util.ModelVisitor
import org.dorbevio.util.Constants

class NetworkInfoImpl : KMFContainerImpl, NetworkInfo {

    /**
     * Per-element state kept for the container base class; in this class delete runs
     * internal_unsetCmd, and internal_name clears path_cache and key_cache.
     */
    override var internal_eContainer: KMFContainer? = null
    override var internal_containmentRefName: String? = null
    override var internal_unsetCmd: RemoveFromContainerCommand? = null
    override var internal_readOnlyElem: Boolean = false
    override var internal_recursive_readOnlyElem: Boolean = false
    override var internal_inboundReferences: HashMap<KMFContainer, Set<String>> = HashMap<KMFContainer, Set<String>>()
    override var internal_deleteInProgress: Boolean = false
    override var internal_is_deleted: Boolean = false
    override var is_root: Boolean = false
    override var internal_modelElementListeners: List<ModelElementListener>? = null
    override var internal_modelTreeListeners: List<ModelElementListener>? = null
    /**
     * Both caches are nulled on rename so that path() and internalGetKey() are recomputed from the
     * new name.
     */
    override var path_cache: String? = null
    override var key_cache: String? = null

    /**
     * The order matters: children are deleted first, then inbound referrers are told about the
     * REMOVE and forgotten, then the unset command detaches this element from its parent, and only
     * then is it marked deleted.
     */
    override fun delete() {
        internal_deleteInProgress = true
        // getValues returns a copied list, so children that change _values while being deleted do
        // not disturb this loop.
        for (el in getValues()) {
            el.delete()
        }
        advertiseInboundRefs(ActionType.REMOVE, this);
        internal_inboundReferences.clear();
        if (internal_unsetCmd != null) {
            internal_unsetCmd?.run()
        }
        internal_is_deleted = true
    }

    override fun withName(p: String): org.dorbevio.NetworkInfo {
        setName(p)
        return this
    }

    override fun getName(): String? {
        return name
    }

    override fun setName(iP: String?) {
        internal_name(iP, true)
    }

    /**
     * Returns without effect when the name is unchanged. The old path and key are captured before
     * the caches are cleared and the name is replaced, because the parent and the listeners still
     * know this element by them.
     */
    private fun internal_name(iP: String?, fireEvents: Boolean = true) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if (iP != getName()) {
            val oldPath = path()
            val oldId = internalGetKey()
            path_cache = null
            key_cache = null
            val previousParent = eContainer()
            val previousRefNameInParent = getRefInParent()
            val kmf_previousVal = name
            name = iP
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.ATTRIBUTE, Constants.att_name, getName(), kmf_previousVal, this, oldPath))
            }
            if (previousParent != null) {
                // The parent looks up its entry by the old key and re-puts it under the key of the
                // new name. This assumes the reference name is set whenever a parent exists.
                previousParent.reflexiveMutator(ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false)
            }
            advertiseInboundRefs(ActionType.RENEW_INDEX, oldId)
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.RENEW_INDEX, ElementAttributeType.ATTRIBUTE, Constants.att_name, path(), null, this, oldPath))
            }
            // Walks this element and its contained values recursively with cleanCacheVisitor,
            // skipping non-contained references.
            visit(cleanCacheVisitor, true, true, false)
        }
    }

    private var name: String? = Constants.STRING_DEFAULTVAL

    /**
     * Keyed by each child's internalGetKey(). ConcurrentHashMap accepts no null keys, which is why
     * callers reject null keys first.
     */
    val _values: MutableMap<String, Value> = ConcurrentHashMap<String, Value>()

    /**
     * The list follows map iteration order, not insertion order.
     */
    override fun getValues(): List<Value> {
        return _values.values.toList()
    }

    override fun setValues(valuesP: List<Value>) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if (valuesP == null) {
            throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
        }
        internal_values(valuesP, true, true)
    }

    /**
     * The previous contents are copied first so the SET event can carry them. Clearing runs with
     * events off, so only one SET event is fired. If two elements share a key, the later one
     * replaces the earlier in the map, but both still get this element as their container.
     */
    fun internal_values(valuesP: List<Value>, setOpposite: Boolean, fireEvents: Boolean) {
        if (_values.values != valuesP) {
            val kmf_previousVal = java.util.HashMap(_values)
            this.internal_removeAllValues(true, false)
            for (el in valuesP) {
                val elKey = el.internalGetKey()
                if (elKey == null) {
                    throw Exception(Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
                }
                _values.put(elKey, el)
                (el as KMFContainerImpl).addInboundReference(this, Constants.ref_values)
                (el as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, ActionType.REMOVE, Constants.ref_values, el), Constants.ref_values)
            }
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.CONTAINMENT, Constants.ref_values, valuesP, kmf_previousVal, this, path()))
            }
        }
    }

    /**
     * Rejects null or empty keys. A value whose key is already present is ignored silently: its
     * container and inbound reference stay as they were.
     */
    private fun doAddValues(valuesP: Value) {
        val _key_ = valuesP.internalGetKey()
        if (_key_ == null || _key_ == "") {
            throw Exception(Constants.EMPTY_KEY)
        }
        if (_values.containsKey(_key_) == false) {
            _values.put(_key_, valuesP)
            (valuesP as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, ActionType.REMOVE, Constants.ref_values, valuesP), Constants.ref_values)
            (valuesP as KMFContainerImpl).addInboundReference(this, Constants.ref_values)
        }
    }

    override fun addValues(valuesP: Value): org.dorbevio.NetworkInfo {
        internal_addValues(valuesP, true, true)
        return this
    }

    override fun addAllValues(valuesP: List<Value>): org.dorbevio.NetworkInfo {
        internal_addAllValues(valuesP, true, true)
        return this
    }

    /**
     * The ADD event fires even when doAddValues skipped a duplicate key.
     */
    private fun internal_addValues(valuesP: Value, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        doAddValues(valuesP)
        if (fireEvents) {
            fireModelEvent(ModelEvent(ActionType.ADD, ElementAttributeType.CONTAINMENT, Constants.ref_values, valuesP, null, this, path()))
        }
    }

    /**
     * Elements are added one at a time. If one throws, the earlier ones stay added and no ADD_ALL
     * event is fired.
     */
    private fun internal_addAllValues(valuesP: List<Value>, setOpposite: Boolean, fireEvents: Boolean) {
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

    override fun removeValues(valuesP: Value): org.dorbevio.NetworkInfo {
        internal_removeValues(valuesP, true, true)
        return this
    }

    /**
     * While true, internal_removeValues fires no REMOVE event. internal_removeAllValues sets it
     * only when it will fire its own REMOVE_ALL, so listeners that remove values during that event
     * do not produce separate REMOVE events.
     */
    var removeAllValuesCurrentlyProcessing = false //SELF CALL PROTECTION
    override fun removeAllValues(): org.dorbevio.NetworkInfo {
        internal_removeAllValues(true, true)
        return this
    }

    /**
     * Values are found by their current key. A value whose key changed without a RENEW_INDEX
     * reaching this map is not found, and nothing happens.
     */
    private fun internal_removeValues(valuesP: Value, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if (_values.size != 0 && _values.containsKey(valuesP.internalGetKey())) {
            // The path is read before detaching, because it changes once the container is cleared.
            val previousPathToBeRemoved = valuesP.path()
            _values.remove(valuesP.internalGetKey())
            (valuesP as KMFContainerImpl).removeInboundReference(this, Constants.ref_values)
            (valuesP as KMFContainerImpl).setEContainer(null, null, null)
            if (!removeAllValuesCurrentlyProcessing && fireEvents) {
                fireModelEvent(ModelEvent(ActionType.REMOVE, ElementAttributeType.CONTAINMENT, Constants.ref_values, valuesP, previousPathToBeRemoved, this, path()))
            }
        }
    }

    /**
     * Each child in a snapshot is detached before the map is cleared. The REMOVE_ALL event carries
     * that snapshot as the removed elements.
     */
    private fun internal_removeAllValues(setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if (fireEvents) {
            removeAllValuesCurrentlyProcessing = true
        }
        val temp_els = getValues()
        for (el in temp_els) {
            (el as KMFContainerImpl).removeInboundReference(this, Constants.ref_values)
            (el as KMFContainerImpl).setEContainer(null, null, null)
        }
        _values.clear()
        if (fireEvents) {
            fireModelEvent(ModelEvent(ActionType.REMOVE_ALL, ElementAttributeType.CONTAINMENT, Constants.ref_values, temp_els, null, this, path()))
            removeAllValuesCurrentlyProcessing = false
        }
    }

    /**
     * The name takes only String values; anything else becomes null through the as? cast. For
     * RENEW_INDEX, value is the child's old key. For example, if a child stored under "a" is
     * renamed, its internal_name calls this method with "a", and the entry moves to the child's
     * newly computed key.
     */
    override fun reflexiveMutator(mutationType: ActionType, refName: String, value: Any?, setOpposite: Boolean, fireEvents: Boolean) {
        when (refName) {
            (Constants.att_name) -> internal_name(value as? String, fireEvents)
            (Constants.ref_values) -> {
                when (mutationType) {
                    ActionType.ADD -> internal_addValues(value as Value, setOpposite, fireEvents)
                    ActionType.ADD_ALL -> internal_addAllValues(value as List<Value>, setOpposite, fireEvents)
                    ActionType.REMOVE -> internal_removeValues(value as Value, setOpposite, fireEvents)
                    ActionType.REMOVE_ALL -> internal_removeAllValues(setOpposite, fireEvents)
                    ActionType.RENEW_INDEX -> {
                        // Unknown old keys are ignored, so renewing an index for a child not held
                        // here does nothing.
                        if (_values.size != 0 && _values.containsKey(value)) {
                            val obj = _values[value]!!
                            val objNewKey = obj.internalGetKey()
                            if (objNewKey == null) {
                                throw Exception("Key newed to null " + obj)
                            }
                            _values.remove(value)
                            _values.put(objNewKey, obj)
                        }
                    }
                    else -> throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
                }
            }
            else -> throw Exception("Can not reflexively " + mutationType + " for " + refName + " on " + this)
        }
    }

    /**
     * The key is computed on first use and reused until internal_name nulls key_cache.
     */
    override fun internalGetKey(): String? {
        if (key_cache != null) {
            return key_cache
        }
        key_cache = KevURLEncoder.encode(getName()).toString()
        return key_cache
    }

    override fun findValuesByID(key: String): org.dorbevio.Value? {
        return _values[key]
    }

    /**
     * Only the values relation supports lookup by ID; any other relation name returns null.
     */
    override fun findByID(relationName: String, idP: String): KMFContainer? {
        if (relationName.equals(Constants.ref_values)) {
            return findValuesByID(idP)
        } else {
            return null
        }
    }

    /**
     * endVisitRef is called even when beginVisitRef declines the reference. The
     * nonContainedReference flag is only passed on, because this element holds no non-contained
     * references of its own. The recursive flag goes to internal_visit for each child.
     */
    override fun visit(visitor: ModelVisitor, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean) {
        visitor.beginVisitElem(this)
        if (containedReference) {
            if (visitor.beginVisitRef(Constants.ref_values, Constants.org_dorbevio_Value)) {
                for (key in _values.keys) {
                    internal_visit(visitor, _values[key], recursive, containedReference, nonContainedReference, Constants.ref_values)
                }
            }
            visitor.endVisitRef(Constants.ref_values)
        }
        visitor.endVisitElem(this)
    }

    /**
     * Name is the only attribute reported to attribute visitors.
     */
    override fun visitAttributes(visitor: ModelAttributeVisitor) {
        visitor.visit(getName(), Constants.att_name, this)
    }

    override fun metaClassName(): String {
        return Constants.org_dorbevio_NetworkInfo
    }
}

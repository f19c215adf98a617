/*
 * Implements a model element that owns a keyed collection of Value children, plus name and
 * generated_KMF_ID attributes. Children live in a concurrent map keyed by each child's
 * internalGetKey(). The add, set and remove paths keep each child's container, removal command and
 * inbound reference to this element in step with the map, and fire model events. This element's
 * own key is derived from its name and cached. When an attribute changes, the caches are cleared,
 * the parent is asked through reflexiveMutator RENEW_INDEX to move the entry stored under the old
 * key, and inbound referrers are notified.
 */
package org.dorbevio.impl

import java.util.concurrent.ConcurrentHashMap

import org.dorbevio.FragmentDictionary
import org.dorbevio.Value
import org.dorbevio.container.KMFContainerImpl
import org.dorbevio.container.RemoveFromContainerCommand
import org.dorbevio.container.cleanCacheVisitor
import org.dorbevio.modeling.api.KMFContainer
import org.dorbevio.modeling.api.events.ModelEvent
import org.dorbevio.modeling.api.util.ActionType
import org.dorbevio.modeling.api.util.ElementAttributeType
import org.dorbevio.modeling.api.util.KevURLEncoder
import org.dorbevio.modeling.api.util.ModelVisitor
import org.dorbevio.util.Constants

class FragmentDictionaryImpl : KMFContainerImpl, FragmentDictionary {

    /**
     * Every contained value is deleted first, then inbound referrers are told of the removal and
     * forgotten. The unset command then runs, which detaches this element from its container. The
     * in-progress flag is raised before any child is touched, and the deleted flag only at the
     * very end.
     */
    override fun delete() {
        internal_deleteInProgress = true
        for (el in getValues()) { el.delete() }
        advertiseInboundRefs(ActionType.REMOVE, this)
        internal_inboundReferences.clear()
        internal_unsetCmd?.run()
        internal_is_deleted = true
    }

    /**
     * Backing field for the ID; it starts at Constants.STRING_DEFAULTVAL, not null.
     */
    private var _generated_KMF_ID : String? = Constants.STRING_DEFAULTVAL;

    override fun withGenerated_KMF_ID(p: String) : FragmentDictionary {
        generated_KMF_ID = p
        return this
    }
    override var generated_KMF_ID : String?
        get() = _generated_KMF_ID
        set(iP) {
           internal_generated_KMF_ID(iP,true)
        }

    /**
     * Does nothing when the value is unchanged. The old path and old key are read before the
     * caches are cleared, because path() and internalGetKey() fill those caches. The parent needs
     * the old key to find this element's entry, and the events carry the old path. Afterwards,
     * this element and its contained children, but not non-contained references, are walked with
     * cleanCacheVisitor.
     */
    private fun internal_generated_KMF_ID(iP: String?, fireEvents: Boolean = true) {
        if(isReadOnly()) { throw Exception(Constants.READ_ONLY_EXCEPTION) }
        if (iP != generated_KMF_ID) {
            val oldPath = path()
            val oldId = internalGetKey()
            this.path_cache = null
            this.key_cache = null
            val previousParent = eContainer()
            val previousRefNameInParent = getRefInParent()
            val kmf_previousVal : String? = _generated_KMF_ID
            this._generated_KMF_ID = iP;
            if (fireEvents) {fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.ATTRIBUTE, Constants.att_generated_KMF_ID, generated_KMF_ID, kmf_previousVal, this, oldPath)) }
            // When a parent exists, the name of the reference holding this element is taken to be
            // non-null.
            if(previousParent != null){ previousParent.reflexiveMutator(ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false,false) }
            advertiseInboundRefs(ActionType.RENEW_INDEX, oldId)
            // This second event reports the new path as its value, with the pre-change path
            // alongside.
            if (fireEvents) {fireModelEvent(ModelEvent(ActionType.RENEW_INDEX, ElementAttributeType.ATTRIBUTE, Constants.att_generated_KMF_ID, path(), null, this, oldPath)) }
            visit(cleanCacheVisitor, true,true,false)
        }
    }

    private var _name : String? = Constants.STRING_DEFAULTVAL;

    override fun withName(p: String) : FragmentDictionary {
        name = p
        return this
    }
    override var name : String?
        get() = _name
        set(iP) {
           internal_name(iP,true)
        }

    /**
     * Same sequence as the ID setter, but here the key itself changes. For example, after renaming
     * from "x" to "y", the parent's entry filed under the key computed from "x" is moved under the
     * key computed from "y".
     */
    private fun internal_name(iP: String?, fireEvents: Boolean = true) {
        if(isReadOnly()) { throw Exception(Constants.READ_ONLY_EXCEPTION) }
        if (iP != name) {
            val oldPath = path()
            val oldId = internalGetKey()
            this.path_cache = null
            this.key_cache = null
            val previousParent = eContainer()
            val previousRefNameInParent = getRefInParent()
            val kmf_previousVal : String? = _name
            this._name = iP;
            if (fireEvents) {fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.ATTRIBUTE, Constants.att_name, name, kmf_previousVal, this, oldPath)) }
            if(previousParent != null){ previousParent.reflexiveMutator(ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false,false) }
            advertiseInboundRefs(ActionType.RENEW_INDEX, oldId)
            if (fireEvents) {fireModelEvent(ModelEvent(ActionType.RENEW_INDEX, ElementAttributeType.ATTRIBUTE, Constants.att_name, path(), null, this, oldPath)) }
            visit(cleanCacheVisitor, true,true,false)
        }
    }

    /**
     * Returns the live map, so changes made through it skip the read-only check, the container
     * bookkeeping and all events.
     */
    fun get_values() : MutableMap<String, Value>{
        return _values;
    }
    /**
     * ConcurrentHashMap has no defined iteration order and rejects null keys and values, so
     * children are listed in map order, not insertion order.
     */
    private val _values : MutableMap<String, Value> = ConcurrentHashMap<String, Value>()
    /**
     * Returns a snapshot; changing the list does not change the map.
     */
    override fun getValues() : List<Value>{
        return _values.values.toList()
    }
    override fun setValues(valuesP: List<Value>){
        if(isReadOnly()) { throw Exception(Constants.READ_ONLY_EXCEPTION) }
        if(valuesP == null){ throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION) }
        internal_values(valuesP,true,true)
    }
    /**
     * The previous contents are copied into a plain HashMap to serve as the event's old value. The
     * current children are then detached with events off. Each new element is inserted under its
     * own key, so when two elements share a key the later one replaces the earlier in the map. A
     * null key throws midway, and any elements already inserted stay.
     */
    fun internal_values(valuesP: List<Value>, setOpposite: Boolean, fireEvents: Boolean) {
         if (_values.values != valuesP) {
		     val kmf_previousVal : MutableMap<String, Value>? = java.util.HashMap<String, Value>(_values)
            this.internal_removeAllValues(true, false)
            for (el : Value in valuesP) {
                val elKey = el.internalGetKey()
                if(elKey == null){
                    throw Exception(Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
                }
                _values.put(elKey,el)
                (el as KMFContainerImpl).addInboundReference(this,Constants.ref_values)
                (el as KMFContainerImpl).setEContainer(this,RemoveFromContainerCommand(this,ActionType.REMOVE,Constants.ref_values,el),Constants.ref_values)
            }
            if (fireEvents){fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.CONTAINMENT, Constants.ref_values, valuesP, kmf_previousVal, this, path()))}
        }
    }
    /**
     * Rejects a null or empty key. A second value with a key already present is ignored: the
     * existing entry stays, and the new value gets no container. The removal command lets the
     * child detach itself from this reference later.
     */
    private fun doAddValues(valuesP: Value) {
        val key = valuesP.internalGetKey()
        if(key == null || key.equals("")){
                throw Exception(Constants.EMPTY_KEY)
        }
        if(!_values.containsKey(key)){
            _values.put(key,valuesP)
            (valuesP as KMFContainerImpl).setEContainer(this,RemoveFromContainerCommand(this,ActionType.REMOVE,Constants.ref_values,valuesP),Constants.ref_values)
            (valuesP as KMFContainerImpl).addInboundReference(this,Constants.ref_values)
        }
    }
    override fun addValues(valuesP: Value) : FragmentDictionary{
         internal_addValues(valuesP,true,true)
        return this
    }
    override fun addAllValues(valuesP: List<Value>) : FragmentDictionary{
        internal_addAllValues(valuesP,true,true)
        return this
    }
    /**
     * Rejected by read-only mode before the map is touched; one ADD event follows the insert.
     */
    private fun internal_addValues(valuesP: Value,setOpposite: Boolean, fireEvents: Boolean){
        if(isReadOnly()) { throw Exception(Constants.READ_ONLY_EXCEPTION) }

         doAddValues(valuesP)
        if(fireEvents){fireModelEvent(ModelEvent(ActionType.ADD, ElementAttributeType.CONTAINMENT, Constants.ref_values, valuesP, null, this, path()))}
    }
    /**
     * Elements are added one by one in list order, and a single ADD_ALL event covers the whole
     * list. If an element has an empty key, the earlier elements stay added and no event fires.
     */
    private fun internal_addAllValues(valuesP: List<Value>, setOpposite: Boolean, fireEvents: Boolean){
        if(isReadOnly()) { throw Exception(Constants.READ_ONLY_EXCEPTION) }

       if(setOpposite) {
            for (el : Value in valuesP){
                doAddValues(el)
            }
        } else {
            for (el : Value in valuesP){
                doAddValues(el)
            }
        }
       if(fireEvents){fireModelEvent(ModelEvent(ActionType.ADD_ALL, ElementAttributeType.CONTAINMENT, Constants.ref_values, valuesP, null, this, path()))}
    }
    override fun removeValues(valuesP: Value)  : FragmentDictionary{
        internal_removeValues(valuesP,true,true)
        return this
    }

    /**
     * While true, internal_removeValues fires no per-element REMOVE events. Only
     * internal_removeAllValues sets it, and only when it fires events itself.
     */
    var removeAllValuesCurrentlyProcessing : Boolean = false
    override fun removeAllValues()  : FragmentDictionary{
        internal_removeAllValues(true,true)
        return this
        }
    /**
     * Does nothing when the map is empty or the key is absent. The path is captured before
     * detaching, because a detached element's path no longer runs through this one; the event
     * reports it as the previous value.
     */
    private fun internal_removeValues(valuesP: Value,setOpposite: Boolean, fireEvents: Boolean){
        if(isReadOnly()) { throw Exception(Constants.READ_ONLY_EXCEPTION) }
        // A null key from internalGetKey() makes ConcurrentHashMap.containsKey throw
        // NullPointerException.
        if (_values.size == 0 || _values.containsKey(valuesP.internalGetKey()) == false) { return }
        val previousPathToBeRemoved : String? = valuesP.path()
        _values.remove(valuesP.internalGetKey());
        (valuesP as KMFContainerImpl).removeInboundReference(this,Constants.ref_values)
        (valuesP as KMFContainerImpl).setEContainer(null,null,null);
        if (!removeAllValuesCurrentlyProcessing) {if (fireEvents) {fireModelEvent(ModelEvent(ActionType.REMOVE, ElementAttributeType.CONTAINMENT, Constants.ref_values, valuesP, previousPathToBeRemoved, this, path()))}}
    }
    /**
     * Children are detached from a snapshot before the map is cleared. A single REMOVE_ALL event
     * carries that detached list. With fireEvents false, as internal_values uses it, the flag is
     * left alone and no event fires.
     */
    private fun internal_removeAllValues(setOpposite: Boolean, fireEvents: Boolean){
        if(isReadOnly()) { throw Exception(Constants.READ_ONLY_EXCEPTION) }

        if (fireEvents) { removeAllValuesCurrentlyProcessing = true }
        val temp_els : List<Value> = getValues()
        for(el : Value in temp_els){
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
     * Generic entry point routing a mutation by reference name. For the two attributes,
     * mutationType is ignored and a non-String value becomes null through the safe cast. An
     * unknown refName or mutation type throws.
     */
    override fun reflexiveMutator(mutationType: ActionType, refName: String, value: Any?, setOpposite: Boolean, fireEvents: Boolean) {
        if(refName.equals(Constants.att_generated_KMF_ID)){
            internal_generated_KMF_ID(value as? String,fireEvents)
        }
        else if(refName.equals(Constants.att_name)){
            internal_name(value as? String,fireEvents)
        }
        else if(refName.equals(Constants.ref_values)){
            if(mutationType.equals(ActionType.ADD)){
                internal_addValues(value as Value,setOpposite,fireEvents)
            }
            else if(mutationType.equals(ActionType.ADD_ALL)){
                internal_addAllValues(value as List<Value>,setOpposite,fireEvents)
            }
            else if(mutationType.equals(ActionType.REMOVE)){
                internal_removeValues(value as Value,setOpposite,fireEvents)
            }
            else if(mutationType.equals(ActionType.REMOVE_ALL)){
                internal_removeAllValues(setOpposite, fireEvents)
            }
            else if(mutationType.equals(ActionType.RENEW_INDEX)) {
                // Here value is a child's old key, sent by its attribute setter. The entry is
                // looked up under it, the child's key is recomputed, and the entry is moved under
                // the new key. An old key that is not present leaves the map unchanged.
                if(_values.size == 0 || _values.containsKey(value) == false){ return }
                 val obj = _values.get(value)!!
                val objNewKey = obj.internalGetKey()
                if(objNewKey == null){
                        throw Exception("Key newed to null ${obj}")
                }
                 _values.remove(value)
                 _values.put(objNewKey, obj)
            }
            else{
                throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION+mutationType);
            }
        }
        else{
            throw Exception("Can not reflexively "+mutationType+" for "+refName+" on "+this);
        }
    }
    /**
     * The key comes from the name alone, URL-encoded, and stays cached until a setter clears
     * key_cache.
     */
    override fun internalGetKey(): String? {
        var current = key_cache
        if (current != null) {
            return current
        }
        current = KevURLEncoder.encode(name).toString()
        key_cache = current
        return current
    }
    override fun findValuesByID(key: String) : Value?{
        return _values.get(key)
    }
    /**
     * Only the values reference can be searched; any other relation name yields null.
     */
    override fun findByID(relationName: String,idP: String): KMFContainer?{
        if(relationName.equals(Constants.ref_values)){
            return findValuesByID(idP)
        }
        return null
    }

/* Container state */
    override var internal_eContainer : org.dorbevio.modeling.api.KMFContainer?= null
    override var internal_containmentRefName : String?=null
    override var internal_unsetCmd : RemoveFromContainerCommand? = null
    override var internal_readOnlyElem : Boolean = false
    override var internal_recursive_readOnlyElem : Boolean = false
    /**
     * Maps each referring element to the names of its references that point here.
     */
    override var internal_inboundReferences : java.util.HashMap<org.dorbevio.modeling.api.KMFContainer, Set<String>> = java.util.HashMap<org.dorbevio.modeling.api.KMFContainer, Set<String>>()
    override var internal_deleteInProgress : Boolean = false
    override var internal_is_deleted : Boolean = false
    override var is_root : Boolean = false
    override var internal_modelElementListeners: List<org.dorbevio.modeling.api.events.ModelElementListener>? = null
    override var internal_modelTreeListeners: List<org.dorbevio.modeling.api.events.ModelElementListener>? = null
    override var path_cache: String? = null
    override var key_cache: String? = null

/* Visitors implementation */
    override fun visitAttributes(visitor: org.dorbevio.modeling.api.util.ModelAttributeVisitor) {
        // Name is reported before the ID.
        visitor.visit(name, Constants.att_name, this)
        visitor.visit(generated_KMF_ID, Constants.att_generated_KMF_ID, this)
    }

    /**
     * Children are visited only when contained references are requested and beginVisitRef returns
     * true. endVisitRef runs whenever contained references were requested, even if the visitor
     * declined them. The three flags are passed on unchanged to internal_visit for each child.
     */
    override fun visit(visitor: ModelVisitor, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean) {
        visitor.beginVisitElem(this)
        if(containedReference) {
            if (visitor.beginVisitRef(Constants.ref_values, Constants.org_dorbevio_Value)) {
                for(key in _values.keys){
                    internal_visit(visitor, _values.get(key),recursive,containedReference,nonContainedReference, Constants.ref_values)
                }
            }
            visitor.endVisitRef(Constants.ref_values)
        }
        visitor.endVisitElem(this)
    }

    /**
     * Returns the fixed meta-class name used to identify this type.
     */
    override fun metaClassName(): String {
        return Constants.org_dorbevio_FragmentDictionary
    }

}

/*
 * Implements a GroupType model element that holds name, version and abstract attributes, keyed
 * collections of deploy units, super types and metadata values, and one dictionary type. Each
 * collection lives in a concurrent map keyed by the element's own internalGetKey string. Deploy
 * units and super types are plain references, while metadata and the dictionary type are contained
 * and get this element as their container. Every mutator first checks read-only mode, updates the
 * map or field, records or drops an inbound reference on the target, and can fire a ModelEvent.
 * Because name and version form this element's key, changing either re-indexes it in its parent
 * and in its referrers; reflexiveMutator routes generic mutations by reference name to the same
 * internal methods.
 */
package org.dorbevio.impl

import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

import org.dorbevio.DeployUnit
import org.dorbevio.DictionaryType
import org.dorbevio.GroupType
import org.dorbevio.TypeDefinition
import org.dorbevio.Value
import org.dorbevio.container.KMFContainerImpl
import org.dorbevio.container.RemoveFromContainerCommand
import org.dorbevio.modeling.api.events.ModelEvent
import org.dorbevio.modeling.api.util.ActionType

/**
 * The container base class supplies the shared bookkeeping used below, such as paths, event
 * firing, inbound references and visiting, and GroupType is the interface whose accessors this
 * class implements.
 */
class GroupTypeImpl : org.dorbevio.container.KMFContainerImpl, GroupType {
    /**
     * Order matters. References are released and the contained dictionary type and metadata deleted
     * first.
     * Then referrers are told this element is gone. Only then is it detached from its parent
     * through the stored unset command and marked deleted.
     */
    override fun delete() {
        // The flag is set before any removal starts and is not reset here, because the element
        // ends up deleted.
        internal_deleteInProgress = true
        // These calls use the public methods, so each one checks read-only mode and fires a
        // REMOVE_ALL event, even when the collection is already empty.
        removeAllDeployUnits()
        removeAllSuperTypes()
        // The inbound link to this element is dropped before the child's delete runs. The null
        // assignment goes through the setter, so it does nothing if the field is already null by
        // then.
        if (dictionaryType != null) {
            (dictionaryType!! as KMFContainerImpl).removeInboundReference(this, org.dorbevio.util.Constants.ref_dictionaryType)
            dictionaryType!!.delete()
            dictionaryType = null
        }
        // The metaData getter returns a copied list, so this loop is unaffected when a child's
        // delete takes it out of the map.
        for (el in this.metaData) {
            el.delete()
        }
        // The advertise step has to run before the inbound map is cleared, because it is driven by
        // the elements recorded there.
        this.advertiseInboundRefs(ActionType.REMOVE, this)
        this.internal_inboundReferences.clear()
        this.internal_unsetCmd?.run()
        this.internal_is_deleted = true
    }

    /**
     * Fluent form of the name setter; it returns this element so calls can be chained.
     */
    override fun withName(p: String): GroupType {
        this.name = p
        return this
    }

    /**
     * Starts at the shared string default instead of null.
     */
    private var _name: String? = org.dorbevio.util.Constants.STRING_DEFAULTVAL
    /**
     * Every write goes through internal_name with events enabled, so assigning to this property
     * can throw in read-only mode and re-indexes this element.
     */
    override var name: String?
        get() = _name
        set(iP:String?) { this.internal_name(iP, true)
        }

    /**
     * Name is part of the key that internalGetKey builds, so a change must move this element's
     * entry in its parent's map and in its referrers' maps, then refresh cached paths. Assigning
     * the current value does nothing and fires no event.
     */
    private fun internal_name(iP: String?, fireEvents: Boolean = true) {
        if (this.isReadOnly()) {
            throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
        }
        if (iP != this.name) {
            // The old path and key are read before the caches are cleared. After that point
            // internalGetKey would build the new key, and the parent could no longer find the
            // entry filed under the old one.
            val oldPath = this.path()
            val oldId = this.internalGetKey()
            // Both caches are cleared before the new value is stored, so the next path() or
            // internalGetKey() call builds its result from the new name.
            this.path_cache = null
            this.key_cache = null
            val previousParent = this.eContainer()
            val previousRefNameInParent = this.getRefInParent()
            val kmf_previousVal = _name
            this._name = iP
            if (fireEvents) {
                // The SET event carries the new value, the previous value and the path as it was
                // before the change.
                this.fireModelEvent(ModelEvent(ActionType.SET, org.dorbevio.modeling.api.util.ElementAttributeType.ATTRIBUTE, org.dorbevio.util.Constants.att_name, this.name, kmf_previousVal, this, oldPath))
            }
            if (previousParent != null) {
                // The parent receives the old key and re-files this element under its new key. See
                // the RENEW_INDEX branches in reflexiveMutator for how a keyed map does this.
                previousParent.reflexiveMutator(ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false)
            }
            // Elements that refer to this one are told the old key, so they can re-key their own
            // maps as well.
            this.advertiseInboundRefs(ActionType.RENEW_INDEX, oldId)
            if (fireEvents) {
                // The RENEW_INDEX event carries the freshly computed path together with the old
                // path, so listeners can map one to the other.
                this.fireModelEvent(ModelEvent(ActionType.RENEW_INDEX, org.dorbevio.modeling.api.util.ElementAttributeType.ATTRIBUTE, org.dorbevio.util.Constants.att_name, this.path(), null, this, oldPath))
            }
            // Walks this element and its contained children recursively, following contained
            // references only, and runs the cache-clearing visitor on each, since their cached
            // values were built under the old key.
            this.visit(org.dorbevio.container.cleanCacheVisitor, true, true, false)
        }
    }

    override fun withVersion(p: String): GroupType {
        this.version = p
        return this
    }

    private var _version: String? = org.dorbevio.util.Constants.STRING_DEFAULTVAL
    override var version: String?
        get() = _version
        set(iP:String?) { this.internal_version(iP, true)
        }

    /**
     * Works step for step like internal_name, because version is the second part of the key. For
     * example, changing version from "1" to "2" turns a key of "name=g,version=1" into
     * "name=g,version=2" when the encoder leaves those parts unchanged.
     */
    private fun internal_version(iP: String?, fireEvents: Boolean = true) {
        if (this.isReadOnly()) {
            throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
        }
        if (iP != this.version) {
            val oldPath = this.path()
            val oldId = this.internalGetKey()
            this.path_cache = null
            this.key_cache = null
            val previousParent = this.eContainer()
            val previousRefNameInParent = this.getRefInParent()
            val kmf_previousVal = _version
            this._version = iP
            if (fireEvents) {
                this.fireModelEvent(ModelEvent(ActionType.SET, org.dorbevio.modeling.api.util.ElementAttributeType.ATTRIBUTE, org.dorbevio.util.Constants.att_version, this.version, kmf_previousVal, this, oldPath))
            }
            if (previousParent != null) {
                previousParent.reflexiveMutator(ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false)
            }
            this.advertiseInboundRefs(ActionType.RENEW_INDEX, oldId)
            if (fireEvents) {
                this.fireModelEvent(ModelEvent(ActionType.RENEW_INDEX, org.dorbevio.modeling.api.util.ElementAttributeType.ATTRIBUTE, org.dorbevio.util.Constants.att_version, this.path(), null, this, oldPath))
            }
            this.visit(org.dorbevio.container.cleanCacheVisitor, true, true, false)
        }
    }

    override fun withAbstract(p: Boolean): GroupType {
        this.abstract = p
        return this
    }

    private var _abstract: Boolean? = org.dorbevio.util.Constants.BOOLEAN_DEFAULTVAL
    override var `abstract`: Boolean?
        get() = _abstract
        set(iP:Boolean?) { this.internal_abstract(iP, true)
        }

    /**
     * Abstract is not part of the key, so unlike name and version it only stores the value and
     * fires a SET event, with no re-indexing and no cache clearing.
     */
    private fun internal_abstract(iP: Boolean?, fireEvents: Boolean = true) {
        if (this.isReadOnly()) {
            throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
        }
        if (iP != this.abstract) {
            val oldPath = this.path()
            val kmf_previousVal = _abstract
            this._abstract = iP
            if (fireEvents) {
                this.fireModelEvent(ModelEvent(ActionType.SET, org.dorbevio.modeling.api.util.ElementAttributeType.ATTRIBUTE, org.dorbevio.util.Constants.att_abstract, this.abstract, kmf_previousVal, this, oldPath))
            }
        }
    }

    /**
     * Maps each super type's key to the super type. Being a ConcurrentHashMap, it accepts neither
     * null keys nor null values.
     */
    val _superTypes: MutableMap<String, TypeDefinition> = ConcurrentHashMap()

    /**
     * Returns a new list on each read, in the map's iteration order rather than insertion order,
     * so later changes to the map do not show up in a list already returned.
     */
    override var superTypes: List<TypeDefinition>
    get() { return _superTypes.values.toList() }

    set(superTypesP:List<TypeDefinition>) {
        if (this.isReadOnly()) {
            throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
        }
        if (superTypesP == null) {
            throw IllegalArgumentException(org.dorbevio.util.Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
        }
        this.internal_superTypes(superTypesP, true, true)
    }

    /**
     * Replaces the whole collection. It first removes every current entry without firing an event,
     * then adds each element under its key, and fires a single SET event carrying the new list and
     * a copy of the old map.
     */
    fun internal_superTypes(superTypesP:List<TypeDefinition>, setOpposite: Boolean, fireEvents: Boolean) {
        if (_superTypes.values != superTypesP) {
            // The old map is copied before it is cleared, so the event still holds the previous
            // contents.
            val kmf_previousVal = java.util.HashMap(_superTypes)
            this.internal_removeAllSuperTypes(true, false)
            for (el in superTypesP) {
                // Each element must have a non-null key. If two elements share a key, the later
                // one replaces the earlier one in the map.
                val elKey = el.internalGetKey()
                if (elKey == null) {
                    throw Exception(org.dorbevio.util.Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
                }
                _superTypes.put(elKey, el)
                (el as KMFContainerImpl).addInboundReference(this, org.dorbevio.util.Constants.ref_superTypes)
            }
            if (fireEvents) {
                this.fireModelEvent(ModelEvent(ActionType.SET, org.dorbevio.modeling.api.util.ElementAttributeType.REFERENCE, org.dorbevio.util.Constants.ref_superTypes, superTypesP, kmf_previousVal, this, this.path()))
            }
        }
    }

    /**
     * Shared by the single and bulk add paths. It rejects a null or empty key, and it ignores an
     * element whose key is already present, so no second inbound reference is recorded for it.
     */
    private fun doAddSuperTypes(superTypesP:TypeDefinition) {
        val _key_ = superTypesP.internalGetKey()
        if (_key_ == null || _key_ == "") {
            throw Exception(org.dorbevio.util.Constants.EMPTY_KEY)
        }
        if (!_superTypes.containsKey(_key_)) {
            _superTypes.put(_key_, superTypesP)
            (superTypesP as KMFContainerImpl).addInboundReference(this, org.dorbevio.util.Constants.ref_superTypes)
        }
    }

    override fun addSuperTypes(superTypesP:TypeDefinition): GroupType {
        this.internal_addSuperTypes(superTypesP, true, true)
        return this
    }

    override fun addAllSuperTypes(superTypesP:List<TypeDefinition>): GroupType {
        this.internal_addAllSuperTypes(superTypesP, true, true)
        return this
    }

    /**
     * The ADD event fires after doAddSuperTypes returns, whether or not the element was actually
     * inserted.
     */
    private fun internal_addSuperTypes(superTypesP:TypeDefinition, setOpposite: Boolean, fireEvents: Boolean) {
        if (this.isReadOnly()) {
            throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
        }
        this.doAddSuperTypes(superTypesP)
        if (fireEvents) {
            this.fireModelEvent(ModelEvent(ActionType.ADD, org.dorbevio.modeling.api.util.ElementAttributeType.REFERENCE, org.dorbevio.util.Constants.ref_superTypes, superTypesP, null, this, this.path()))
        }
    }

    /**
     * Each element is added through doAddSuperTypes in list order, so a keyless element throws
     * after the earlier ones are in. A single ADD_ALL event carries the whole argument list.
     */
    private fun internal_addAllSuperTypes(superTypesP:List<TypeDefinition>, setOpposite: Boolean, fireEvents: Boolean) {
        if (this.isReadOnly()) {
            throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
        }
        for (el in superTypesP) {
            this.doAddSuperTypes(el)
        }
        if (fireEvents) {
            this.fireModelEvent(ModelEvent(ActionType.ADD_ALL, org.dorbevio.modeling.api.util.ElementAttributeType.REFERENCE, org.dorbevio.util.Constants.ref_superTypes, superTypesP, null, this, this.path()))
        }
    }

    override fun removeSuperTypes(superTypesP:TypeDefinition): GroupType {
        this.internal_removeSuperTypes(superTypesP, true, true)
        return this
    }

    override fun removeAllSuperTypes(): GroupType {
        this.internal_removeAllSuperTypes(true, true)
        return this
    }

    /**
     * Looks up the element by its current key. If it is not found, nothing changes and no event
     * fires.
     */
    private fun internal_removeSuperTypes(superTypesP:TypeDefinition, setOpposite: Boolean, fireEvents: Boolean) {
        if (this.isReadOnly()) {
            throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
        }
        if (_superTypes.isNotEmpty() && _superTypes.containsKey(superTypesP.internalGetKey())) {
            // The path is captured before removal, so the REMOVE event records where the element
            // was.
            val previousPathToBeRemoved = superTypesP.path()
            _superTypes.remove(superTypesP.internalGetKey())
            (superTypesP as KMFContainerImpl).removeInboundReference(this, org.dorbevio.util.Constants.ref_superTypes)
            if (fireEvents) {
                this.fireModelEvent(ModelEvent(ActionType.REMOVE, org.dorbevio.modeling.api.util.ElementAttributeType.REFERENCE, org.dorbevio.util.Constants.ref_superTypes, superTypesP, previousPathToBeRemoved, this, this.path()))
            }
        }
    }

    /**
     * Drops the inbound reference from each super type and then empties the map. The REMOVE_ALL
     * event lists the removed elements.
     */
    private fun internal_removeAllSuperTypes(setOpposite: Boolean, fireEvents: Boolean) {
        if (this.isReadOnly()) {
            throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
        }
        // The getter returns a copy, so this list stays intact after the clear below and can go
        // into the event.
        val temp_els = this.superTypes
        for (el in temp_els) {
            (el as KMFContainerImpl).removeInboundReference(this, org.dorbevio.util.Constants.ref_superTypes)
        }
        _superTypes.clear()
        if (fireEvents) {
            this.fireModelEvent(ModelEvent(ActionType.REMOVE_ALL, org.dorbevio.modeling.api.util.ElementAttributeType.REFERENCE, org.dorbevio.util.Constants.ref_superTypes, temp_els, null, this, this.path()))
        }
    }

    /**
     * Maps each contained metadata value's key to the value. Unlike the plain references, each
     * entry here also gets this element as its container.
     */
    val _metaData: MutableMap<String, Value> = ConcurrentHashMap()

    override var metaData: List<Value>
    get() { return _metaData.values.toList() }

    set(metaDataP:List<Value>) {
        if (this.isReadOnly()) {
            throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
        }
        if (metaDataP == null) {
            throw IllegalArgumentException(org.dorbevio.util.Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
        }
        this.internal_metaData(metaDataP, true, true)
    }

    /**
     * Works like internal_superTypes, but also makes this element the container of each value and
     * fires the SET event as a containment change.
     */
    fun internal_metaData(metaDataP:List<Value>, setOpposite: Boolean, fireEvents: Boolean) {
        if (_metaData.values != metaDataP) {
            val kmf_previousVal = java.util.HashMap(_metaData)
            this.internal_removeAllMetaData(true, false)
            for (el in metaDataP) {
                val elKey = el.internalGetKey()
                if (elKey == null) {
                    throw Exception(org.dorbevio.util.Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
                }
                // The stored command is built with REMOVE and the metadata reference name, and it
                // is what a value's own delete runs to detach itself from this element.
                _metaData.put(elKey, el)
                (el as KMFContainerImpl).addInboundReference(this, org.dorbevio.util.Constants.ref_metaData)
                (el as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, ActionType.REMOVE, org.dorbevio.util.Constants.ref_metaData, el), org.dorbevio.util.Constants.ref_metaData)
            }
            if (fireEvents) {
                this.fireModelEvent(ModelEvent(ActionType.SET, org.dorbevio.modeling.api.util.ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_metaData, metaDataP, kmf_previousVal, this, this.path()))
            }
        }
    }

    /**
     * Rejects a null or empty key and silently skips a duplicate key. It sets the container before
     * recording the inbound reference, which is the reverse of the order used in
     * internal_metaData.
     */
    private fun doAddMetaData(metaDataP:Value) {
        val _key_ = metaDataP.internalGetKey()
        if (_key_ == null || _key_ == "") {
            throw Exception(org.dorbevio.util.Constants.EMPTY_KEY)
        }
        if (!_metaData.containsKey(_key_)) {
            _metaData.put(_key_, metaDataP)
            (metaDataP as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, ActionType.REMOVE, org.dorbevio.util.Constants.ref_metaData, metaDataP), org.dorbevio.util.Constants.ref_metaData)
            (metaDataP as KMFContainerImpl).addInboundReference(this, org.dorbevio.util.Constants.ref_metaData)
        }
    }

    override fun addMetaData(metaDataP:Value): GroupType {
        this.internal_addMetaData(metaDataP, true, true)
        return this
    }

    override fun addAllMetaData(metaDataP:List<Value>): GroupType {
        this.internal_addAllMetaData(metaDataP, true, true)
        return this
    }

    private fun internal_addMetaData(metaDataP:Value, setOpposite: Boolean, fireEvents: Boolean) {
        if (this.isReadOnly()) {
            throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
        }
        this.doAddMetaData(metaDataP)
        if (fireEvents) {
            this.fireModelEvent(ModelEvent(ActionType.ADD, org.dorbevio.modeling.api.util.ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_metaData, metaDataP, null, this, this.path()))
        }
    }

    private fun internal_addAllMetaData(metaDataP:List<Value>, setOpposite: Boolean, fireEvents: Boolean) {
        if (this.isReadOnly()) {
            throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
        }
        for (el in metaDataP) {
            this.doAddMetaData(el)
        }
        if (fireEvents) {
            this.fireModelEvent(ModelEvent(ActionType.ADD_ALL, org.dorbevio.modeling.api.util.ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_metaData, metaDataP, null, this, this.path()))
        }
    }

    override fun removeMetaData(metaDataP:Value): GroupType {
        this.internal_removeMetaData(metaDataP, true, true)
        return this
    }


    /**
     * While this is true, internal_removeMetaData fires no REMOVE events. It is only set during a
     * removeAll that fires events, so a bulk removal reports a single REMOVE_ALL event.
     */
    var removeAllMetaDataCurrentlyProcessing : Boolean = false

    override fun removeAllMetaData(): GroupType {
        this.internal_removeAllMetaData(true, true)
        return this
    }

    /**
     * Removes a contained value by its key, drops its inbound reference and clears its container,
     * so the value no longer belongs to this element.
     */
    private fun internal_removeMetaData(metaDataP:Value, setOpposite: Boolean, fireEvents: Boolean) {
        if (this.isReadOnly()) {
            throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
        }
        if (_metaData.isNotEmpty() && _metaData.containsKey(metaDataP.internalGetKey())) {
            val previousPathToBeRemoved = metaDataP.path()
            _metaData.remove(metaDataP.internalGetKey())
            (metaDataP as KMFContainerImpl).removeInboundReference(this, org.dorbevio.util.Constants.ref_metaData)
            (metaDataP as KMFContainerImpl).setEContainer(null, null, null)
            // Per-element events are suppressed while a bulk removal is in progress, and firing
            // also depends on fireEvents.
            if (!(removeAllMetaDataCurrentlyProcessing)) {
                if (fireEvents) {
                    this.fireModelEvent(ModelEvent(ActionType.REMOVE, org.dorbevio.modeling.api.util.ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_metaData, metaDataP, previousPathToBeRemoved, this, this.path()))
                }
            }
        }
    }

    /**
     * Detaches every value from this element as its container and empties the map. The processing
     * flag is only raised when events are fired.
     */
    private fun internal_removeAllMetaData(setOpposite: Boolean, fireEvents: Boolean) {
        if (this.isReadOnly()) {
            throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
        }
        if (fireEvents) {
            removeAllMetaDataCurrentlyProcessing = true
        }
        // The getter returns a copy, so the list survives the clear and can be passed to the
        // REMOVE_ALL event.
        val temp_els = this.metaData
        for (el in temp_els) {
            (el as KMFContainerImpl).removeInboundReference(this, org.dorbevio.util.Constants.ref_metaData)
            (el as KMFContainerImpl).setEContainer(null, null, null)
        }
        _metaData.clear()
        if (fireEvents) {
            this.fireModelEvent(ModelEvent(ActionType.REMOVE_ALL, org.dorbevio.modeling.api.util.ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_metaData, temp_els, null, this, this.path()))
            // The flag is reset only after the REMOVE_ALL event has fired.
            removeAllMetaDataCurrentlyProcessing = false
        }
    }

    /**
     * Maps each referenced deploy unit's key to the unit. These are plain references, so no
     * container is set on them.
     */
    val _deployUnits: MutableMap<String, DeployUnit> = ConcurrentHashMap()

    override var deployUnits: List<DeployUnit>
    get() { return _deployUnits.values.toList() }

    set(deployUnitsP:List<DeployUnit>) {
        if (this.isReadOnly()) {
            throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
        }
        if (deployUnitsP == null) {
            throw IllegalArgumentException(org.dorbevio.util.Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
        }
        this.internal_deployUnits(deployUnitsP, true, true)
    }

    /**
     * Replaces all deploy units in the same way as internal_superTypes, firing a single SET event
     * with the new list and a copy of the old map.
     */
    fun internal_deployUnits(deployUnitsP:List<DeployUnit>, setOpposite: Boolean, fireEvents: Boolean) {
        if (_deployUnits.values != deployUnitsP) {
            val kmf_previousVal = java.util.HashMap(_deployUnits)
            this.internal_removeAllDeployUnits(true, false)
            for (el in deployUnitsP) {
                val elKey = el.internalGetKey()
                if (elKey == null) {
                    throw Exception(org.dorbevio.util.Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
                }
                _deployUnits.put(elKey, el)
                (el as KMFContainerImpl).addInboundReference(this, org.dorbevio.util.Constants.ref_deployUnits)
            }
            if (fireEvents) {
                this.fireModelEvent(ModelEvent(ActionType.SET, org.dorbevio.modeling.api.util.ElementAttributeType.REFERENCE, org.dorbevio.util.Constants.ref_deployUnits, deployUnitsP, kmf_previousVal, this, this.path()))
            }
        }
    }

    /**
     * Rejects a null or empty key and ignores a key that is already present. Deploy unit keys
     * include a hashcode part, as the lookup by hashcode, name and version below shows.
     */
    private fun doAddDeployUnits(deployUnitsP:DeployUnit) {
        val _key_ = deployUnitsP.internalGetKey()
        if (_key_ == null || _key_ == "") {
            throw Exception(org.dorbevio.util.Constants.EMPTY_KEY)
        }
        if (!_deployUnits.containsKey(_key_)) {
            _deployUnits.put(_key_, deployUnitsP)
            (deployUnitsP as KMFContainerImpl).addInboundReference(this, org.dorbevio.util.Constants.ref_deployUnits)
        }
    }

    override fun addDeployUnits(deployUnitsP:DeployUnit): GroupType {
        this.internal_addDeployUnits(deployUnitsP, true, true)
        return this
    }

    override fun addAllDeployUnits(deployUnitsP:List<DeployUnit>): GroupType {
        this.internal_addAllDeployUnits(deployUnitsP, true, true)
        return this
    }

    private fun internal_addDeployUnits(deployUnitsP:DeployUnit, setOpposite: Boolean, fireEvents: Boolean) {
        if (this.isReadOnly()) {
            throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
        }
        this.doAddDeployUnits(deployUnitsP)
        if (fireEvents) {
            this.fireModelEvent(ModelEvent(ActionType.ADD, org.dorbevio.modeling.api.util.ElementAttributeType.REFERENCE, org.dorbevio.util.Constants.ref_deployUnits, deployUnitsP, null, this, this.path()))
        }
    }

    private fun internal_addAllDeployUnits(deployUnitsP:List<DeployUnit>, setOpposite: Boolean, fireEvents: Boolean) {
        if (this.isReadOnly()) {
            throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
        }
        for (el in deployUnitsP) {
            this.doAddDeployUnits(el)
        }
        if (fireEvents) {
            this.fireModelEvent(ModelEvent(ActionType.ADD_ALL, org.dorbevio.modeling.api.util.ElementAttributeType.REFERENCE, org.dorbevio.util.Constants.ref_deployUnits, deployUnitsP, null, this, this.path()))
        }
    }

    override fun removeDeployUnits(deployUnitsP:DeployUnit): GroupType {
        this.internal_removeDeployUnits(deployUnitsP, true, true)
        return this
    }

    override fun removeAllDeployUnits(): GroupType {
        this.internal_removeAllDeployUnits(true, true)
        return this
    }

    /**
     * If the unit's key is not present, nothing is removed and no event fires. Otherwise the path
     * is captured first, so the event records where the unit was.
     */
    private fun internal_removeDeployUnits(deployUnitsP:DeployUnit, setOpposite: Boolean, fireEvents: Boolean) {
        if (this.isReadOnly()) {
            throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
        }
        if (_deployUnits.isNotEmpty() && _deployUnits.containsKey(deployUnitsP.internalGetKey())) {
            val previousPathToBeRemoved = deployUnitsP.path()
            _deployUnits.remove(deployUnitsP.internalGetKey())
            (deployUnitsP as KMFContainerImpl).removeInboundReference(this, org.dorbevio.util.Constants.ref_deployUnits)
            if (fireEvents) {
                this.fireModelEvent(ModelEvent(ActionType.REMOVE, org.dorbevio.modeling.api.util.ElementAttributeType.REFERENCE, org.dorbevio.util.Constants.ref_deployUnits, deployUnitsP, previousPathToBeRemoved, this, this.path()))
            }
        }
    }

    /**
     * Uses a copied list of the units so the REMOVE_ALL event still has them after the map is
     * cleared.
     */
    private fun internal_removeAllDeployUnits(setOpposite: Boolean, fireEvents: Boolean) {
        if (this.isReadOnly()) {
            throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
        }
        val temp_els = this.deployUnits
        for (el in temp_els) {
            (el as KMFContainerImpl).removeInboundReference(this, org.dorbevio.util.Constants.ref_deployUnits)
        }
        _deployUnits.clear()
        if (fireEvents) {
            this.fireModelEvent(ModelEvent(ActionType.REMOVE_ALL, org.dorbevio.modeling.api.util.ElementAttributeType.REFERENCE, org.dorbevio.util.Constants.ref_deployUnits, temp_els, null, this, this.path()))
        }
    }

    /**
     * Holds the single contained dictionary type, or null when none is set.
     */
    private var _dictionaryType: DictionaryType? = null

    override var dictionaryType: DictionaryType?
    get() {
        return _dictionaryType
    }

    set(dictionaryTypeP: DictionaryType?) {
        if (this.isReadOnly()) {
            throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
        }
        this.internal_dictionaryType(dictionaryTypeP, true, true)
    }
    override fun withDictionaryType(ref:DictionaryType): GroupType {
        this.dictionaryType = ref
        return this
    }

    /**
     * Swaps the contained dictionary type. The old one loses its container and its inbound
     * reference, and the new one gains both. Passing the instance that is already set does
     * nothing.
     */
    fun internal_dictionaryType(dictionaryTypeP: DictionaryType?, setOpposite: Boolean, fireEvents: Boolean) {
        if (_dictionaryType != dictionaryTypeP) {
            // The old dictionary type is detached first, so it never keeps this element as its
            // container after being replaced.
            if (_dictionaryType != null) {
                (_dictionaryType!! as KMFContainerImpl).setEContainer(null, null, null)
            }
            // The unset command is recorded with SET and a null value. It is what the dictionary
            // type's own delete runs to leave this element.
            if (dictionaryTypeP != null) {
                (dictionaryTypeP as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, ActionType.SET, org.dorbevio.util.Constants.ref_dictionaryType, null), org.dorbevio.util.Constants.ref_dictionaryType)
            }
            // The previous value is kept for the SET event that is fired after the swap.
            val kmf_previousVal = _dictionaryType
            if (dictionaryTypeP != null) {
                (dictionaryTypeP as KMFContainerImpl).addInboundReference(this, org.dorbevio.util.Constants.ref_dictionaryType)
            }
            if (_dictionaryType != null) {
                (_dictionaryType!! as KMFContainerImpl).removeInboundReference(this, org.dorbevio.util.Constants.ref_dictionaryType)
            }
            this._dictionaryType = dictionaryTypeP
            if (fireEvents) {
                this.fireModelEvent(ModelEvent(ActionType.SET, org.dorbevio.modeling.api.util.ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_dictionaryType, dictionaryTypeP, kmf_previousVal, this, this.path()))
            }
        }
    }

    /**
     * Generic entry point that callers such as a child re-keying itself use by reference name.
     * Attributes ignore mutationType; reference names branch on it; an unknown name throws.
     */
    override fun reflexiveMutator(mutationType:ActionType, refName:String, value:Any?, setOpposite:Boolean, fireEvents:Boolean) {
        when (refName) {
            org.dorbevio.util.Constants.att_name -> {
                // The safe cast turns a non-string value into null, so such a value sets the name
                // to null instead of throwing.
                this.internal_name((value as? String), fireEvents)
            }
            org.dorbevio.util.Constants.att_version -> {
                this.internal_version((value as? String), fireEvents)
            }
            org.dorbevio.util.Constants.att_abstract -> {
                // The value is converted through its text form: "true" in any letter case gives
                // true, and anything else, including null (which becomes the text "null"), gives
                // false.
                this.internal_abstract(value.toString().toBoolean(), fireEvents)
            }
            org.dorbevio.util.Constants.ref_deployUnits -> {
                when (mutationType) {
                    ActionType.ADD -> {
                        this.internal_addDeployUnits(value as org.dorbevio.DeployUnit, setOpposite, fireEvents)
                    }
                    ActionType.ADD_ALL -> {
                        this.internal_addAllDeployUnits(value as List<org.dorbevio.DeployUnit>, setOpposite, fireEvents)
                    }
                    ActionType.REMOVE -> {
                        this.internal_removeDeployUnits(value as org.dorbevio.DeployUnit, setOpposite, fireEvents)
                    }
                    ActionType.REMOVE_ALL -> {
                        this.internal_removeAllDeployUnits(setOpposite, fireEvents)
                    }
                    ActionType.RENEW_INDEX -> {
                        // Here the value is the element's old key. The entry stored under it is
                        // moved to the object's current key. For example, an entry under
                        // "hashcode=h,name=a,version=1" whose unit now reports name "b" is
                        // re-stored under "hashcode=h,name=b,version=1".
                        if (_deployUnits.isNotEmpty() && _deployUnits.containsKey(value)) {
                            val obj = _deployUnits[value]!!
                            val objNewKey = obj.internalGetKey()
                            if (objNewKey == null) {
                                throw Exception("Key newed to null "+obj)
                            }
                            // The old entry is removed before the new one is stored, which matters
                            // when the new key equals the old one: the entry is removed and then
                            // put back.
                            this._deployUnits.remove(value)
                            this._deployUnits.put(objNewKey, obj)
                        }
                    }
                    else -> {
                        throw Exception(org.dorbevio.util.Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION+mutationType)
                    }
                }

            }
            org.dorbevio.util.Constants.ref_superTypes -> {
                when (mutationType) {
                    ActionType.ADD -> {
                        this.internal_addSuperTypes(value as org.dorbevio.TypeDefinition, setOpposite, fireEvents)
                    }
                    ActionType.ADD_ALL -> {
                        this.internal_addAllSuperTypes(value as List<org.dorbevio.TypeDefinition>, setOpposite, fireEvents)
                    }
                    ActionType.REMOVE -> {
                        this.internal_removeSuperTypes(value as org.dorbevio.TypeDefinition, setOpposite, fireEvents)
                    }
                    ActionType.REMOVE_ALL -> {
                        this.internal_removeAllSuperTypes(setOpposite, fireEvents)
                    }
                    ActionType.RENEW_INDEX -> {
                        if (_superTypes.isNotEmpty() && _superTypes.containsKey(value)) {
                            val obj = _superTypes[value]!!
                            val objNewKey = obj.internalGetKey()
                            if (objNewKey == null) {
                                throw Exception("Key newed to null "+obj)
                            }
                            this._superTypes.remove(value)
                            this._superTypes.put(objNewKey, obj)
                        }
                    }
                    else -> {
                        throw Exception(org.dorbevio.util.Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION+mutationType)
                    }
                }

            }
            org.dorbevio.util.Constants.ref_dictionaryType -> {
                when (mutationType) {
                    ActionType.SET -> {
                        this.internal_dictionaryType(value as? DictionaryType, setOpposite, fireEvents)
                    }
                    // REMOVE clears the dictionary type whatever value is passed, while ADD is
                    // handled the same way as SET.
                    ActionType.REMOVE -> {
                        this.internal_dictionaryType(null, setOpposite, fireEvents)
                    }
                    ActionType.ADD -> {
                        this.internal_dictionaryType(value as? DictionaryType, setOpposite, fireEvents)
                    }
                    // The dictionary type is a single field rather than a keyed map, so there is
                    // nothing to re-file.
                    ActionType.RENEW_INDEX -> {

                    }
                    else -> {
                        throw Exception(org.dorbevio.util.Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION+mutationType)
                    }
                }

            }
            org.dorbevio.util.Constants.ref_metaData -> {
                when (mutationType) {
                    ActionType.ADD -> {
                        this.internal_addMetaData(value as org.dorbevio.Value, setOpposite, fireEvents)
                    }
                    ActionType.ADD_ALL -> {
                        this.internal_addAllMetaData(value as List<org.dorbevio.Value>, setOpposite, fireEvents)
                    }
                    ActionType.REMOVE -> {
                        this.internal_removeMetaData(value as org.dorbevio.Value, setOpposite, fireEvents)
                    }
                    ActionType.REMOVE_ALL -> {
                        this.internal_removeAllMetaData(setOpposite, fireEvents)
                    }
                    // Same re-keying as for deploy units. A key that is not present is ignored.
                    ActionType.RENEW_INDEX -> {
                        if (_metaData.isNotEmpty() && _metaData.containsKey(value)) {
                            val obj = _metaData[value]!!
                            val objNewKey = obj.internalGetKey()
                            if (objNewKey == null) {
                                throw Exception("Key newed to null "+obj)
                            }
                            this._metaData.remove(value)
                            this._metaData.put(objNewKey, obj)
                        }
                    }
                    else -> {
                        throw Exception(org.dorbevio.util.Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION+mutationType)
                    }
                }

            }
            else -> {
                // Unlike findByID, which returns null for an unknown relation, an unknown
                // reference name here throws.
                throw Exception("Can not reflexively $mutationType for $refName on $this")
            }
        }

    }

    /**
     * Container state used by the base class: the parent, the name of the reference this element
     * sits under in that parent, and the command that detaches it from there. delete runs that
     * command.
     */
    override var internal_eContainer : org.dorbevio.modeling.api.KMFContainer? = null
    override var internal_containmentRefName : String? = null
    override var internal_unsetCmd : org.dorbevio.container.RemoveFromContainerCommand? = null

    override var internal_readOnlyElem : Boolean = false

    override var internal_recursive_readOnlyElem : Boolean = false

    /**
     * Maps each element that refers to this one to the names of the references it uses. delete
     * advertises to these elements and then clears the map.
     */
    override var internal_inboundReferences : HashMap<org.dorbevio.modeling.api.KMFContainer, Set<String>> = HashMap()

    override var internal_deleteInProgress : Boolean = false

    override var internal_is_deleted : Boolean = false

    override var is_root : Boolean = false

    override var internal_modelElementListeners : List<org.dorbevio.modeling.api.events.ModelElementListener>? = null

    override var internal_modelTreeListeners : List<org.dorbevio.modeling.api.events.ModelElementListener>? = null

    /**
     * Both caches are cleared by the name and version setters. key_cache is filled lazily by
     * internalGetKey.
     */
    override var path_cache : String? = null

    override var key_cache : String? = null
    /**
     * Builds the key from the name and version, each passed through KevURLEncoder, and caches it.
     * If name is "g" and version is "1", and the encoder leaves them unchanged, the key is
     * "name=g,version=1".
     */
    override fun internalGetKey(): String? {
        if (key_cache != null) {
            return key_cache
        }
        this.key_cache = "name="+org.dorbevio.modeling.api.util.KevURLEncoder.encode(this.name)+",version="+org.dorbevio.modeling.api.util.KevURLEncoder.encode(this.version)
        return this.key_cache
    }
    override fun findDeployUnitsByHashcodeNameVersion(hashcode:String,name:String,version:String) : org.dorbevio.DeployUnit? {
        // Parts are encoded as in the stored key. For hashcode "h1", name "n", version "1" the
        // lookup key is "hashcode=h1,name=n,version=1".
        val key = "hashcode="+org.dorbevio.modeling.api.util.KevURLEncoder.encode(hashcode)+",name="+org.dorbevio.modeling.api.util.KevURLEncoder.encode(name)+",version="+org.dorbevio.modeling.api.util.KevURLEncoder.encode(version)
        return findDeployUnitsByID(key)
    }
    /**
     * A direct map lookup. The key must match the stored string exactly, including the hashcode
     * part and the encoding.
     */
    override fun findDeployUnitsByID(key:String) : org.dorbevio.DeployUnit? {
        return _deployUnits[key]
    }
    /**
     * Builds the key in the same form as internalGetKey, so it matches a super type that was
     * stored under its own key.
     */
    override fun findSuperTypesByNameVersion(name:String,version:String) : org.dorbevio.TypeDefinition? {
        val key = "name="+org.dorbevio.modeling.api.util.KevURLEncoder.encode(name)+",version="+org.dorbevio.modeling.api.util.KevURLEncoder.encode(version)
        return findSuperTypesByID(key)
    }
    override fun findSuperTypesByID(key:String) : org.dorbevio.TypeDefinition? {
        return _superTypes[key]
    }
    override fun findMetaDataByID(key:String) : org.dorbevio.Value? {
        return _metaData[key]
    }
    /**
     * Dispatches on the relation name. The keyed collections use a map lookup, while the single
     * dictionary type matches only if its current key equals the given id. An unknown relation
     * returns null.
     */
    override fun findByID(relationName:String, idP : String) : org.dorbevio.modeling.api.KMFContainer? {
        when (relationName){
            org.dorbevio.util.Constants.ref_deployUnits -> {
                return this.findDeployUnitsByID(idP)
            }
            org.dorbevio.util.Constants.ref_superTypes -> {
                return this.findSuperTypesByID(idP)
            }
            org.dorbevio.util.Constants.ref_dictionaryType -> {
                val objFound = this.dictionaryType
                if (objFound != null) {
                    if(objFound.internalGetKey() == idP) {
                        return objFound
                    }
                }
                return null
            }
            org.dorbevio.util.Constants.ref_metaData -> {
                return findMetaDataByID(idP)
            }
        }
        return null
    }

    /**
     * Visits in a fixed order: this element, then its contained references (dictionary type, then
     * metadata) if requested, then its plain references (deploy units, then super types) if
     * requested, and finally closes this element.
     */
    override fun visit(visitor:org.dorbevio.modeling.api.util.ModelVisitor, recursive:Boolean, containedReference:Boolean, nonContainedReference:Boolean) {
        visitor.beginVisitElem(this)
        if (containedReference) {
            if(visitor.beginVisitRef(org.dorbevio.util.Constants.ref_dictionaryType, org.dorbevio.util.Constants.org_dorbevio_DictionaryType)) {
                internal_visit(visitor, dictionaryType,  recursive, containedReference, nonContainedReference, org.dorbevio.util.Constants.ref_dictionaryType)
            }
            // endVisitRef is called even when beginVisitRef returned false, so every begin gets a
            // matching end.
            visitor.endVisitRef(org.dorbevio.util.Constants.ref_dictionaryType)
            if(visitor.beginVisitRef(org.dorbevio.util.Constants.ref_metaData, org.dorbevio.util.Constants.org_dorbevio_Value)) {
                // The loop walks the keys and looks each value up, so a value removed in the
                // meantime is passed on as null. The dictionary type can also be null.
                for (key in _metaData.keys) {
                    internal_visit(visitor, _metaData[key],  recursive, containedReference, nonContainedReference, org.dorbevio.util.Constants.ref_metaData)
                }
            }
            visitor.endVisitRef(org.dorbevio.util.Constants.ref_metaData)
        }
        // Deploy units and super types are only followed when nonContainedReference is true. Name
        // and version changes pass false here, so cache clearing stays within contained children.
        if (nonContainedReference) {
            // Non Contained Rels
            if(visitor.beginVisitRef(org.dorbevio.util.Constants.ref_deployUnits, org.dorbevio.util.Constants.org_dorbevio_DeployUnit)) {
                for (key in _deployUnits.keys) {
                    internal_visit(visitor, _deployUnits[key],  recursive, containedReference, nonContainedReference, org.dorbevio.util.Constants.ref_deployUnits)
                }
            }
            visitor.endVisitRef(org.dorbevio.util.Constants.ref_deployUnits)
            if(visitor.beginVisitRef(org.dorbevio.util.Constants.ref_superTypes, org.dorbevio.util.Constants.org_dorbevio_TypeDefinition)) {
                for (key in _superTypes.keys) {
                    internal_visit(visitor, _superTypes[key],  recursive, containedReference, nonContainedReference, org.dorbevio.util.Constants.ref_superTypes)
                }
            }
            visitor.endVisitRef(org.dorbevio.util.Constants.ref_superTypes)
        }
        visitor.endVisitElem(this)
    }

    /**
     * Reports the three attributes in the order name, abstract, version, each with this element as
     * the owner.
     */
    override fun visitAttributes(visitor: org.dorbevio.modeling.api.util.ModelAttributeVisitor) {
        visitor.visit(this.name, org.dorbevio.util.Constants.att_name,this)
        visitor.visit(this.abstract, org.dorbevio.util.Constants.att_abstract,this)
        visitor.visit(this.version, org.dorbevio.util.Constants.att_version,this)
    }

    /**
     * Returns the shared class-name constant that is also used as the target type of GroupType
     * references in visits.
     */
    override fun metaClassName() : String {
        return org.dorbevio.util.Constants.org_dorbevio_GroupType;
    }

}

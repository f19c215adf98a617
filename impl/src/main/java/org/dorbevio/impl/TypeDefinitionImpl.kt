/*
 * Implements the TypeDefinition model element. It holds three attributes (name, version,
 * abstract), two outgoing references (superTypes, deployUnits) and two contained parts (a metaData
 * map and a single dictionaryType). Public setters and add/remove methods delegate to internal_*
 * methods, which check the read-only flag, update a ConcurrentHashMap keyed by each child's
 * internalGetKey(), record or drop the matching inbound reference on the child, and fire a
 * ModelEvent. reflexiveMutator routes generic mutations by reference name to the same internal
 * methods, and it also handles RENEW_INDEX, which re-files a child whose key changed. Because name
 * and version form this element's own key, changing either clears key_cache and path_cache, asks
 * the parent and the referrers to re-index under the old key, and then cleans caches in the
 * contained subtree.
 */
package org.dorbevio.impl

import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

import org.dorbevio.DeployUnit
import org.dorbevio.DictionaryType
import org.dorbevio.TypeDefinition
import org.dorbevio.Value
import org.dorbevio.container.KMFContainerImpl
import org.dorbevio.container.RemoveFromContainerCommand
import org.dorbevio.container.cleanCacheVisitor
import org.dorbevio.modeling.api.KMFContainer
import org.dorbevio.modeling.api.events.ModelElementListener
import org.dorbevio.modeling.api.events.ModelEvent
import org.dorbevio.modeling.api.trace.ModelTrace
import org.dorbevio.modeling.api.util.ActionType
import org.dorbevio.modeling.api.util.ElementAttributeType
import org.dorbevio.modeling.api.util.KevURLEncoder
import org.dorbevio.modeling.api.util.ModelAttributeVisitor
import org.dorbevio.modeling.api.util.ModelVisitor
import org.dorbevio.util.Constants

/**
 * KMFContainerImpl is listed without a constructor call, so both supertypes are interfaces. The
 * container, listener, path and trace behaviour comes from KMFContainerImpl's members, which the
 * overrides near the end of the class select explicitly.
 */
class TypeDefinitionImpl : KMFContainerImpl, TypeDefinition {

    // container Fields
    override var internal_eContainer: KMFContainer? = null
    /**
     * Name of the reference under which the parent holds this element, as passed to setEContainer.
     */
    override var internal_containmentRefName: String? = null
    /**
     * Command supplied by the parent when it took ownership of this element, such as the
     * RemoveFromContainerCommand built in doAddMetaData. delete() runs it to detach this element
     * from the parent.
     */
    override var internal_unsetCmd: RemoveFromContainerCommand? = null
    override var internal_readOnlyElem: Boolean = false
    override var internal_recursive_readOnlyElem: Boolean = false
    /**
     * Elements that point at this one, each mapped to the reference names they use. delete()
     * advertises the removal to them before clearing the map.
     */
    override var internal_inboundReferences: HashMap<KMFContainer, Set<String>> = HashMap<KMFContainer, Set<String>>()
    /**
     * Set at the very start of delete(), while children and references are still being torn down.
     */
    override var internal_deleteInProgress: Boolean = false
    /**
     * Set only as the last step of delete(), after the unset command has run.
     */
    override var internal_is_deleted: Boolean = false
    override var is_root: Boolean = false

    //listeners Fields
    override var internal_modelElementListeners: List<ModelElementListener>? = null
    override var internal_modelTreeListeners: List<ModelElementListener>? = null

    /**
     * Cache for path(). internal_name and internal_version null it together with key_cache, so the
     * next read rebuilds both from the new values.
     */
    override var path_cache: String? = null
    override var key_cache: String? = null

    /**
     * Tears this element down in a fixed order. It raises the in-progress flag, drops both
     * outgoing references, deletes the contained children, notifies referrers, runs the parent's
     * unset command, and only then marks the element as deleted.
     */
    override fun delete() {
        internal_deleteInProgress = true
        // Goes through the event-firing path, so listeners see REMOVE_ALL for deployUnits and then
        // for superTypes before the element disappears.
        removeAllDeployUnits()
        removeAllSuperTypes()
        // dictionaryType is contained, so it is deleted together with this element. Its inbound
        // record pointing back here is removed first, and then the field is nulled directly
        // without a SET event.
        if (dictionaryType != null) {
            (dictionaryType as KMFContainerImpl).removeInboundReference(this, Constants.ref_dictionaryType)
            dictionaryType!!.delete()
            (dictionaryType) = null
        }

        // metaData returns a fresh list copy of the map values. Any change a child's deletion
        // makes to _metaData therefore does not disturb this loop.
        for (el in metaData) {
            el.delete()
        }

        // Runs while internal_inboundReferences still holds the referrers, and passes this element
        // as the value of the REMOVE action. The map is cleared only afterwards.
        advertiseInboundRefs(ActionType.REMOVE, this)
        internal_inboundReferences.clear()
        // Null when no parent ever attached this element, for example a root or a free element. In
        // that case there is nothing to detach from.
        if (internal_unsetCmd != null) {
            internal_unsetCmd!!.run()
        }
        internal_is_deleted = true
    }

    // ATTRIBUTES

    override fun withName(p: String): TypeDefinition {
        // Goes through the name setter, so the read-only check, the re-indexing and the events all
        // apply. Returns this for chaining.
        name = p
        return this
    }

    /**
     * Backing field that starts at Constants.STRING_DEFAULTVAL, not null. The public property
     * reads it directly.
     */
    private var _name: String? = Constants.STRING_DEFAULTVAL
    override var name: String?
        get() {
            return _name
        }
        set(iP) {
            internal_name(iP, true)
        }

    /**
     * name is the first part of this element's key. Changing it must therefore move this element's
     * entry in the parent's map and in every referrer's index, not just store the value. An equal
     * value is a no-op, and a read-only element throws before anything changes.
     */
    private fun internal_name(iP: String?, fireEvents: Boolean = true) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if (iP != name) {
            // The old path and key are taken before the caches are cleared. After _name changes,
            // path() and internalGetKey() would build new values from the new name. Example:
            // renaming a to b gives an oldId built from a, which is still the key under which the
            // parent stores this element.
            val oldPath = path()
            val oldId = internalGetKey()
            path_cache = null
            key_cache = null

            // The parent and the reference name are read before the mutation and used for the
            // RENEW_INDEX call below.
            val previousParent = eContainer()
            val previousRefNameInParent = getRefInParent()

            val kmf_previousVal = _name
            _name = iP

            // The SET event carries the new value, the previous value and the path as it was
            // before the change.
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.ATTRIBUTE, Constants.att_name, name, kmf_previousVal, this, oldPath))
            }

            // The parent receives RENEW_INDEX with the old key and events off. In this class that
            // step removes the entry stored under oldId and re-inserts it under the child's
            // current key, which is rebuilt from the new name because key_cache is now null.
            if (previousParent != null) {
                previousParent.reflexiveMutator(ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false)
            }
            // Referrers receive the same old key, so they can re-file this element in their own
            // maps.
            advertiseInboundRefs(ActionType.RENEW_INDEX, oldId);
            if (fireEvents) {
                // The second event announces the re-index. Its value is the newly computed path,
                // and it still carries oldPath so listeners can match the two.
                fireModelEvent(ModelEvent(ActionType.RENEW_INDEX, ElementAttributeType.ATTRIBUTE, Constants.att_name, path(), null, this, oldPath))
            }
            // Visits only the contained references, recursively, with cleanCacheVisitor. Cached
            // data in descendants that was derived from this element's old identity is reset.
            visit(cleanCacheVisitor, true, true, false)
        }
    }

    override fun withVersion(p: String): TypeDefinition {
        // Goes through the version setter, so the key-change handling in internal_version applies.
        version = p
        return this
    }

    /**
     * Backing field that starts at Constants.STRING_DEFAULTVAL.
     */
    private var _version: String? = Constants.STRING_DEFAULTVAL
    override var version: String?
        get() {
            return _version
        }
        set(iP) {
            internal_version(iP, true)
        }

    /**
     * Mirrors internal_name step for step, because version is the second part of the key and a
     * change to it moves this element's index entries in the same way.
     */
    private fun internal_version(iP: String?, fireEvents: Boolean = true) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if (iP != version) {
            // The old path and key are captured before the caches are cleared and _version
            // changes, so the parent and the referrers can find the entry stored under the old
            // key.
            val oldPath = path()
            val oldId = internalGetKey()
            path_cache = null
            key_cache = null

            val previousParent = eContainer()
            val previousRefNameInParent = getRefInParent()

            val kmf_previousVal = _version
            _version = iP

            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.ATTRIBUTE, Constants.att_version, version, kmf_previousVal, this, oldPath))
            }

            if (previousParent != null) {
                previousParent.reflexiveMutator(ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false)
            }
            advertiseInboundRefs(ActionType.RENEW_INDEX, oldId);
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.RENEW_INDEX, ElementAttributeType.ATTRIBUTE, Constants.att_version, path(), null, this, oldPath))
            }
            // Clears the caches held in the contained subtree after the key change, as
            // internal_name does.
            visit(cleanCacheVisitor, true, true, false)
        }
    }

    override fun withAbstract(p: Boolean): TypeDefinition {
        // Goes through the abstract setter and returns this for chaining.
        abstract = p
        return this
    }

    /**
     * Nullable backing field initialised to Constants.BOOLEAN_DEFAULTVAL.
     */
    private var abstract_: Boolean? = Constants.BOOLEAN_DEFAULTVAL
    override var abstract: Boolean?
        get() {
            return abstract_
        }
        set(iP) {
            internal_abstract(iP, true)
        }

    /**
     * abstract is not part of the key, so a change only fires a SET event. The caches are not
     * cleared and nothing is re-indexed.
     */
    private fun internal_abstract(iP: Boolean?, fireEvents: Boolean = true) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        // Nullable comparison, so null and false count as different values and moving between them
        // fires an event.
        if (iP != abstract) {
            val oldPath = path()

            val kmf_previousVal = abstract_
            abstract_ = iP

            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.ATTRIBUTE, Constants.att_abstract, abstract, kmf_previousVal, this, oldPath))
            }
        }
    }

    // RELATIONS

    // _superTypes
    val _superTypes: MutableMap<String, TypeDefinition> = ConcurrentHashMap<String, TypeDefinition>()
    /**
     * The getter returns a new list built from the map values each time. Its order follows the
     * map's iteration order, not the order in which items were added.
     */
    override var superTypes: List<TypeDefinition>
        get() {
            return _superTypes.values.toList()
        }
        set(superTypesP) {
            if (isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            }
            if (superTypesP == null) {
                throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
            }
            internal_superTypes(superTypesP, true, true)
        }

    /**
     * Replaces the whole reference. It first copies the current map for the event, then clears
     * every entry with events off, and then inserts each new element under its key and records the
     * inbound reference. Two elements with the same key leave only the later one in the map. A
     * null key throws after the old entries are already gone and the earlier new ones are already
     * in.
     */
    fun internal_superTypes(superTypesP: List<TypeDefinition>, setOpposite: Boolean, fireEvents: Boolean) {
        if (_superTypes.values != superTypesP) {
            // A map copy rather than a list is kept as the previous value, so the SET event
            // reports the old entries with their keys.
            val kmf_previousVal = java.util.HashMap(_superTypes)
            // fireEvents is false here, so listeners get the single SET event below instead of an
            // extra REMOVE_ALL.
            this.internal_removeAllSuperTypes(true, false)
            for (el in superTypesP) {
                val elKey = el.internalGetKey() ?: throw Exception(Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
                _superTypes.put(elKey, el)
                (el as KMFContainerImpl).addInboundReference(this, Constants.ref_superTypes)
            }
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.REFERENCE, Constants.ref_superTypes, superTypesP, kmf_previousVal, this, path()))
            }
        }
    }

    /**
     * Shared by the single add and the bulk add. A null or empty key throws EMPTY_KEY. A key that
     * is already present is skipped, so the first element stays in the map and no second inbound
     * reference is recorded.
     */
    private fun doAddSuperTypes(superTypesP: TypeDefinition) {
        val _key_ = superTypesP.internalGetKey()
        if (_key_ == null || _key_ == "") {
            throw Exception(Constants.EMPTY_KEY)
        }
        else
        if (!_superTypes.containsKey(_key_)) {
            _superTypes.put(_key_, superTypesP)
            (superTypesP as KMFContainerImpl).addInboundReference(this, Constants.ref_superTypes)
        }
    }

    override fun addSuperTypes(superTypesP: TypeDefinition): TypeDefinition {
        internal_addSuperTypes(superTypesP, true, true)
        return this
    }

    override fun addAllSuperTypes(superTypesP: List<TypeDefinition>): TypeDefinition {
        internal_addAllSuperTypes(superTypesP, true, true)
        return this
    }

    /**
     * The ADD event fires after doAddSuperTypes even when the key was already present and nothing
     * was stored.
     */
    private fun internal_addSuperTypes(superTypesP: TypeDefinition, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        doAddSuperTypes(superTypesP)
        if (fireEvents) {
            fireModelEvent(ModelEvent(ActionType.ADD, ElementAttributeType.REFERENCE, Constants.ref_superTypes, superTypesP, null, this, path()))
        }
    }

    /**
     * Adds each element through doAddSuperTypes and then fires one ADD_ALL event with the whole
     * input list. If an element throws, the ones before it stay added and no event fires.
     */
    private fun internal_addAllSuperTypes(superTypesP: List<TypeDefinition>, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if (setOpposite) {
            for (el in superTypesP) {
                doAddSuperTypes(el)
            }
        } else {
            for (el in superTypesP) {
                doAddSuperTypes(el)
            }
        }
        if (fireEvents) {
            fireModelEvent(ModelEvent(ActionType.ADD_ALL, ElementAttributeType.REFERENCE, Constants.ref_superTypes, superTypesP, null, this, path()))
        }
    }

    override fun removeSuperTypes(superTypesP: TypeDefinition): TypeDefinition {
        internal_removeSuperTypes(superTypesP, true, true)
        return this
    }

    override fun removeAllSuperTypes(): TypeDefinition {
        internal_removeAllSuperTypes(true, true)
        return this
    }

    /**
     * Looks the element up by its current key. An absent key, or an empty map, is a no-op that
     * fires no event. The path is read before removal, and the event's previous-value slot carries
     * that path.
     */
    private fun internal_removeSuperTypes(superTypesP: TypeDefinition, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        val key = superTypesP.internalGetKey()
        if (_superTypes.size != 0 && _superTypes.containsKey(key)) {
            val previousPathToBeRemoved = superTypesP.path()
            _superTypes.remove(key)
            (superTypesP as KMFContainerImpl).removeInboundReference(this, Constants.ref_superTypes)
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.REMOVE, ElementAttributeType.REFERENCE, Constants.ref_superTypes, superTypesP, previousPathToBeRemoved, this, path()))
            }
        }
    }

    /**
     * Takes a copy of the values through the superTypes getter, drops the inbound record on each
     * entry, and then clears the map. The REMOVE_ALL event carries that copy as its value, so
     * listeners still see what was removed.
     */
    private fun internal_removeAllSuperTypes(setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        val temp_els = superTypes;
        for (el in temp_els) {
            (el as KMFContainerImpl).removeInboundReference(this, Constants.ref_superTypes)
        }
        _superTypes.clear()
        if (fireEvents) {
            fireModelEvent(ModelEvent(ActionType.REMOVE_ALL, ElementAttributeType.REFERENCE, Constants.ref_superTypes, temp_els, null, this, path()))
        }
    }

    // metaData
    val _metaData: MutableMap<String, Value> = ConcurrentHashMap<String, Value>()
    /**
     * metaData is a containment. Its items get this element as their container in addition to the
     * inbound reference that the plain references also record.
     */
    override var metaData: List<Value>
        get() {
            return _metaData.values.toList()
        }
        set(metaDataP) {
            if (isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            }
            if (metaDataP == null) {
                throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
            }
            internal_metaData(metaDataP, true, true)
        }

    /**
     * Same replace pattern as internal_superTypes. Each new item is also attached with
     * setEContainer, using a RemoveFromContainerCommand that carries REMOVE and the item itself,
     * so the item can later detach itself from this map. The event type is CONTAINMENT.
     */
    fun internal_metaData(metaDataP: List<Value>, setOpposite: Boolean, fireEvents: Boolean) {
        if (_metaData.values != metaDataP) {
            val kmf_previousVal = java.util.HashMap(_metaData)
            // Detaches every current item, clearing its container and its inbound record, with
            // events off before the new items are attached.
            this.internal_removeAllMetaData(true, false)
            for (el in metaDataP) {
                val elKey = el.internalGetKey() ?: throw Exception(Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
                _metaData.put(elKey, el)
                (el as KMFContainerImpl).addInboundReference(this, Constants.ref_metaData)
                (el as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, ActionType.REMOVE, Constants.ref_metaData, el), Constants.ref_metaData)
            }
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.CONTAINMENT, Constants.ref_metaData, metaDataP, kmf_previousVal, this, path()))
            }
        }
    }

    /**
     * A null or empty key throws EMPTY_KEY. For a new key the item is stored, given this element
     * as container with its own unset command, and recorded as an inbound reference. A duplicate
     * key is skipped and the existing item keeps its place.
     */
    private fun doAddMetaData(metaDataP: Value) {
        val _key_ = metaDataP.internalGetKey()
        if (_key_ == null || _key_ == "") {
            throw Exception(Constants.EMPTY_KEY)
        }
        else
        if (!_metaData.containsKey(_key_)) {
            _metaData.put(_key_, metaDataP)
            (metaDataP as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, ActionType.REMOVE, Constants.ref_metaData, metaDataP), Constants.ref_metaData)
            (metaDataP as KMFContainerImpl).addInboundReference(this, Constants.ref_metaData)
        }
    }

    override fun addMetaData(metaDataP: Value): TypeDefinition {
        internal_addMetaData(metaDataP, true, true)
        return this
    }

    override fun addAllMetaData(metaDataP: List<Value>): TypeDefinition {
        internal_addAllMetaData(metaDataP, true, true)
        return this
    }

    /**
     * Fires the ADD event after doAddMetaData, even when a duplicate key left the map unchanged.
     */
    private fun internal_addMetaData(metaDataP: Value, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        doAddMetaData(metaDataP)
        if (fireEvents) {
            fireModelEvent(ModelEvent(ActionType.ADD, ElementAttributeType.CONTAINMENT, Constants.ref_metaData, metaDataP, null, this, path()))
        }
    }

    /**
     * Attaches each item through doAddMetaData and fires one ADD_ALL event with the input list. An
     * exception midway leaves the earlier items attached and fires no event.
     */
    private fun internal_addAllMetaData(metaDataP: List<Value>, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if (setOpposite) {
            for (el in metaDataP) {
                doAddMetaData(el)
            }
        } else {
            for (el in metaDataP) {
                doAddMetaData(el)
            }
        }
        if (fireEvents) {
            fireModelEvent(ModelEvent(ActionType.ADD_ALL, ElementAttributeType.CONTAINMENT, Constants.ref_metaData, metaDataP, null, this, path()))
        }
    }

    override fun removeMetaData(metaDataP: Value): TypeDefinition {
        internal_removeMetaData(metaDataP, true, true)
        return this
    }

    // while set, single REMOVE events are suppressed in favour of one REMOVE_ALL event
    public var removeAllMetaDataCurrentlyProcessing: Boolean = false
    override fun removeAllMetaData(): TypeDefinition {
        internal_removeAllMetaData(true, true)
        return this
    }

    /**
     * Removes the item stored under its current key, drops its inbound record, and clears its
     * container, so the item no longer points back here. The REMOVE event is suppressed while
     * removeAllMetaDataCurrentlyProcessing is set.
     */
    private fun internal_removeMetaData(metaDataP: Value, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        val key = metaDataP.internalGetKey()
        if (_metaData.size != 0 && _metaData.containsKey(key)) {
            val previousPathToBeRemoved = metaDataP.path()
            _metaData.remove(key)
            (metaDataP as KMFContainerImpl).removeInboundReference(this, Constants.ref_metaData)
            (metaDataP as KMFContainerImpl).setEContainer(null, null, null)
            if (!removeAllMetaDataCurrentlyProcessing) {
                if (fireEvents) {
                    fireModelEvent(ModelEvent(ActionType.REMOVE, ElementAttributeType.CONTAINMENT, Constants.ref_metaData, metaDataP, previousPathToBeRemoved, this, path()))
                }
            }
        }
    }

    /**
     * The suppression flag is raised only when events fire. A silent clear, as called from
     * internal_metaData, leaves the flag as it is and emits nothing.
     */
    private fun internal_removeAllMetaData(setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if (fireEvents) {
            removeAllMetaDataCurrentlyProcessing = true
        }
        // A copy taken through the metaData getter. Both the loop and the REMOVE_ALL event use it,
        // while _metaData itself is cleared.
        val temp_els = metaData;
        for (el in temp_els) {
            (el as KMFContainerImpl).removeInboundReference(this, Constants.ref_metaData)
            (el as KMFContainerImpl).setEContainer(null, null, null)
        }
        _metaData.clear()
        if (fireEvents) {
            fireModelEvent(ModelEvent(ActionType.REMOVE_ALL, ElementAttributeType.CONTAINMENT, Constants.ref_metaData, temp_els, null, this, path()))
            // Lowered only after the REMOVE_ALL event has been sent, so single REMOVE events stay
            // suppressed until then.
            removeAllMetaDataCurrentlyProcessing = false
        }
    }

    // deployUnits
    val _deployUnits: MutableMap<String, org.dorbevio.DeployUnit> = ConcurrentHashMap<String, org.dorbevio.DeployUnit>()
    /**
     * Same layout as superTypes: a plain reference that records inbound references but never sets
     * a container.
     */
    override var deployUnits: List<org.dorbevio.DeployUnit>
        get() {
            return _deployUnits.values.toList()
        }
        set(deployUnitsP) {
            if (isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            }
            if (deployUnitsP == null) {
                throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
            }
            internal_deployUnits(deployUnitsP, true, true)
        }

    /**
     * Replaces all deploy units. It copies the old map for the event, clears with events off, and
     * inserts each unit under its key. A unit with a null key throws
     * ELEMENT_HAS_NO_KEY_IN_COLLECTION midway.
     */
    fun internal_deployUnits(deployUnitsP: List<org.dorbevio.DeployUnit>, setOpposite: Boolean, fireEvents: Boolean) {
        if (_deployUnits.values != deployUnitsP) {
            val kmf_previousVal = java.util.HashMap(_deployUnits)
            this.internal_removeAllDeployUnits(true, false)
            for (el in deployUnitsP) {
                val elKey = el.internalGetKey() ?: throw Exception(Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
                _deployUnits.put(elKey, el)
                (el as KMFContainerImpl).addInboundReference(this, Constants.ref_deployUnits)
            }
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.REFERENCE, Constants.ref_deployUnits, deployUnitsP, kmf_previousVal, this, path()))
            }
        }
    }

    /**
     * A null or empty key throws EMPTY_KEY. A key already present is skipped without recording a
     * second inbound reference.
     */
    private fun doAddDeployUnits(deployUnitsP: org.dorbevio.DeployUnit) {
        val _key_ = deployUnitsP.internalGetKey()
        if (_key_ == null || _key_ == "") {
            throw Exception(Constants.EMPTY_KEY)
        }
        else
        if (!_deployUnits.containsKey(_key_)) {
            _deployUnits.put(_key_, deployUnitsP)
            (deployUnitsP as KMFContainerImpl).addInboundReference(this, Constants.ref_deployUnits)
        }
    }

    override fun addDeployUnits(deployUnitsP: org.dorbevio.DeployUnit): TypeDefinition {
        internal_addDeployUnits(deployUnitsP, true, true)
        return this
    }

    override fun addAllDeployUnits(deployUnitsP: List<org.dorbevio.DeployUnit>): TypeDefinition {
        internal_addAllDeployUnits(deployUnitsP, true, true)
        return this
    }

    /**
     * Fires ADD after doAddDeployUnits, whether or not the unit was newly stored.
     */
    private fun internal_addDeployUnits(deployUnitsP: org.dorbevio.DeployUnit, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        doAddDeployUnits(deployUnitsP)
        if (fireEvents) {
            fireModelEvent(ModelEvent(ActionType.ADD, ElementAttributeType.REFERENCE, Constants.ref_deployUnits, deployUnitsP, null, this, path()))
        }
    }

    /**
     * Adds units one at a time through doAddDeployUnits, then fires a single ADD_ALL event
     * carrying the input list.
     */
    private fun internal_addAllDeployUnits(deployUnitsP: List<org.dorbevio.DeployUnit>, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if (setOpposite) {
            for (el in deployUnitsP) {
                doAddDeployUnits(el)
            }
        } else {
            for (el in deployUnitsP) {
                doAddDeployUnits(el)
            }
        }
        if (fireEvents) {
            fireModelEvent(ModelEvent(ActionType.ADD_ALL, ElementAttributeType.REFERENCE, Constants.ref_deployUnits, deployUnitsP, null, this, path()))
        }
    }

    override fun removeDeployUnits(deployUnitsP: org.dorbevio.DeployUnit): TypeDefinition {
        internal_removeDeployUnits(deployUnitsP, true, true)
        return this
    }

    override fun removeAllDeployUnits(): TypeDefinition {
        internal_removeAllDeployUnits(true, true)
        return this
    }

    /**
     * A no-op when the unit's current key is not in the map. Otherwise it removes the entry, drops
     * the inbound record, and fires REMOVE with the unit's path as read before removal.
     */
    private fun internal_removeDeployUnits(deployUnitsP: org.dorbevio.DeployUnit, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        val key = deployUnitsP.internalGetKey()
        if (_deployUnits.size != 0 && _deployUnits.containsKey(key)) {
            val previousPathToBeRemoved = deployUnitsP.path()
            _deployUnits.remove(key)
            (deployUnitsP as KMFContainerImpl).removeInboundReference(this, Constants.ref_deployUnits)
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.REMOVE, ElementAttributeType.REFERENCE, Constants.ref_deployUnits, deployUnitsP, previousPathToBeRemoved, this, path()))
            }
        }
    }

    /**
     * Drops the inbound record from each unit in a copied list, clears the map, and fires
     * REMOVE_ALL carrying that copy when events are on.
     */
    private fun internal_removeAllDeployUnits(setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        val temp_els = deployUnits;
        for (el in temp_els) {
            (el as KMFContainerImpl).removeInboundReference(this, Constants.ref_deployUnits)
        }
        _deployUnits.clear()
        if (fireEvents) {
            fireModelEvent(ModelEvent(ActionType.REMOVE_ALL, ElementAttributeType.REFERENCE, Constants.ref_deployUnits, temp_els, null, this, path()))
        }
    }

    // _dictionaryType
    private var _dictionaryType: DictionaryType? = null
    /**
     * dictionaryType is a single containment with no map, so no re-indexing is ever needed.
     */
    override var dictionaryType: DictionaryType?
        get() {
            return _dictionaryType
        }
        set(dictionaryTypeP) {
            if (isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            }
            internal_dictionaryType(dictionaryTypeP, true, true)
        }

    /**
     * Does nothing when the same instance is passed again. Otherwise it detaches the old child,
     * attaches the new one, moves the inbound record from the old child to the new one, stores the
     * new value and fires SET. Passing null detaches the current child and leaves the field empty.
     */
    fun internal_dictionaryType(dictionaryTypeP: DictionaryType?, setOpposite: Boolean, fireEvents: Boolean) {
        if (_dictionaryType != dictionaryTypeP) {
            if (_dictionaryType != null) {
                (_dictionaryType as KMFContainerImpl).setEContainer(null, null, null)
            }
            if (dictionaryTypeP != null) {
                (dictionaryTypeP as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, ActionType.SET, Constants.ref_dictionaryType, null), Constants.ref_dictionaryType)
            }
            // Captured before _dictionaryType is overwritten, so the SET event can report the
            // replaced child.
            val kmf_previousVal = _dictionaryType
            if (dictionaryTypeP != null) {
                (dictionaryTypeP as KMFContainerImpl).addInboundReference(this, Constants.ref_dictionaryType)
            }
            if (_dictionaryType != null) {
                (_dictionaryType as KMFContainerImpl).removeInboundReference(this, Constants.ref_dictionaryType)
            }
            _dictionaryType = dictionaryTypeP
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.CONTAINMENT, Constants.ref_dictionaryType, dictionaryTypeP, kmf_previousVal, this, path()))
            }
        }
    }

    override fun withDictionaryType(ref: DictionaryType): TypeDefinition {
        // Goes through the dictionaryType setter, so the read-only check and the containment
        // handling apply.
        dictionaryType = ref;
        return this;
    }

    /**
     * Generic mutation entry point. It dispatches first on the attribute or reference name and
     * then on the action. Parents and referrers use it, for example when internal_name sends
     * RENEW_INDEX with a child's old key. Attribute names ignore mutationType and always set.
     */
    override fun reflexiveMutator(mutationType: ActionType, refName: String, value: Any?, setOpposite: Boolean, fireEvents: Boolean): Unit {
        when (refName) {
            Constants.att_name -> {
                // A value that is not a String is turned into a null name through the safe cast,
                // and no exception is raised.
                internal_name(value as? String, fireEvents)
            }
            Constants.att_version -> {
                internal_version(value as? String, fireEvents)
            }
            Constants.att_abstract -> {
                // Converted through toString(): "true" in any letter case gives true, while
                // anything else, including null (which becomes "null") or "yes", gives false.
                internal_abstract(value.toString().toBoolean(), fireEvents)
            }
            Constants.ref_deployUnits -> {
                when (mutationType) {
                    ActionType.ADD -> {
                        internal_addDeployUnits(value as org.dorbevio.DeployUnit, setOpposite, fireEvents)
                    }
                    ActionType.ADD_ALL -> {
                        internal_addAllDeployUnits(value as List<org.dorbevio.DeployUnit>, setOpposite, fireEvents)
                    }
                    ActionType.REMOVE -> {
                        internal_removeDeployUnits(value as org.dorbevio.DeployUnit, setOpposite, fireEvents)
                    }
                    ActionType.REMOVE_ALL -> {
                        internal_removeAllDeployUnits(setOpposite, fireEvents)
                    }
                    // The value is the child's old key. The entry found under it is re-inserted
                    // under the child's current key, so a deploy unit renamed from a to b moves
                    // from the key built with a to the key built with b. An unknown old key is
                    // ignored.
                    ActionType.RENEW_INDEX -> {
                        if (_deployUnits.size != 0 && _deployUnits.containsKey(value)) {
                            val obj = _deployUnits.get(value)!!
                            val objNewKey = obj.internalGetKey() ?: throw Exception("Key newed to null " + obj)
                            _deployUnits.remove(value)
                            _deployUnits.put(objNewKey, obj)
                        }
                    }
                    else -> {
                        throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
                    }
                }
            }
            Constants.ref_superTypes -> {
                when (mutationType) {
                    ActionType.ADD -> {
                        internal_addSuperTypes(value as TypeDefinition, setOpposite, fireEvents)
                    }
                    ActionType.ADD_ALL -> {
                        internal_addAllSuperTypes(value as List<TypeDefinition>, setOpposite, fireEvents)
                    }
                    ActionType.REMOVE -> {
                        internal_removeSuperTypes(value as TypeDefinition, setOpposite, fireEvents)
                    }
                    ActionType.REMOVE_ALL -> {
                        internal_removeAllSuperTypes(setOpposite, fireEvents)
                    }
                    // Same re-keying as for deployUnits, applied to a super type whose name or
                    // version changed.
                    ActionType.RENEW_INDEX -> {
                        if (_superTypes.size != 0 && _superTypes.containsKey(value)) {
                            val obj = _superTypes.get(value)!!
                            val objNewKey = obj.internalGetKey() ?: throw Exception("Key newed to null " + obj)
                            _superTypes.remove(value)
                            _superTypes.put(objNewKey, obj)
                        }
                    }
                    else -> {
                        throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
                    }
                }
            }
            // SET and ADD both assign the single child, and REMOVE clears it. RENEW_INDEX is
            // accepted and ignored, since there is no keyed map to update.
            Constants.ref_dictionaryType -> {
                when (mutationType) {
                    ActionType.SET -> {
                        internal_dictionaryType(value as? DictionaryType, setOpposite, fireEvents)
                    }
                    ActionType.REMOVE -> {
                        internal_dictionaryType(null, setOpposite, fireEvents)
                    }
                    ActionType.ADD -> {
                        internal_dictionaryType(value as? DictionaryType, setOpposite, fireEvents)
                    }
                    ActionType.RENEW_INDEX -> {
                    }
                    else -> {
                        throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
                    }
                }
            }
            Constants.ref_metaData -> {
                when (mutationType) {
                    ActionType.ADD -> {
                        internal_addMetaData(value as Value, setOpposite, fireEvents)
                    }
                    ActionType.ADD_ALL -> {
                        internal_addAllMetaData(value as List<Value>, setOpposite, fireEvents)
                    }
                    ActionType.REMOVE -> {
                        internal_removeMetaData(value as Value, setOpposite, fireEvents)
                    }
                    ActionType.REMOVE_ALL -> {
                        internal_removeAllMetaData(setOpposite, fireEvents)
                    }
                    // Re-files a contained metaData item under its new key after that item's key
                    // changed.
                    ActionType.RENEW_INDEX -> {
                        if (_metaData.size != 0 && _metaData.containsKey(value)) {
                            val obj = _metaData.get(value)!!
                            val objNewKey = obj.internalGetKey() ?: throw Exception("Key newed to null " + obj)
                            _metaData.remove(value)
                            _metaData.put(objNewKey, obj)
                        }
                    }
                    else -> {
                        throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
                    }
                }
            }
            else -> {
                // Any attribute or reference name not handled above throws, naming the action, the
                // reference and this element.
                throw Exception("Can not reflexively " + mutationType + " for " + refName + " on " + this)
            }
        }
    }

    // KEY
    override fun internalGetKey(): String? {
        if (key_cache != null) {
            return key_cache
        } else {
            key_cache = "name=" + KevURLEncoder.encode(name) + ",version=" + KevURLEncoder.encode(version)
            return key_cache
        }
    }

    // COLLECTIONS

    // deployUnits
    override fun findDeployUnitsByHashcodeNameVersion(hashcode: String, name: String, version: String): org.dorbevio.DeployUnit? {
        // Deploy unit keys have three parts. The query key is rebuilt in the same order and with
        // the same encoding as the stored keys, so it matches with an exact map lookup.
        return findDeployUnitsByID("hashcode=" + KevURLEncoder.encode(hashcode) + ",name=" + KevURLEncoder.encode(name) + ",version=" + KevURLEncoder.encode(version))
    }

    override fun findDeployUnitsByID(key: String): org.dorbevio.DeployUnit? {
        return _deployUnits[key]
    }

    // _superTypes
    override fun findSuperTypesByNameVersion(name: String, version: String): TypeDefinition? {
        // The parts are encoded as the stored key encodes them.
        return findSuperTypesByID("name=" + KevURLEncoder.encode(name) + ",version=" + KevURLEncoder.encode(version))
    }

    /**
     * Exact lookup by the full stored key. It returns null when absent, and no partial matching is
     * done.
     */
    override fun findSuperTypesByID(key: String): TypeDefinition? {
        return _superTypes[key]
    }

    // metaData
    override fun findMetaDataByID(key: String): Value? {
        // Exact lookup in the contained metaData map by the item's full key.
        return _metaData[key]
    }


    /**
     * Resolves an id within the named relation. The single dictionaryType matches only when its
     * own key equals idP exactly. An unknown relation name returns null.
     */
    override fun findByID(relationName: String, idP: String): KMFContainer? {
        when (relationName) {
            Constants.ref_deployUnits -> {
                return findDeployUnitsByID(idP)
            }
            Constants.ref_superTypes -> {
                return findSuperTypesByID(idP)
            }
            Constants.ref_dictionaryType -> {
                val objFound = dictionaryType
                if (objFound != null && objFound.internalGetKey() == idP) {
                    return objFound
                } else {
                    return null
                }
            }
            Constants.ref_metaData -> {
                return findMetaDataByID(idP)
            }
        }
        return null
    }

    /**
     * Visits contained references first (dictionaryType, then metaData) and then non-contained
     * ones (deployUnits, then superTypes). endVisitRef is called for each reference even when
     * beginVisitRef returned false and its children were skipped.
     */
    override fun visit(visitor: ModelVisitor, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean) {
        visitor.beginVisitElem(this)
        if (containedReference) {
            if (visitor.beginVisitRef(Constants.ref_dictionaryType, Constants.org_dorbevio_DictionaryType)) {
                internal_visit(visitor, dictionaryType, recursive, containedReference, nonContainedReference, Constants.ref_dictionaryType)
            }
            visitor.endVisitRef(Constants.ref_dictionaryType)
            if (visitor.beginVisitRef(Constants.ref_metaData, Constants.org_dorbevio_Value)) {
                // Iterates over the map's keys and reads each value separately. A key removed in
                // between yields null, which internal_visit accepts as a nullable element.
                for (key in _metaData.keys) {
                    internal_visit(visitor, _metaData[key], recursive, containedReference, nonContainedReference, Constants.ref_metaData)
                }
            }
            visitor.endVisitRef(Constants.ref_metaData)
        }
        if (nonContainedReference) {
            if (visitor.beginVisitRef(Constants.ref_deployUnits, Constants.org_dorbevio_DeployUnit)) {
                for (key in _deployUnits.keys) {
                    internal_visit(visitor, _deployUnits[key], recursive, containedReference, nonContainedReference, Constants.ref_deployUnits)
                }
            }
            visitor.endVisitRef(Constants.ref_deployUnits)
            if (visitor.beginVisitRef(Constants.ref_superTypes, Constants.org_dorbevio_TypeDefinition)) {
                for (key in _superTypes.keys) {
                    internal_visit(visitor, _superTypes[key], recursive, containedReference, nonContainedReference, Constants.ref_superTypes)
                }
            }
            visitor.endVisitRef(Constants.ref_superTypes)
        }
        visitor.endVisitElem(this)
    }

    override fun visitAttributes(visitor: ModelAttributeVisitor) {
        // Reports the attributes in the order name, abstract, version, passing this element as the
        // owner each time.
        visitor.visit(name, Constants.att_name, this)
        visitor.visit(abstract, Constants.att_abstract, this)
        visitor.visit(version, Constants.att_version, this)
    }

    override fun metaClassName(): String {
        // Returns the constant name of this element's meta-class, the same constant that visit
        // passes for superTypes.
        return Constants.org_dorbevio_TypeDefinition;
    }

    override fun isDeleted(): Boolean {
        // Kotlin requires an explicit override when more than one interface supplies a member.
        // Each override from here on selects KMFContainerImpl's version with
        // super<KMFContainerImpl>.
        return super<KMFContainerImpl>.isDeleted()
    }

    override fun eContainer(): KMFContainer? {
        return super<KMFContainerImpl>.eContainer()
    }

    override fun addInboundReference(referrer: KMFContainer, refName: String) {
        super<KMFContainerImpl>.addInboundReference(referrer, refName)
    }

    override fun removeInboundReference(referrer: KMFContainer, refName: String) {
        // Called on children and targets by the remove methods above to drop the record that
        // pointed back to this element.
        super<KMFContainerImpl>.removeInboundReference(referrer, refName)
    }

    override fun advertiseInboundRefs(action: ActionType, value: Any?) {
        // Used by delete() with REMOVE and by the name and version mutators with RENEW_INDEX and
        // the old key.
        super<KMFContainerImpl>.advertiseInboundRefs(action, value)
    }

    override fun setRecursiveReadOnly() {
        super<KMFContainerImpl>.setRecursiveReadOnly()
    }

    override fun setInternalReadOnly() {
        super<KMFContainerImpl>.setInternalReadOnly()
    }

    override fun setInternalRecursiveReadOnly() {
        super<KMFContainerImpl>.setInternalRecursiveReadOnly()
    }

    override fun getRefInParent(): String? {
        // Read by internal_name and internal_version before the key changes, to tell the parent
        // which of its references to re-index.
        return super<KMFContainerImpl>.getRefInParent()
    }

    override fun isReadOnly(): Boolean {
        // Checked by the public setters and most internal mutators above, which throw
        // READ_ONLY_EXCEPTION when it returns true.
        return super<KMFContainerImpl>.isReadOnly()
    }

    override fun isRecursiveReadOnly(): Boolean {
        return super<KMFContainerImpl>.isRecursiveReadOnly()
    }

    override fun setEContainer(container: KMFContainer?, unsetCmd: RemoveFromContainerCommand?, refNameInParent: String?) {
        // Called by the metaData and dictionaryType code to attach children, with an unset
        // command, or to detach them, with three nulls.
        super<KMFContainerImpl>.setEContainer(container, unsetCmd, refNameInParent)
    }

    override fun select(query: String): List<KMFContainer> {
        return super<KMFContainerImpl>.select(query)
    }

    override fun fireModelEvent(evt: ModelEvent) {
        // Receives every ModelEvent built in this class, including the paired SET and RENEW_INDEX
        // events sent on key changes.
        super<KMFContainerImpl>.fireModelEvent(evt)
    }

    override fun addModelElementListener(lst: ModelElementListener) {
        super<KMFContainerImpl>.addModelElementListener(lst)
    }

    override fun removeModelElementListener(lst: ModelElementListener) {
        super<KMFContainerImpl>.removeModelElementListener(lst)
    }

    override fun removeAllModelElementListeners() {
        super<KMFContainerImpl>.removeAllModelElementListeners()
    }

    override fun fireModelEventOnTree(evt: ModelEvent) {
        super<KMFContainerImpl>.fireModelEventOnTree(evt)
    }

    override fun addModelTreeListener(lst: ModelElementListener) {
        super<KMFContainerImpl>.addModelTreeListener(lst)
    }

    override fun removeModelTreeListener(lst: ModelElementListener) {
        super<KMFContainerImpl>.removeModelTreeListener(lst)
    }

    override fun removeAllModelTreeListeners() {
        super<KMFContainerImpl>.removeAllModelTreeListeners()
    }

    override fun internal_visit(visitor: ModelVisitor, internalElem: KMFContainer?, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean, refName: String) {
        super<KMFContainerImpl>.internal_visit(visitor, internalElem, recursive, containedReference, nonContainedReference, refName)
    }

    override fun isRoot(): Boolean {
        return super<KMFContainerImpl>.isRoot()
    }

    override fun path(): String {
        // Read by the mutators for the path carried in events. The key-changing ones read it
        // before clearing path_cache, so they can report the old path.
        return super<KMFContainerImpl>.path()
    }

    override fun modelEquals(similarObj: KMFContainer?): Boolean {
        return super<KMFContainerImpl>.modelEquals(similarObj)
    }

    override fun deepModelEquals(similarObj: KMFContainer?): Boolean {
        return super<KMFContainerImpl>.deepModelEquals(similarObj)
    }

    override fun findByPath(query: String): KMFContainer? {
        return super<KMFContainerImpl>.findByPath(query)
    }

    override fun createTraces(similarObj: KMFContainer?, isInter: Boolean, isMerge: Boolean, onlyReferences: Boolean, onlyAttributes: Boolean): List<ModelTrace> {
        return super<KMFContainerImpl>.createTraces(similarObj, isInter, isMerge, onlyReferences, onlyAttributes)
    }

    override fun toTraces(attributes: Boolean, references: Boolean): List<ModelTrace> {
        return super<KMFContainerImpl>.toTraces(attributes, references)
    }

    override fun visitNotContained(visitor: ModelVisitor) {
        super<KMFContainerImpl>.visitNotContained(visitor)
    }

    override fun visitContained(visitor: ModelVisitor) {
        super<KMFContainerImpl>.visitContained(visitor)
    }

    override fun visitReferences(visitor: ModelVisitor) {
        super<KMFContainerImpl>.visitReferences(visitor)
    }

    override fun deepVisitNotContained(visitor: ModelVisitor) {
        super<KMFContainerImpl>.deepVisitNotContained(visitor)
    }

    override fun deepVisitContained(visitor: ModelVisitor) {
        super<KMFContainerImpl>.deepVisitContained(visitor)
    }

    override fun deepVisitReferences(visitor: ModelVisitor) {
        super<KMFContainerImpl>.deepVisitReferences(visitor)
    }
}

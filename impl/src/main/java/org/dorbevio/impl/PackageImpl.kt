/*
 * A model element that has a name and owns three keyed child collections: child packages, type
 * definitions and deploy units. It keeps those collections consistent with the containment
 * bookkeeping inherited from KMFContainerImpl. Each collection is a ConcurrentHashMap from a
 * child's internalGetKey() to the child. The add, set and remove paths register or clear this
 * element as the child's container and inbound referrer, and fire ModelEvents. Renaming changes
 * this element's own key, so the name setter clears its caches, asks the parent to re-index it
 * through reflexiveMutator RENEW_INDEX, and notifies referrers. reflexiveMutator routes generic
 * mutations by reference name to the internal_ methods, and visit walks the three collections in a
 * fixed order.
 */
package org.dorbevio.impl

import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

import org.dorbevio.DeployUnit
import org.dorbevio.Package
import org.dorbevio.TypeDefinition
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

/**
 * Containment state lives in the overridden internal_ fields below. The three maps are the only
 * storage for children; the list properties are snapshots built from them.
 */
class PackageImpl : KMFContainerImpl,Package {
    override var internal_eContainer : KMFContainer? = null
    override var internal_containmentRefName : String? = null
    override var internal_unsetCmd : RemoveFromContainerCommand? = null
    override var internal_readOnlyElem : Boolean = false
    override var internal_recursive_readOnlyElem : Boolean = false
    /**
     * Maps each element that refers to this one to the reference names it uses. delete passes it
     * to advertiseInboundRefs and then empties it.
     */
    override var internal_inboundReferences : HashMap<KMFContainer,Set<String>> = HashMap ()
    /**
     * Set at the start of delete and never reset here, so it stays true after deletion finishes.
     */
    override var internal_deleteInProgress : Boolean = false
    override var internal_is_deleted : Boolean  = false
    override var is_root : Boolean = false

    /**
     * Both listener lists start null, so nothing is attached until listeners are registered
     * elsewhere.
     */
    override var internal_modelElementListeners : List<ModelElementListener>? = null
    override var internal_modelTreeListeners : List<ModelElementListener>? = null

    /**
     * Deletes all children first, then the inbound references, then detaches this element from its
     * parent, and only then marks it deleted.
     */
    public override fun delete()  {
        internal_deleteInProgress = true
        // packages, typeDefinitions and deployUnits each return a fresh list, so these loops are
        // not disturbed if a child's deletion removes it from the backing map.
        for(el in packages) {
            el.delete();
        }
        for(el in typeDefinitions) {
            el.delete();
        }
        for(el in deployUnits) {
            el.delete();
        }
        // Runs before the clear on the next line, while the table of referrers is still filled.
        advertiseInboundRefs(ActionType.REMOVE, this);
        internal_inboundReferences.clear ();
        // The command is only present when a container attached this element through
        // setEContainer, as this class does for its own children. A root or detached element skips
        // this step.
        if(internal_unsetCmd != null) {
            internal_unsetCmd!!.run ();
        }
        internal_is_deleted = true;
    }

    /**
     * Goes through the name setter, so the read-only check, events and re-indexing all apply to
     * the fluent form too.
     */
    override fun withName(p : String) : Package {
        name = p
        return this
    }

    /**
     * Nullable, and starts from Constants.STRING_DEFAULTVAL rather than null.
     */
    private var _name : String? = Constants.STRING_DEFAULTVAL
    override var name : String?
        get() = _name
        set(iP) {
            internal_name(iP, true)
        }
    /**
     * fireEvents defaults to true. reflexiveMutator passes its own flag, so generic mutations can
     * rename without events while the parent index is still renewed.
     */
    private fun internal_name(iP: String?, fireEvents: Boolean = true) {
        if(isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION);
        }
        // Setting the same value is a no-op: no events, no cache reset and no re-indexing.
        if (iP != name) {
            // Both values are captured before the caches are cleared, because the key is derived
            // from name. oldId is the key the parent's map still stores this element under.
            val oldPath = path(); val oldId = internalGetKey()
            // Clearing both caches makes later path() and internalGetKey() calls recompute from
            // the new name.
            path_cache = null
            key_cache = null
            val previousParent = eContainer()
            val previousRefNameInParent = getRefInParent()
            val kmf_previousVal = _name
            _name = iP
            if(fireEvents) {
                this.fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.ATTRIBUTE, Constants.att_name, name, kmf_previousVal, this, oldPath));
            }
            if(previousParent != null) {
                // Sends the old key so the parent can move its map entry to the new key; see the
                // RENEW_INDEX branch of reflexiveMutator. For example, if the parent stored this
                // element under the encoded form of "a" and the name becomes "b", the entry moves
                // to the encoded form of "b". The !! assumes any element with a parent also has a
                // reference name in it.
                previousParent.reflexiveMutator(ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false);
            }
            // Referrers get the old key as well, so they can find their stale entry.
            advertiseInboundRefs(ActionType.RENEW_INDEX, oldId);
            if(fireEvents) {
                // This event carries the new path as its value and the pre-rename path as its last
                // argument, unlike the SET event above, which carries the new and previous name.
                this.fireModelEvent(ModelEvent(ActionType.RENEW_INDEX, ElementAttributeType.ATTRIBUTE, Constants.att_name, path(), null, this, oldPath));
            }
            // Walks this element and its contained subtree, skipping non-contained references, so
            // cached values below this element are cleared after the rename.
            visit(cleanCacheVisitor,true,true,false);
        }
    }

    /**
     * Returns the live backing map keyed by child key, not a copy. Writes through it bypass events
     * and container bookkeeping.
     */
    fun get_typeDefinitions(): Map<String, TypeDefinition> {
        return _typeDefinitions
    }
    /**
     * ConcurrentHashMap accepts no null keys or values. Its iteration order is not insertion
     * order, so the list views below have no defined order.
     */
    private val _typeDefinitions: MutableMap<String, TypeDefinition> = ConcurrentHashMap()
    /**
     * Each read builds a new list from the map values, so callers can iterate it while the map
     * changes.
     */
    override var typeDefinitions : List<TypeDefinition>
        get() = _typeDefinitions.values.toList()
        set(typeDefinitionsP) {
            if(isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION);
            }
            if(typeDefinitionsP == null) {
                throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION);
            }
            internal_typeDefinitions(typeDefinitionsP, true, true)
        }
    /**
     * Replaces the whole collection. It snapshots the old map, detaches every current child
     * without events, then attaches each new element under its key. An element with a null key
     * throws in mid-loop, leaving the elements placed before it in the map. Unlike
     * doAddTypeDefinitions, this path does not reject an empty key, and if two elements share a
     * key the later one replaces the earlier one in the map.
     */
    fun internal_typeDefinitions(typeDefinitionsP: List<TypeDefinition>, setOpposite: Boolean, fireEvents: Boolean) {
        if(_typeDefinitions.values != typeDefinitionsP) {
            // Copied into a HashMap so the old value carried by the SET event is not emptied by
            // the clear on the next line.
            val kmf_previousVal = java.util.HashMap(_typeDefinitions)
            // Passing fireEvents=false means no REMOVE_ALL event, and
            // removeAllTypeDefinitionsCurrentlyProcessing stays untouched; only the single SET
            // event below reports the change.
            this.internal_removeAllTypeDefinitions(true, false)
            for(el in typeDefinitionsP) {
                val elKey = el.internalGetKey();
                if (elKey == null) {
                    throw Exception(Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION);
                }
                _typeDefinitions.put(elKey, el);
                (el as KMFContainerImpl).addInboundReference(this, Constants.ref_typeDefinitions);
                (el as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, ActionType.REMOVE, Constants.ref_typeDefinitions, el), Constants.ref_typeDefinitions);
            }
            if(fireEvents) {
                this.fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.CONTAINMENT, Constants.ref_typeDefinitions, typeDefinitionsP, kmf_previousVal, this, path()));
            }
        }
    }
    /**
     * Shared by the single and bulk add paths. It rejects a null or empty key by throwing. A
     * second element whose key is already present is silently skipped: it is not stored and its
     * container is not changed.
     */
    private fun doAddTypeDefinitions(typeDefinitionsP: TypeDefinition) {
        val key = typeDefinitionsP.internalGetKey()
        if (key == null || key == "") {
            throw Exception(Constants.EMPTY_KEY);
        }
        if(!_typeDefinitions.containsKey(key)) {
            _typeDefinitions.put(key, typeDefinitionsP);
            (typeDefinitionsP as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, ActionType.REMOVE, Constants.ref_typeDefinitions, typeDefinitionsP), Constants.ref_typeDefinitions);
            (typeDefinitionsP as KMFContainerImpl).addInboundReference(this, Constants.ref_typeDefinitions);
        }
    }
    override fun addTypeDefinitions(typeDefinitionsP : TypeDefinition) : Package {
        internal_addTypeDefinitions(typeDefinitionsP, true, true)
        return this
    }
    override fun addAllTypeDefinitions(typeDefinitionsP : List<TypeDefinition>) : Package {
        internal_addAllTypeDefinitions(typeDefinitionsP, true, true)
        return this
    }
    /**
     * Checks read-only first. The ADD event fires even when doAddTypeDefinitions skipped the
     * element as a duplicate key.
     */
    private fun internal_addTypeDefinitions(typeDefinitionsP : TypeDefinition, setOpposite: Boolean, fireEvents: Boolean) {
        if(isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION);
        }
        doAddTypeDefinitions(typeDefinitionsP);
        if(fireEvents) {
            this.fireModelEvent(ModelEvent(ActionType.ADD, ElementAttributeType.CONTAINMENT, Constants.ref_typeDefinitions, typeDefinitionsP, null, this, path()));
        }
    }
    /**
     * Adds elements one by one, so if one throws EMPTY_KEY, the elements before it stay added and
     * no event fires. On success a single ADD_ALL event carries the whole input list, including
     * any duplicates that were skipped.
     */
    private fun internal_addAllTypeDefinitions(typeDefinitionsP : List<TypeDefinition>, setOpposite: Boolean, fireEvents: Boolean) {
        if(isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION);
        }
        if(setOpposite) {
            for(el in typeDefinitionsP) {
                doAddTypeDefinitions(el);
            }
        } else {
            for(el in typeDefinitionsP) {
                doAddTypeDefinitions(el);
            }
        }
        if(fireEvents) {
            this.fireModelEvent(ModelEvent(ActionType.ADD_ALL, ElementAttributeType.CONTAINMENT, Constants.ref_typeDefinitions, typeDefinitionsP, null, this, path()));
        }
    }
    override fun removeTypeDefinitions(typeDefinitionsP : TypeDefinition) : Package {
        internal_removeTypeDefinitions(typeDefinitionsP, true, true)
        return this
    }
    /**
     * While true, internal_removeTypeDefinitions suppresses its per-element REMOVE events, so a
     * firing remove-all reports the change once. It is only set when fireEvents is true.
     */
    var removeAllTypeDefinitionsCurrentlyProcessing : Boolean = false
    override fun removeAllTypeDefinitions() : Package  {
        internal_removeAllTypeDefinitions(true, true)
        return this
    }
    /**
     * Matches by the passed element's key, not by identity. The stored entry for that key is
     * removed, but the container and inbound references are cleared on the passed element. An
     * element whose key is absent is ignored without an event.
     */
    private fun internal_removeTypeDefinitions(typeDefinitionsP : TypeDefinition, setOpposite: Boolean, fireEvents: Boolean) {
        if(isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION);
        }
        if(_typeDefinitions.size != 0 && _typeDefinitions.containsKey(typeDefinitionsP.internalGetKey())) {
            // Captured before detaching, because path() is built from the container chain that
            // setEContainer(null, null, null) clears.
            val previousPathToBeRemoved = typeDefinitionsP.path();
            _typeDefinitions.remove(typeDefinitionsP.internalGetKey());
            (typeDefinitionsP as KMFContainerImpl).removeInboundReference(this, Constants.ref_typeDefinitions)
            (typeDefinitionsP as KMFContainerImpl).setEContainer(null, null, null);
            if(!removeAllTypeDefinitionsCurrentlyProcessing && fireEvents) {
                this.fireModelEvent(ModelEvent(ActionType.REMOVE, ElementAttributeType.CONTAINMENT, Constants.ref_typeDefinitions, typeDefinitionsP, previousPathToBeRemoved, this, path()));
            }
        }
    }
    /**
     * Detaches every child from a snapshot, empties the map, then fires one REMOVE_ALL event
     * carrying that snapshot. With an empty collection it still fires REMOVE_ALL with an empty
     * list when fireEvents is true.
     */
    private fun internal_removeAllTypeDefinitions(setOpposite: Boolean, fireEvents: Boolean) {
        if(isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION);
        }
        if(fireEvents) {
            removeAllTypeDefinitionsCurrentlyProcessing = true;
        }
        // The property getter returns a copy, so the loop and the event keep the old elements
        // after the clear below.
        val temp_els = typeDefinitions;
        for(el in temp_els) {
            (el as KMFContainerImpl).removeInboundReference(this, Constants.ref_typeDefinitions)
            (el as KMFContainerImpl).setEContainer(null, null, null);
        }
        _typeDefinitions.clear();
        if(fireEvents) {
            this.fireModelEvent(ModelEvent(ActionType.REMOVE_ALL, ElementAttributeType.CONTAINMENT, Constants.ref_typeDefinitions, temp_els, null, this, path()));
            removeAllTypeDefinitionsCurrentlyProcessing = false;
        }
    }

    /**
     * Live map of deploy units keyed by each unit's internalGetKey(). As with get_typeDefinitions,
     * writes through it skip events and container bookkeeping.
     */
    fun get_deployUnits(): Map<String, DeployUnit> {
        return _deployUnits
    }
    private val _deployUnits: MutableMap<String, DeployUnit> = ConcurrentHashMap()
    override var deployUnits : List<DeployUnit>
        get() = _deployUnits.values.toList()
        set(deployUnitsP) {
            if(isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION);
            }
            if(deployUnitsP == null) {
                throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION);
            }
            internal_deployUnits(deployUnitsP, true, true)
        }
    /**
     * Whole-collection replacement for deploy units. Old units are detached silently, then each
     * new unit is attached, and one SET event carries the new list and a copy of the old map. A
     * null key throws partway through, and duplicate keys leave only the last unit in the map.
     */
    fun internal_deployUnits(deployUnitsP: List<DeployUnit>, setOpposite: Boolean, fireEvents: Boolean) {
        if(_deployUnits.values != deployUnitsP) {
            val kmf_previousVal = java.util.HashMap(_deployUnits)
            this.internal_removeAllDeployUnits(true, false)
            for(el in deployUnitsP) {
                val elKey = el.internalGetKey();
                if (elKey == null) {
                    throw Exception(Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION);
                }
                _deployUnits.put(elKey, el);
                (el as KMFContainerImpl).addInboundReference(this, Constants.ref_deployUnits);
                (el as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, ActionType.REMOVE, Constants.ref_deployUnits, el), Constants.ref_deployUnits);
            }
            if(fireEvents) {
                this.fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.CONTAINMENT, Constants.ref_deployUnits, deployUnitsP, kmf_previousVal, this, path()));
            }
        }
    }
    /**
     * The same guard as for type definitions: a null or empty key throws, and an already present
     * key is skipped without any change.
     */
    private fun doAddDeployUnits(deployUnitsP: DeployUnit) {
        val key = deployUnitsP.internalGetKey()
        if (key == null || key == "") {
            throw Exception(Constants.EMPTY_KEY);
        }
        if(!_deployUnits.containsKey(key)) {
            _deployUnits.put(key, deployUnitsP);
            (deployUnitsP as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, ActionType.REMOVE, Constants.ref_deployUnits, deployUnitsP), Constants.ref_deployUnits);
            (deployUnitsP as KMFContainerImpl).addInboundReference(this, Constants.ref_deployUnits);
        }
    }
    override fun addDeployUnits(deployUnitsP : DeployUnit) : Package {
        internal_addDeployUnits(deployUnitsP, true, true)
        return this
    }
    override fun addAllDeployUnits(deployUnitsP : List<DeployUnit>) : Package {
        internal_addAllDeployUnits(deployUnitsP, true, true)
        return this
    }
    /**
     * Fires ADD after doAddDeployUnits whether or not the unit was actually stored.
     */
    private fun internal_addDeployUnits(deployUnitsP : DeployUnit, setOpposite: Boolean, fireEvents: Boolean) {
        if(isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION);
        }
        doAddDeployUnits(deployUnitsP);
        if(fireEvents) {
            this.fireModelEvent(ModelEvent(ActionType.ADD, ElementAttributeType.CONTAINMENT, Constants.ref_deployUnits, deployUnitsP, null, this, path()));
        }
    }
    /**
     * Both branches add identically, and one ADD_ALL event covers the whole list.
     */
    private fun internal_addAllDeployUnits(deployUnitsP : List<DeployUnit>, setOpposite: Boolean, fireEvents: Boolean) {
        if(isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION);
        }
        if(setOpposite) {
            for(el in deployUnitsP) {
                doAddDeployUnits(el);
            }
        } else {
            for(el in deployUnitsP) {
                doAddDeployUnits(el);
            }
        }
        if(fireEvents) {
            this.fireModelEvent(ModelEvent(ActionType.ADD_ALL, ElementAttributeType.CONTAINMENT, Constants.ref_deployUnits, deployUnitsP, null, this, path()));
        }
    }
    override fun removeDeployUnits(deployUnitsP : DeployUnit) : Package {
        internal_removeDeployUnits(deployUnitsP, true, true)
        return this
    }
    /**
     * Suppresses per-unit REMOVE events during a firing removeAllDeployUnits, so REMOVE_ALL is the
     * only notice.
     */
    var removeAllDeployUnitsCurrentlyProcessing : Boolean = false
    override fun removeAllDeployUnits() : Package  {
        internal_removeAllDeployUnits(true, true)
        return this
    }
    /**
     * Removal is keyed: an element whose key is missing is a silent no-op, and the path for the
     * event is read before the unit is detached.
     */
    private fun internal_removeDeployUnits(deployUnitsP : DeployUnit, setOpposite: Boolean, fireEvents: Boolean) {
        if(isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION);
        }
        if(_deployUnits.size != 0 && _deployUnits.containsKey(deployUnitsP.internalGetKey())) {
            val previousPathToBeRemoved = deployUnitsP.path();
            _deployUnits.remove(deployUnitsP.internalGetKey());
            (deployUnitsP as KMFContainerImpl).removeInboundReference(this, Constants.ref_deployUnits)
            (deployUnitsP as KMFContainerImpl).setEContainer(null, null, null);
            if(!removeAllDeployUnitsCurrentlyProcessing && fireEvents) {
                this.fireModelEvent(ModelEvent(ActionType.REMOVE, ElementAttributeType.CONTAINMENT, Constants.ref_deployUnits, deployUnitsP, previousPathToBeRemoved, this, path()));
            }
        }
    }
    /**
     * The order is snapshot, detach each unit, clear, then event. The event uses the snapshot
     * because deployUnits is empty after the clear.
     */
    private fun internal_removeAllDeployUnits(setOpposite: Boolean, fireEvents: Boolean) {
        if(isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION);
        }
        if(fireEvents) {
            removeAllDeployUnitsCurrentlyProcessing = true;
        }
        val temp_els = deployUnits;
        for(el in temp_els) {
            (el as KMFContainerImpl).removeInboundReference(this, Constants.ref_deployUnits)
            (el as KMFContainerImpl).setEContainer(null, null, null);
        }
        _deployUnits.clear();
        if(fireEvents) {
            this.fireModelEvent(ModelEvent(ActionType.REMOVE_ALL, ElementAttributeType.CONTAINMENT, Constants.ref_deployUnits, temp_els, null, this, path()));
            removeAllDeployUnitsCurrentlyProcessing = false;
        }
    }

    /**
     * Live map of nested packages keyed by each child's internalGetKey(). For a PackageImpl child
     * that key is its encoded name.
     */
    fun get_packages(): Map<String, Package> {
        return _packages
    }
    private val _packages: MutableMap<String, Package> = ConcurrentHashMap()
    override var packages : List<Package>
        get() = _packages.values.toList()
        set(packagesP) {
            if(isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION);
            }
            if(packagesP == null) {
                throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION);
            }
            internal_packages(packagesP, true, true)
        }
    /**
     * Whole-collection replacement for child packages, following the same order as for the other
     * two collections: copy the old map, detach silently, attach each new package, then send one
     * SET event.
     */
    fun internal_packages(packagesP: List<Package>, setOpposite: Boolean, fireEvents: Boolean) {
        if(_packages.values != packagesP) {
            val kmf_previousVal = java.util.HashMap(_packages)
            this.internal_removeAllPackages(true, false)
            for(el in packagesP) {
                val elKey = el.internalGetKey();
                if (elKey == null) {
                    throw Exception(Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION);
                }
                _packages.put(elKey, el);
                (el as KMFContainerImpl).addInboundReference(this, Constants.ref_packages);
                (el as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, ActionType.REMOVE, Constants.ref_packages, el), Constants.ref_packages);
            }
            if(fireEvents) {
                this.fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.CONTAINMENT, Constants.ref_packages, packagesP, kmf_previousVal, this, path()));
            }
        }
    }
    /**
     * A child package with a null or empty name key is rejected. A second package with the same
     * key is ignored.
     */
    private fun doAddPackages(packagesP: Package) {
        val key = packagesP.internalGetKey()
        if (key == null || key == "") {
            throw Exception(Constants.EMPTY_KEY);
        }
        if(!_packages.containsKey(key)) {
            _packages.put(key, packagesP);
            (packagesP as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, ActionType.REMOVE, Constants.ref_packages, packagesP), Constants.ref_packages);
            (packagesP as KMFContainerImpl).addInboundReference(this, Constants.ref_packages);
        }
    }
    override fun addPackages(packagesP : Package) : Package {
        internal_addPackages(packagesP, true, true)
        return this
    }
    override fun addAllPackages(packagesP : List<Package>) : Package {
        internal_addAllPackages(packagesP, true, true)
        return this
    }
    /**
     * The ADD event fires even when doAddPackages skipped a duplicate key.
     */
    private fun internal_addPackages(packagesP : Package, setOpposite: Boolean, fireEvents: Boolean) {
        if(isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION);
        }
        doAddPackages(packagesP);
        if(fireEvents) {
            this.fireModelEvent(ModelEvent(ActionType.ADD, ElementAttributeType.CONTAINMENT, Constants.ref_packages, packagesP, null, this, path()));
        }
    }
    /**
     * A child that throws EMPTY_KEY stops the loop with the earlier children already attached and
     * no ADD_ALL event sent.
     */
    private fun internal_addAllPackages(packagesP : List<Package>, setOpposite: Boolean, fireEvents: Boolean) {
        if(isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION);
        }
        if(setOpposite) {
            for(el in packagesP) {
                doAddPackages(el);
            }
        } else {
            for(el in packagesP) {
                doAddPackages(el);
            }
        }
        if(fireEvents) {
            this.fireModelEvent(ModelEvent(ActionType.ADD_ALL, ElementAttributeType.CONTAINMENT, Constants.ref_packages, packagesP, null, this, path()));
        }
    }
    override fun removePackages(packagesP : Package) : Package {
        internal_removePackages(packagesP, true, true)
        return this
    }
    /**
     * Suppresses per-child REMOVE events while a firing removeAllPackages runs.
     */
    var removeAllPackagesCurrentlyProcessing : Boolean = false
    override fun removeAllPackages() : Package  {
        internal_removeAllPackages(true, true)
        return this
    }
    /**
     * Looks up the stored entry by the passed package's key. The passed package is the one
     * detached, and the event carries its path from before removal.
     */
    private fun internal_removePackages(packagesP : Package, setOpposite: Boolean, fireEvents: Boolean) {
        if(isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION);
        }
        if(_packages.size != 0 && _packages.containsKey(packagesP.internalGetKey())) {
            val previousPathToBeRemoved = packagesP.path();
            _packages.remove(packagesP.internalGetKey());
            (packagesP as KMFContainerImpl).removeInboundReference(this, Constants.ref_packages)
            (packagesP as KMFContainerImpl).setEContainer(null, null, null);
            if(!removeAllPackagesCurrentlyProcessing && fireEvents) {
                this.fireModelEvent(ModelEvent(ActionType.REMOVE, ElementAttributeType.CONTAINMENT, Constants.ref_packages, packagesP, previousPathToBeRemoved, this, path()));
            }
        }
    }
    /**
     * Detaches each child package, clears the map and reports one REMOVE_ALL with the old
     * children. delete reaches children through delete() rather than through this method.
     */
    private fun internal_removeAllPackages(setOpposite: Boolean, fireEvents: Boolean) {
        if(isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION);
        }
        if(fireEvents) {
            removeAllPackagesCurrentlyProcessing = true;
        }
        val temp_els = packages;
        for(el in temp_els) {
            (el as KMFContainerImpl).removeInboundReference(this, Constants.ref_packages)
            (el as KMFContainerImpl).setEContainer(null, null, null);
        }
        _packages.clear();
        if(fireEvents) {
            this.fireModelEvent(ModelEvent(ActionType.REMOVE_ALL, ElementAttributeType.CONTAINMENT, Constants.ref_packages, temp_els, null, this, path()));
            removeAllPackagesCurrentlyProcessing = false;
        }
    }

    /**
     * Generic entry point used by commands and by children re-indexing themselves. refName chooses
     * the collection and mutationType chooses the operation. The name attribute ignores
     * mutationType, and a value that is not a String becomes a null name through the safe cast. An
     * unknown reference name or mutation type throws.
     */
    override fun reflexiveMutator(mutationType: ActionType, refName: String, value: Any?, setOpposite: Boolean, fireEvents: Boolean) {
        if(refName == Constants.att_name) {
            internal_name(value as? String, fireEvents);
        } else if(refName == Constants.ref_packages) {
            if(mutationType == ActionType.ADD) {
                internal_addPackages(value as Package, setOpposite, fireEvents);
            } else if(mutationType == ActionType.ADD_ALL) {
                internal_addAllPackages(value as List<Package>, setOpposite, fireEvents);
            } else if(mutationType == ActionType.REMOVE) {
                internal_removePackages(value as Package, setOpposite, fireEvents);
            } else if(mutationType == ActionType.REMOVE_ALL) {
                internal_removeAllPackages(setOpposite, fireEvents);
            } else if(mutationType == ActionType.RENEW_INDEX) {
                // value is the old key; re-register the element under its current key
                if (_packages.size != 0 && _packages.containsKey(value)) {
                    // The !! is safe because the key was just found in the map.
                    val obj = _packages.get(value)!!;
                    val objNewKey = obj.internalGetKey();
                    // A child whose key became null cannot be re-stored, so this throws and leaves
                    // the old entry in place.
                    if (objNewKey == null) {
                        throw Exception("Key newed to null " + obj);
                    }
                    // Remove then put: if the new key equals the old one, the map ends unchanged.
                    // If another child already holds the new key, the put replaces it.
                    _packages.remove(value);
                    _packages.put(objNewKey, obj);
                }
            } else {
                throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType);
            }
        } else if(refName == Constants.ref_typeDefinitions) {
            if(mutationType == ActionType.ADD) {
                internal_addTypeDefinitions(value as TypeDefinition, setOpposite, fireEvents);
            } else if(mutationType == ActionType.ADD_ALL) {
                internal_addAllTypeDefinitions(value as List<TypeDefinition>, setOpposite, fireEvents);
            } else if(mutationType == ActionType.REMOVE) {
                internal_removeTypeDefinitions(value as TypeDefinition, setOpposite, fireEvents);
            } else if(mutationType == ActionType.REMOVE_ALL) {
                internal_removeAllTypeDefinitions(setOpposite, fireEvents);
            } else if(mutationType == ActionType.RENEW_INDEX) {
                // value is the old key; re-register the element under its current key
                if (_typeDefinitions.size != 0 && _typeDefinitions.containsKey(value)) {
                    // The same re-keying as for packages, for a type definition whose key parts
                    // changed.
                    val obj = _typeDefinitions.get(value)!!;
                    val objNewKey = obj.internalGetKey();
                    if (objNewKey == null) {
                        throw Exception("Key newed to null " + obj);
                    }
                    _typeDefinitions.remove(value);
                    _typeDefinitions.put(objNewKey, obj);
                }
            } else {
                throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType);
            }
        } else if(refName == Constants.ref_deployUnits) {
            if(mutationType == ActionType.ADD) {
                internal_addDeployUnits(value as DeployUnit, setOpposite, fireEvents);
            } else if(mutationType == ActionType.ADD_ALL) {
                internal_addAllDeployUnits(value as List<DeployUnit>, setOpposite, fireEvents);
            } else if(mutationType == ActionType.REMOVE) {
                internal_removeDeployUnits(value as DeployUnit, setOpposite, fireEvents);
            } else if(mutationType == ActionType.REMOVE_ALL) {
                internal_removeAllDeployUnits(setOpposite, fireEvents);
            } else if(mutationType == ActionType.RENEW_INDEX) {
                // value is the old key; re-register the element under its current key
                if (_deployUnits.size != 0 && _deployUnits.containsKey(value)) {
                    // The same re-keying for a deploy unit whose key parts changed.
                    val obj = _deployUnits.get(value)!!;
                    val objNewKey = obj.internalGetKey();
                    if (objNewKey == null) {
                        throw Exception("Key newed to null " + obj);
                    }
                    _deployUnits.remove(value);
                    _deployUnits.put(objNewKey, obj);
                }
            } else {
                throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType);
            }
        } else {
            throw Exception("Can not reflexively " + mutationType + " for " + refName + " on " + this);
        }
    }

    /**
     * Cleared by internal_name when the name changes, so path() is rebuilt afterwards.
     */
    override var path_cache : String? = null

    override var key_cache : String? = null

    /**
     * The key is the URL-encoded name, computed once and cached. internal_name must clear
     * key_cache before the parent is asked to re-index, or the parent would re-store this element
     * under the stale key.
     */
    public override fun internalGetKey() : String? {
        if (key_cache != null) {
            return key_cache;
        }
        key_cache = KevURLEncoder.encode(name).toString();
        return key_cache;
    }

    /**
     * A direct map lookup, so the key must be given already encoded, in the form internalGetKey()
     * returns.
     */
    override fun findPackagesByID(key : String) : Package?  {
        return _packages.get(key)
    }
    override fun findTypeDefinitionsByNameVersion(name : String, version : String) : TypeDefinition?  {
        // Builds the composite key as the element builds it, for example name "foo" and version
        // "1.0" give "name=foo,version=1.0".
        return findTypeDefinitionsByID("name=" + KevURLEncoder.encode(name) + ",version=" + KevURLEncoder.encode(version))
    }
    override fun findTypeDefinitionsByID(key : String) : TypeDefinition?  {
        return _typeDefinitions.get(key)
    }
    /**
     * The field order hashcode, name, version must match the deploy unit's own key. For example,
     * with values that encoding leaves unchanged, hashcode "h1", name "foo" and version "1.0" give
     * "hashcode=h1,name=foo,version=1.0".
     */
    override fun findDeployUnitsByHashcodeNameVersion(hashcode : String, name : String, version : String) : DeployUnit?  {
        return findDeployUnitsByID("hashcode=" + KevURLEncoder.encode(hashcode) + ",name=" + KevURLEncoder.encode(name) + ",version=" + KevURLEncoder.encode(version))
    }
    override fun findDeployUnitsByID(key : String) : DeployUnit?  {
        return _deployUnits.get(key)
    }

    /**
     * An unknown relation name returns null here, whereas reflexiveMutator throws for one.
     */
    override fun findByID(relationName : String, idP : String) : KMFContainer? {
        if (relationName == Constants.ref_packages) {
            return findPackagesByID(idP)
        }
        if (relationName == Constants.ref_typeDefinitions) {
            return findTypeDefinitionsByID(idP)
        }
        if (relationName == Constants.ref_deployUnits) {
            return findDeployUnitsByID(idP)
        }
        return null
    }

    /**
     * Visits the collections in a fixed order: packages, then type definitions, then deploy units.
     * endVisitRef is called for each collection even when beginVisitRef returned false and its
     * children were skipped. When containedReference is false, only beginVisitElem and
     * endVisitElem run.
     */
    public override fun visit(visitor: ModelVisitor, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean) {
        visitor.beginVisitElem(this);
        if (containedReference) {
            if (visitor.beginVisitRef(Constants.ref_packages, Constants.org_dorbevio_Package)) {
                // Iterates the live key set and looks up each key again. A ConcurrentHashMap key
                // iterator does not throw if the map changes during the walk.
                for (KMFLoopEntryKey in _packages.keys) {
                    internal_visit(visitor, _packages.get(KMFLoopEntryKey), recursive, containedReference, nonContainedReference, Constants.ref_packages);
                }
            }
            visitor.endVisitRef(Constants.ref_packages);
            if (visitor.beginVisitRef(Constants.ref_typeDefinitions, Constants.org_dorbevio_TypeDefinition)) {
                for (KMFLoopEntryKey in _typeDefinitions.keys) {
                    internal_visit(visitor, _typeDefinitions.get(KMFLoopEntryKey), recursive, containedReference, nonContainedReference, Constants.ref_typeDefinitions);
                }
            }
            visitor.endVisitRef(Constants.ref_typeDefinitions);
            if (visitor.beginVisitRef(Constants.ref_deployUnits, Constants.org_dorbevio_DeployUnit)) {
                for (KMFLoopEntryKey in _deployUnits.keys) {
                    internal_visit(visitor, _deployUnits.get(KMFLoopEntryKey), recursive, containedReference, nonContainedReference, Constants.ref_deployUnits);
                }
            }
            visitor.endVisitRef(Constants.ref_deployUnits);
        }
        visitor.endVisitElem(this);
    }

    /**
     * The name is the only attribute this element reports.
     */
    public override fun visitAttributes(visitor: ModelAttributeVisitor) {
        visitor.visit(name, Constants.att_name, this);
    }

    /**
     * Returns the same constant that visit passes as the type for the packages reference.
     */
    public override fun metaClassName() : String {
        return Constants.org_dorbevio_Package;
    }
}

/*
 * Implements one model element that holds three attributes (name, version, abstract), two
 * non-contained reference sets (superTypes, deployUnits), one contained set (metaData) and one
 * contained single reference (dictionaryType). Each public setter, add or remove call goes through
 * a private internal_* method that checks read-only, updates a key-indexed map, records or drops
 * this element as an inbound referrer on the target, sets or clears the container link for
 * contained children, and fires a ModelEvent when asked. Changing name or version changes the
 * element's key, so both caches are reset and the parent and all referrers are told to re-index
 * under the old key. reflexiveMutator routes generic (action, reference name, value) requests into
 * the same internal methods, and visit walks contained references before non-contained ones.
 */
package org.dorbevio.impl

import java.util.HashMap

import org.dorbevio.DeployUnit
import org.dorbevio.NodeType
import org.dorbevio.TypeDefinition
import org.dorbevio.Value
import org.dorbevio.container.KMFContainerImpl
import org.dorbevio.container.RemoveFromContainerCommand
import org.dorbevio.modeling.api.KMFContainer
import org.dorbevio.modeling.api.events.ModelElementListener
import org.dorbevio.modeling.api.events.ModelEvent
import org.dorbevio.modeling.api.trace.ModelTrace
import org.dorbevio.modeling.api.util.ActionType
import org.dorbevio.modeling.api.util.ModelAttributeVisitor
import org.dorbevio.modeling.api.util.ModelVisitor

/**
 * KMFContainerImpl is listed without a constructor call, so it is an interface whose default
 * methods do the shared container work. The no-argument constructor leaves every set empty,
 * dictionaryType null and name, version and abstract at their Constants defaults.
 */
class NodeTypeImpl() : KMFContainerImpl, NodeType {
	/**
	 * These overridden properties give the KMFContainerImpl default methods their storage; this
	 * class reads and writes several of them directly, as delete and internal_name do.
	 */
	override var internal_eContainer : KMFContainer? = null
	override var internal_containmentRefName : String? = null
	override var internal_unsetCmd : RemoveFromContainerCommand? = null
	override var internal_readOnlyElem : Boolean = false
	override var internal_recursive_readOnlyElem : Boolean = false
	/**
	 * Maps each element that points at this one to the reference names it uses. delete reads it
	 * through advertiseInboundRefs and then empties it.
	 */
	override var internal_inboundReferences : HashMap<KMFContainer, Set<String>> = HashMap<KMFContainer, Set<String>>()
	/**
	 * Set at the very start of delete and not cleared by this class.
	 */
	override var internal_deleteInProgress : Boolean = false
	/**
	 * Becomes true only as the last step of delete, after the element has left its container.
	 */
	override var internal_is_deleted : Boolean = false 
	override var is_root : Boolean = false
	override var internal_modelElementListeners : List<ModelElementListener>? = null
	override var internal_modelTreeListeners : List<ModelElementListener>? = null
	/**
	 * path_cache and key_cache are both reset in internal_name and internal_version, because both
	 * attributes make up the key.
	 */
	override var path_cache : String? = null
	/**
	 * Filled lazily by internalGetKey; null means the key must be rebuilt from the current name
	 * and version.
	 */
	override var key_cache : String? = null

	/**
	 * Teardown order: non-contained references are dropped first, then the contained dictionary
	 * type and each metaData child are deleted. Only then are referrers told to forget
	 * this element, and last the element leaves its own container through internal_unsetCmd.
	 */
	override fun delete() {
		// delete cannot complete on a read-only element: removeAllDeployUnits runs the read-only
		// check next and throws, so this flag is the only state changed before the throw.
		internal_deleteInProgress = true
		// Both removeAll calls pass fireEvents as true, so listeners get a REMOVE_ALL event for
		// deployUnits and then for superTypes before any contained child is deleted.
		removeAllDeployUnits()
		removeAllSuperTypes()
		if (dictionaryType != null) {
			(dictionaryType as KMFContainerImpl).removeInboundReference(this, org.dorbevio.util.Constants.ref_dictionaryType)
			dictionaryType!!.delete()
			// Assigning null goes through the setter and internal_dictionaryType, which clears the
			// child's container link, calls removeInboundReference a second time and fires a SET
			// containment event whose previous value is the deleted child.
			dictionaryType = null
		}
		// metaData returns a copied list, so removals from _metaData while the children are
		// deleted do not affect this loop.
		for (el : Value in metaData) {
			// Each child received a RemoveFromContainerCommand naming this element, REMOVE and
			// ref_metaData when it was added, so its own delete has a handle back to this map.
			el.delete();
		}
		// Referrers are told with REMOVE and this element as value, so they can drop it from their
		// own references before this element's inbound record is emptied.
		advertiseInboundRefs(org.dorbevio.modeling.api.util.ActionType.REMOVE, this)
		// Cleared only after the advertisement, which needs the referrer list.
		internal_inboundReferences.clear()
		// The command is null when no container set one, as for a root, and then this step is
		// skipped.
		internal_unsetCmd?.run()
		internal_is_deleted = true
	}

	/**
	 * Goes through the name setter, so the read-only check, events and re-indexing all apply;
	 * returns this for chained calls.
	 */
	override fun withName(p : String): org.dorbevio.NodeType {
		name = p
		return this
	}

	/**
	 * Starts at the Constants default rather than null, and is part of the key.
	 */
	private var _name : String? = org.dorbevio.util.Constants.STRING_DEFAULTVAL
	override var name: String?
	get() {
		return _name
	}
	set(iP : String?) {
		internal_name(iP, true);
	}
	/**
	 * Order matters: the old path and key are read before the caches are reset, because afterwards
	 * internalGetKey rebuilds the key from the new value. Example: with name a and version 1 the
	 * parent stores this element under name=encode(a),version=encode(1); after setting name to b,
	 * the parent is asked to move that old key to name=encode(b),version=encode(1).
	 */
	private fun internal_name(iP : String?, fireEvents : Boolean = true) {
		if(isReadOnly()){
			throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
		}
		// Compares through the getter with Kotlin !=, which is null-safe equals; an equal value
		// changes nothing and fires no event.
		if (iP != name) {
			val oldPath = path();
			val oldId = internalGetKey()
			//SELF PATH, PREVIOUS PATH CHANGED (IMPACT ITS KEY)
			path_cache = null
			key_cache = null
			val previousParent = eContainer()
			// Read while the element is still linked, because a non-null parent always comes with
			// a reference name here; the !! below relies on that.
			val previousRefNameInParent = getRefInParent()
			val kmf_previousVal = _name
			_name = iP
			if(fireEvents) {
				// The SET event goes out after the field is updated but before the parent
				// re-indexes, so a listener that looks the element up by its new key in the parent
				// finds nothing yet.
				this.fireModelEvent(ModelEvent(org.dorbevio.modeling.api.util.ActionType.SET, org.dorbevio.modeling.api.util.ElementAttributeType.ATTRIBUTE, org.dorbevio.util.Constants.att_name, name, kmf_previousVal, this, oldPath))
			}
			//PREVIOUS PATH CHANGED (IMPACT ITS KEY)
			if (previousParent != null){
				// RENEW_INDEX with the old key as value is what this class's own reflexiveMutator
				// uses to move a map entry from the old key to the element's current key.
				previousParent.reflexiveMutator(org.dorbevio.modeling.api.util.ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false)
			}
			// Referrers such as a holder of superTypes keep this element in key-indexed maps too
			// and need the old key to find it.
			advertiseInboundRefs(org.dorbevio.modeling.api.util.ActionType.RENEW_INDEX, oldId);
			if(fireEvents) {
				// The second event carries the new path as its value and the old path as the
				// event's path, so listeners can map one to the other.
				this.fireModelEvent(ModelEvent(org.dorbevio.modeling.api.util.ActionType.RENEW_INDEX, org.dorbevio.modeling.api.util.ElementAttributeType.ATTRIBUTE, org.dorbevio.util.Constants.att_name, path(), null, this, oldPath))
			}
			// Walks this element and, recursively, its contained references (dictionaryType and
			// metaData) with cleanCacheVisitor; non-contained references are not visited.
			visit(org.dorbevio.container.cleanCacheVisitor, true, true, false)
		}
	}
	/**
	 * Same as withName, for the second part of the key.
	 */
	override fun withVersion(p : String): org.dorbevio.NodeType {
		version = p
		return this
	}

	/**
	 * Starts at the Constants default and is the second part of the key.
	 */
	private var _version : String? = org.dorbevio.util.Constants.STRING_DEFAULTVAL
	override var version: String?
	get() {
		return _version
	}
	set(iP : String?) {
		internal_version(iP, true);
	}
	/**
	 * Follows internal_name step for step; see that method for why the old path and key are read
	 * before the caches are reset and why the parent and referrers re-index.
	 */
	private fun internal_version(iP : String?, fireEvents : Boolean = true) {
		if(isReadOnly()){
			throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
		}
		if (iP != version) {
			val oldPath = path();
			val oldId = internalGetKey()
			//SELF PATH, PREVIOUS PATH CHANGED (IMPACT ITS KEY)
			path_cache = null
			key_cache = null
			val previousParent = eContainer()
			val previousRefNameInParent = getRefInParent()
			val kmf_previousVal = _version
			_version = iP
			if(fireEvents) {
				this.fireModelEvent(ModelEvent(org.dorbevio.modeling.api.util.ActionType.SET, org.dorbevio.modeling.api.util.ElementAttributeType.ATTRIBUTE, org.dorbevio.util.Constants.att_version, version, kmf_previousVal, this, oldPath))
			}
			//PREVIOUS PATH CHANGED (IMPACT ITS KEY)
			if (previousParent != null){
				previousParent.reflexiveMutator(org.dorbevio.modeling.api.util.ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false)
			}
			advertiseInboundRefs(org.dorbevio.modeling.api.util.ActionType.RENEW_INDEX, oldId);
			if(fireEvents) {
				this.fireModelEvent(ModelEvent(org.dorbevio.modeling.api.util.ActionType.RENEW_INDEX, org.dorbevio.modeling.api.util.ElementAttributeType.ATTRIBUTE, org.dorbevio.util.Constants.att_version, path(), null, this, oldPath))
			}
			visit(org.dorbevio.container.cleanCacheVisitor, true, true, false)
		}
	}
	override fun withAbstract(p : Boolean): org.dorbevio.NodeType {
		abstract = p
		return this
	}

	/**
	 * Nullable Boolean starting at the Constants default; it is not part of internalGetKey.
	 */
	private var _abstract : Boolean? = org.dorbevio.util.Constants.BOOLEAN_DEFAULTVAL
	override var abstract: Boolean?
	get() {
		return _abstract
	}
	set(iP : Boolean?) {
		internal_abstract(iP, true);
	}
	/**
	 * Because abstract does not feed the key, this skips the cache reset and re-indexing that name
	 * and version need and fires only the SET event.
	 */
	private fun internal_abstract(iP : Boolean?, fireEvents : Boolean = true) {
		if(isReadOnly()){
			throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
		}
		if (iP != abstract) {
			val oldPath = path();
			val kmf_previousVal = _abstract
			_abstract = iP
			if(fireEvents) {
				this.fireModelEvent(ModelEvent(org.dorbevio.modeling.api.util.ActionType.SET, org.dorbevio.modeling.api.util.ElementAttributeType.ATTRIBUTE, org.dorbevio.util.Constants.att_abstract, abstract, kmf_previousVal, this, oldPath))
			}
		}
	}
	/**
	 * Keyed by each element's internalGetKey(). ConcurrentHashMap keeps no order, so
	 * superTypes is not in insertion order, and it accepts neither null keys nor null values.
	 * The getter returns a copy.
	 */
	val _superTypes : MutableMap<String, TypeDefinition> = java.util.concurrent.ConcurrentHashMap<String, TypeDefinition>()
	/**
	 * The getter copies the map values into a new list on each call, so callers can iterate it
	 * while the map changes.
	 */
	override var superTypes: List<TypeDefinition>
	get() {
		return _superTypes.values.toList()
	}
	set(superTypesP : List<TypeDefinition>) {
		if(isReadOnly()){
			throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
		}
		if(superTypesP == null){
			throw IllegalArgumentException(org.dorbevio.util.Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
		}
		internal_superTypes(superTypesP, true, true)
	}
	/**
	 * Replaces the whole set: a HashMap copy of the old entries is taken for the event, the old
	 * entries are removed without an event, then each new element is indexed by its key and told
	 * about this referrer. A null key throws midway, after the old entries are already gone and
	 * earlier new ones already added. If two elements share a key, the later one stays in the map.
	 */
	fun internal_superTypes(superTypesP : List<TypeDefinition>,setOpposite : Boolean,fireEvents : Boolean){
		if (_superTypes.values != superTypesP) {
			val kmf_previousVal : Map<String, TypeDefinition> = java.util.HashMap(_superTypes)
			this.internal_removeAllSuperTypes(true, false)
			for(el : TypeDefinition in superTypesP){
				val elKey = el.internalGetKey()
				if(elKey == null){
					throw Exception(org.dorbevio.util.Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
				}
				_superTypes.put(elKey, el)
				(el as KMFContainerImpl).addInboundReference(this, org.dorbevio.util.Constants.ref_superTypes)
			}
			if(fireEvents) {
				this.fireModelEvent(ModelEvent(org.dorbevio.modeling.api.util.ActionType.SET, org.dorbevio.modeling.api.util.ElementAttributeType.REFERENCE, org.dorbevio.util.Constants.ref_superTypes, superTypesP, kmf_previousVal, this, path()))
			}
		}
	}
	/**
	 * A duplicate key is ignored without error: the element already stored stays, and
	 * addInboundReference is not called a second time.
	 */
	private fun doAddSuperTypes(superTypesP : TypeDefinition){
		val _key_ = superTypesP.internalGetKey()
		if(_key_ == null || _key_ == ""){
			throw Exception(org.dorbevio.util.Constants.EMPTY_KEY)
		}
		if(!_superTypes.containsKey(_key_)){
			_superTypes.put(_key_,superTypesP)
			(superTypesP as KMFContainerImpl).addInboundReference(this, org.dorbevio.util.Constants.ref_superTypes)
		}
	}
	/**
	 * Returns this for chaining; the ADD event fires even when the key was already present and
	 * nothing was stored.
	 */
	override fun addSuperTypes(superTypesP : TypeDefinition): org.dorbevio.NodeType {
		internal_addSuperTypes(superTypesP, true, true)
		return this
	}
	override fun addAllSuperTypes(superTypesP : List<TypeDefinition>): org.dorbevio.NodeType{
		internal_addAllSuperTypes(superTypesP, true, true)
		return this
	}
	/**
	 * Read-only is checked here, before doAddSuperTypes, so a read-only element throws before any
	 * map change.
	 */
	private fun internal_addSuperTypes(superTypesP : TypeDefinition,setOpposite : Boolean,fireEvents : Boolean){
		if(isReadOnly()){
			throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
		}
		doAddSuperTypes(superTypesP)
		if(fireEvents) {
			this.fireModelEvent(ModelEvent(org.dorbevio.modeling.api.util.ActionType.ADD, org.dorbevio.modeling.api.util.ElementAttributeType.REFERENCE, org.dorbevio.util.Constants.ref_superTypes, superTypesP, null, this, path()))
		}
	}
	/**
	 * Elements are added one by one, so an empty key stops the loop with the earlier ones already
	 * added and no ADD_ALL event. When all succeed, one ADD_ALL event carries the input list as
	 * given, including any skipped duplicates.
	 */
	private fun internal_addAllSuperTypes(superTypesP : List<TypeDefinition>,setOpposite : Boolean, fireEvents : Boolean){
		if(isReadOnly()){
			throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
		}
		if(setOpposite){
			for(el : TypeDefinition in superTypesP){
				doAddSuperTypes(el)
			}
		} else {
			for(el : TypeDefinition in superTypesP) {
				doAddSuperTypes(el)
			}
		}
		if(fireEvents) {
			this.fireModelEvent(ModelEvent(org.dorbevio.modeling.api.util.ActionType.ADD_ALL, org.dorbevio.modeling.api.util.ElementAttributeType.REFERENCE, org.dorbevio.util.Constants.ref_superTypes, superTypesP, null, this, path()))
		}
	}
	override fun removeSuperTypes(superTypesP : TypeDefinition) : org.dorbevio.NodeType{
		internal_removeSuperTypes(superTypesP, true, true)
		return this
	}
	override fun removeAllSuperTypes() : org.dorbevio.NodeType {
		internal_removeAllSuperTypes(true, true)
		return this
	}
	/**
	 * Looks the element up by its current key; an element not in the map leaves everything
	 * unchanged and fires no event.
	 */
	private fun internal_removeSuperTypes(superTypesP : TypeDefinition,setOpposite : Boolean, fireEvents : Boolean){
		if(isReadOnly()){
			throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
		}
		if (_superTypes.size != 0 && _superTypes.containsKey(superTypesP.internalGetKey())) {
			// The removed element's path is read before removal so the REMOVE event can report
			// where it was.
			val previousPathToBeRemoved = superTypesP.path()
			_superTypes.remove(superTypesP.internalGetKey())
			(superTypesP as KMFContainerImpl).removeInboundReference(this, org.dorbevio.util.Constants.ref_superTypes)
			if (fireEvents) {
				this.fireModelEvent(ModelEvent(org.dorbevio.modeling.api.util.ActionType.REMOVE, org.dorbevio.modeling.api.util.ElementAttributeType.REFERENCE, org.dorbevio.util.Constants.ref_superTypes, superTypesP, previousPathToBeRemoved, this, path()))
			}
		}
	}
	/**
	 * The getter's copy is taken first, so the loop can tell each target to drop its inbound
	 * record and the REMOVE_ALL event can still list the removed elements after the map is
	 * cleared.
	 */
	private fun internal_removeAllSuperTypes(setOpposite : Boolean, fireEvents : Boolean){
		if(isReadOnly()){
			throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
		}
		val temp_els = superTypes!!
		for (el in temp_els) {
			(el as KMFContainerImpl).removeInboundReference(this, org.dorbevio.util.Constants.ref_superTypes)
		}
		_superTypes.clear()
		if(fireEvents){
			this.fireModelEvent(ModelEvent(org.dorbevio.modeling.api.util.ActionType.REMOVE_ALL, org.dorbevio.modeling.api.util.ElementAttributeType.REFERENCE, org.dorbevio.util.Constants.ref_superTypes, temp_els, null, this, path()))
		}
	}
	/**
	 * Contained children keyed by internalGetKey; unlike the reference sets, each child here also
	 * has this element as its container.
	 */
	val _metaData : MutableMap<String, org.dorbevio.Value> = java.util.concurrent.ConcurrentHashMap<String, org.dorbevio.Value>()
	/**
	 * delete iterates this copy, so removals from _metaData during that loop do not disturb it.
	 */
	override var metaData: List<org.dorbevio.Value>
	get() {
		return _metaData.values.toList()
	}
	set(metaDataP : List<org.dorbevio.Value>) {
		if(isReadOnly()){
			throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
		}
		if(metaDataP == null){
			throw IllegalArgumentException(org.dorbevio.util.Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
		}
		internal_metaData(metaDataP, true, true)
	}
	/**
	 * Same replacement steps as internal_superTypes, plus each child gets this element as
	 * container with a RemoveFromContainerCommand for REMOVE on ref_metaData; the event is tagged
	 * CONTAINMENT rather than REFERENCE.
	 */
	fun internal_metaData(metaDataP : List<org.dorbevio.Value>,setOpposite : Boolean,fireEvents : Boolean){
		if (_metaData.values != metaDataP) {
			val kmf_previousVal : Map<String, org.dorbevio.Value> = java.util.HashMap(_metaData)
			this.internal_removeAllMetaData(true, false)
			for(el : org.dorbevio.Value in metaDataP){
				val elKey = el.internalGetKey()
				if(elKey == null){
					throw Exception(org.dorbevio.util.Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
				}
				_metaData.put(elKey, el)
				(el as KMFContainerImpl).addInboundReference(this, org.dorbevio.util.Constants.ref_metaData)
				(el as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, org.dorbevio.modeling.api.util.ActionType.REMOVE, org.dorbevio.util.Constants.ref_metaData, el), org.dorbevio.util.Constants.ref_metaData)
			}
			if(fireEvents) {
				this.fireModelEvent(ModelEvent(org.dorbevio.modeling.api.util.ActionType.SET, org.dorbevio.modeling.api.util.ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_metaData, metaDataP, kmf_previousVal, this, path()))
			}
		}
	}
	/**
	 * A child whose key is already present is ignored, so it neither moves into this container nor
	 * is recorded as a referrer target.
	 */
	private fun doAddMetaData(metaDataP : org.dorbevio.Value){
		val _key_ = metaDataP.internalGetKey()
		if(_key_ == null || _key_ == ""){
			throw Exception(org.dorbevio.util.Constants.EMPTY_KEY)
		}
		if(!_metaData.containsKey(_key_)){
			_metaData.put(_key_,metaDataP)
			(metaDataP as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, org.dorbevio.modeling.api.util.ActionType.REMOVE, org.dorbevio.util.Constants.ref_metaData, metaDataP), org.dorbevio.util.Constants.ref_metaData)
			(metaDataP as KMFContainerImpl).addInboundReference(this, org.dorbevio.util.Constants.ref_metaData)
		}
	}
	/**
	 * Returns this for chaining; an ADD containment event fires even when the key was already
	 * present.
	 */
	override fun addMetaData(metaDataP : org.dorbevio.Value): org.dorbevio.NodeType {
		internal_addMetaData(metaDataP, true, true)
		return this
	}
	override fun addAllMetaData(metaDataP : List<org.dorbevio.Value>): org.dorbevio.NodeType{
		internal_addAllMetaData(metaDataP, true, true)
		return this
	}
	private fun internal_addMetaData(metaDataP : org.dorbevio.Value,setOpposite : Boolean,fireEvents : Boolean){
		if(isReadOnly()){
			throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
		}
		doAddMetaData(metaDataP)
		if(fireEvents){
			this.fireModelEvent(ModelEvent(org.dorbevio.modeling.api.util.ActionType.ADD, org.dorbevio.modeling.api.util.ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_metaData, metaDataP, null, this, path()))
		}
	}
	/**
	 * Stops at the first empty key, leaving earlier children added and firing no ADD_ALL event.
	 */
	private fun internal_addAllMetaData(metaDataP : List<org.dorbevio.Value>,setOpposite : Boolean, fireEvents : Boolean){
		if(isReadOnly()){
			throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
		}
		if(setOpposite){
			for(el : org.dorbevio.Value in metaDataP){
				doAddMetaData(el)
			}
		} else {
			for(el : org.dorbevio.Value in metaDataP) {
				doAddMetaData(el)
			}
		}
		if(fireEvents) {
			this.fireModelEvent(ModelEvent(org.dorbevio.modeling.api.util.ActionType.ADD_ALL, org.dorbevio.modeling.api.util.ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_metaData, metaDataP, null, this, path()))
		}
	}
	override fun removeMetaData(metaDataP : org.dorbevio.Value) : org.dorbevio.NodeType{
		internal_removeMetaData(metaDataP, true, true)
		return this
	}
	/**
	 * While true, internal_removeMetaData fires no REMOVE event, so a removeAll that fires events
	 * produces only the single REMOVE_ALL event.
	 */
	var removeAllMetaDataCurrentlyProcessing : Boolean = false
	override fun removeAllMetaData() : org.dorbevio.NodeType {
		internal_removeAllMetaData(true, true)
		return this
	}
	/**
	 * The child is removed from the map, loses this element as referrer and then has its container
	 * link cleared, so its path no longer leads through this element.
	 */
	private fun internal_removeMetaData(metaDataP : org.dorbevio.Value,setOpposite : Boolean, fireEvents : Boolean){
		if(isReadOnly()){
			throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
		}
		if (_metaData.size != 0 && _metaData.containsKey(metaDataP.internalGetKey())) {
			val previousPathToBeRemoved = metaDataP.path()
			_metaData.remove(metaDataP.internalGetKey())
			(metaDataP as KMFContainerImpl).removeInboundReference(this, org.dorbevio.util.Constants.ref_metaData)
			(metaDataP as KMFContainerImpl).setEContainer(null, null, null)
			if (!removeAllMetaDataCurrentlyProcessing && fireEvents) {
				this.fireModelEvent(ModelEvent(org.dorbevio.modeling.api.util.ActionType.REMOVE, org.dorbevio.modeling.api.util.ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_metaData, metaDataP, previousPathToBeRemoved, this, path()))
			}
		}
	}
	private fun internal_removeAllMetaData(setOpposite : Boolean, fireEvents : Boolean){
		if(isReadOnly()){
			throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
		}
		if (fireEvents) {
			// Set only when events are on; internal_metaData calls this method with fireEvents
			// false and leaves the flag as it was.
			removeAllMetaDataCurrentlyProcessing = true
		}
		// A copied list, so every child can be detached before the map is cleared and the
		// REMOVE_ALL event can still name them.
		val temp_els = metaData!!
		for(el : org.dorbevio.Value in temp_els) {
			(el as KMFContainerImpl).removeInboundReference(this, org.dorbevio.util.Constants.ref_metaData)
			(el as KMFContainerImpl).setEContainer(null, null, null)
		}
		_metaData.clear()
		if(fireEvents){
			this.fireModelEvent(ModelEvent(org.dorbevio.modeling.api.util.ActionType.REMOVE_ALL, org.dorbevio.modeling.api.util.ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_metaData, temp_els, null, this, path()))
			removeAllMetaDataCurrentlyProcessing = false
		}
	}
	/**
	 * Non-contained deploy units keyed by internalGetKey; handled exactly like _superTypes, with
	 * ref_deployUnits as the reference name.
	 */
	val _deployUnits : MutableMap<String, DeployUnit> = java.util.concurrent.ConcurrentHashMap<String, DeployUnit>()
	/**
	 * Returns a fresh list copy on each read.
	 */
	override var deployUnits: List<DeployUnit>
	get() {
		return _deployUnits.values.toList()
	}
	set(deployUnitsP : List<DeployUnit>) {
		if(isReadOnly()){
			throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
		}
		if(deployUnitsP == null){
			throw IllegalArgumentException(org.dorbevio.util.Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
		}
		internal_deployUnits(deployUnitsP, true, true)
	}
	/**
	 * Replaces the whole set as internal_superTypes does: old entries removed silently, new ones
	 * indexed by key and told about this referrer, then one SET event with the old map copy.
	 */
	fun internal_deployUnits(deployUnitsP : List<DeployUnit>,setOpposite : Boolean,fireEvents : Boolean){
		if (_deployUnits.values != deployUnitsP) {
			val kmf_previousVal : Map<String, DeployUnit> = java.util.HashMap(_deployUnits)
			this.internal_removeAllDeployUnits(true, false)
			for(el : DeployUnit in deployUnitsP){
				val elKey = el.internalGetKey()
				if(elKey == null){
					throw Exception(org.dorbevio.util.Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
				}
				_deployUnits.put(elKey, el)
				(el as KMFContainerImpl).addInboundReference(this, org.dorbevio.util.Constants.ref_deployUnits)
			}
			if(fireEvents) {
				this.fireModelEvent(ModelEvent(org.dorbevio.modeling.api.util.ActionType.SET, org.dorbevio.modeling.api.util.ElementAttributeType.REFERENCE, org.dorbevio.util.Constants.ref_deployUnits, deployUnitsP, kmf_previousVal, this, path()))
			}
		}
	}
	/**
	 * A duplicate key leaves the stored deploy unit in place; an empty or null key throws before
	 * anything is stored.
	 */
	private fun doAddDeployUnits(deployUnitsP : DeployUnit){
		val _key_ = deployUnitsP.internalGetKey()
		if(_key_ == null || _key_ == ""){
			throw Exception(org.dorbevio.util.Constants.EMPTY_KEY)
		}
		if(!_deployUnits.containsKey(_key_)){
			_deployUnits.put(_key_,deployUnitsP)
			(deployUnitsP as KMFContainerImpl).addInboundReference(this, org.dorbevio.util.Constants.ref_deployUnits)
		}
	}
	/**
	 * Returns this for chaining; the ADD event fires even if the key was already present.
	 */
	override fun addDeployUnits(deployUnitsP : DeployUnit): org.dorbevio.NodeType {
		internal_addDeployUnits(deployUnitsP, true, true)
		return this
	}
	override fun addAllDeployUnits(deployUnitsP : List<DeployUnit>): org.dorbevio.NodeType{
		internal_addAllDeployUnits(deployUnitsP, true, true)
		return this
	}
	private fun internal_addDeployUnits(deployUnitsP : DeployUnit,setOpposite : Boolean,fireEvents : Boolean){
		if(isReadOnly()){
			throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
		}
		doAddDeployUnits(deployUnitsP)
		if(fireEvents) {
			this.fireModelEvent(ModelEvent(org.dorbevio.modeling.api.util.ActionType.ADD, org.dorbevio.modeling.api.util.ElementAttributeType.REFERENCE, org.dorbevio.util.Constants.ref_deployUnits, deployUnitsP, null, this, path()))
		}
	}
	/**
	 * Stops at the first empty key with earlier units already added and no ADD_ALL event.
	 */
	private fun internal_addAllDeployUnits(deployUnitsP : List<DeployUnit>,setOpposite : Boolean, fireEvents : Boolean){
		if(isReadOnly()){
			throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
		}
		if(setOpposite){
			for(el : DeployUnit in deployUnitsP){
				doAddDeployUnits(el)
			}
		} else {
			for(el : DeployUnit in deployUnitsP) {
				doAddDeployUnits(el)
			}
		}
		if(fireEvents) {
			this.fireModelEvent(ModelEvent(org.dorbevio.modeling.api.util.ActionType.ADD_ALL, org.dorbevio.modeling.api.util.ElementAttributeType.REFERENCE, org.dorbevio.util.Constants.ref_deployUnits, deployUnitsP, null, this, path()))
		}
	}
	override fun removeDeployUnits(deployUnitsP : DeployUnit) : org.dorbevio.NodeType{
		internal_removeDeployUnits(deployUnitsP, true, true)
		return this
	}
	override fun removeAllDeployUnits() : org.dorbevio.NodeType {
		internal_removeAllDeployUnits(true, true)
		return this
	}
	/**
	 * A deploy unit not found under its current key is ignored without an event.
	 */
	private fun internal_removeDeployUnits(deployUnitsP : DeployUnit,setOpposite : Boolean, fireEvents : Boolean){
		if(isReadOnly()){
			throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
		}
		if (_deployUnits.size != 0 && _deployUnits.containsKey(deployUnitsP.internalGetKey())) {
			val previousPathToBeRemoved = deployUnitsP.path()
			_deployUnits.remove(deployUnitsP.internalGetKey())
			(deployUnitsP as KMFContainerImpl).removeInboundReference(this, org.dorbevio.util.Constants.ref_deployUnits)
			if (fireEvents) {
				this.fireModelEvent(ModelEvent(org.dorbevio.modeling.api.util.ActionType.REMOVE, org.dorbevio.modeling.api.util.ElementAttributeType.REFERENCE, org.dorbevio.util.Constants.ref_deployUnits, deployUnitsP, previousPathToBeRemoved, this, path()))
			}
		}
	}
	/**
	 * Uses the getter's copy so each unit can drop its inbound record before the map is cleared.
	 */
	private fun internal_removeAllDeployUnits(setOpposite : Boolean, fireEvents : Boolean){
		if(isReadOnly()){
			throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
		}
		val temp_els = deployUnits!!
		for (el in temp_els) {
			(el as KMFContainerImpl).removeInboundReference(this, org.dorbevio.util.Constants.ref_deployUnits)
		}
		_deployUnits.clear()
		if(fireEvents){
			this.fireModelEvent(ModelEvent(org.dorbevio.modeling.api.util.ActionType.REMOVE_ALL, org.dorbevio.modeling.api.util.ElementAttributeType.REFERENCE, org.dorbevio.util.Constants.ref_deployUnits, temp_els, null, this, path()))
		}
	}
	/**
	 * A single contained child, null when unset.
	 */
	private var _dictionaryType : org.dorbevio.DictionaryType? = null
	override var dictionaryType: org.dorbevio.DictionaryType?
	get() {
		return _dictionaryType
	}
	set(dictionaryTypeP : org.dorbevio.DictionaryType?) {
		if(isReadOnly()){
			throw Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
		}
		internal_dictionaryType(dictionaryTypeP, true, true)
	}
	/**
	 * When the value differs: the old child loses its container link, the new one gets this
	 * element as container, the new one records this referrer and the old one drops it, and only
	 * then is the field replaced and a SET event fired with the old child as previous value.
	 * Example: replacing child A by B detaches A and attaches B; setting the same child again does
	 * nothing.
	 */
	fun internal_dictionaryType(dictionaryTypeP : org.dorbevio.DictionaryType?,setOpposite : Boolean,fireEvents : Boolean){
		if (_dictionaryType != dictionaryTypeP) {
			if (_dictionaryType != null) {
				(_dictionaryType as KMFContainerImpl).setEContainer(null, null, null)
			}
			if (dictionaryTypeP != null) {
				(dictionaryTypeP as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, org.dorbevio.modeling.api.util.ActionType.SET, org.dorbevio.util.Constants.ref_dictionaryType, null), org.dorbevio.util.Constants.ref_dictionaryType)
			}
			val kmf_previousVal = _dictionaryType
			if (dictionaryTypeP != null) {
				(dictionaryTypeP as KMFContainerImpl).addInboundReference(this, org.dorbevio.util.Constants.ref_dictionaryType)
			}
			if (_dictionaryType != null) {
				(_dictionaryType as KMFContainerImpl).removeInboundReference(this, org.dorbevio.util.Constants.ref_dictionaryType)
			}
			_dictionaryType = dictionaryTypeP
			if(fireEvents) {
				this.fireModelEvent(ModelEvent(org.dorbevio.modeling.api.util.ActionType.SET, org.dorbevio.modeling.api.util.ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_dictionaryType, dictionaryTypeP, kmf_previousVal, this, path()))
			}
		}
	}
	/**
	 * Goes through the setter, so the read-only check and SET event apply; returns this.
	 */
	override fun withDictionaryType(ref : org.dorbevio.DictionaryType): org.dorbevio.NodeType {
		dictionaryType = ref
		return this
	}

	/**
	 * Dispatches on the reference or attribute name, then on the action. name and version use a
	 * safe cast, so a non-String value sets the attribute to null. abstract parses
	 * value.toString(): true in any letter case gives true, and anything else, including null,
	 * gives false.
	 */
	override fun reflexiveMutator (mutationType : ActionType, refName : String, value : Any? ,setOpposite : Boolean, fireEvents : Boolean){
		when(refName){
			org.dorbevio.util.Constants.att_name ->{
				internal_name(value as? String, fireEvents)
			}
			org.dorbevio.util.Constants.att_version ->{
				internal_version(value as? String, fireEvents)
			}
			org.dorbevio.util.Constants.att_abstract ->{
				internal_abstract(value.toString().toBoolean(), fireEvents)
			}
			org.dorbevio.util.Constants.ref_deployUnits -> {
				when (mutationType) {
					org.dorbevio.modeling.api.util.ActionType.ADD -> {
						internal_addDeployUnits(value as org.dorbevio.DeployUnit,setOpposite, fireEvents)
					}
					org.dorbevio.modeling.api.util.ActionType.ADD_ALL -> {
						internal_addAllDeployUnits(value as List<org.dorbevio.DeployUnit>,setOpposite, fireEvents)
					}
					org.dorbevio.modeling.api.util.ActionType.REMOVE -> {
						internal_removeDeployUnits(value as org.dorbevio.DeployUnit,setOpposite, fireEvents)
					}
					org.dorbevio.modeling.api.util.ActionType.REMOVE_ALL -> {
						internal_removeAllDeployUnits(setOpposite, fireEvents)
					}
					// Example: a deploy unit stored under key k1 whose key changed to k2 is moved
					// from k1 to k2; an old key not in the map is ignored.
					org.dorbevio.modeling.api.util.ActionType.RENEW_INDEX -> {
						// value is the previous key; move the entry under its new key
						if(_deployUnits.size != 0 && _deployUnits.containsKey(value)){
							val obj = _deployUnits.get(value)!!;
							val objNewKey = obj.internalGetKey()
							if(objNewKey == null){
								throw Exception("Key newed to null "+ obj);
							} else {
								_deployUnits.remove(value)
								_deployUnits.put(objNewKey, obj)
							}
						}
					}
					else -> {
						throw Exception(org.dorbevio.util.Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION+mutationType)
					}
				}
			}
			org.dorbevio.util.Constants.ref_superTypes -> {
				when (mutationType) {
					org.dorbevio.modeling.api.util.ActionType.ADD -> {
						internal_addSuperTypes(value as org.dorbevio.TypeDefinition,setOpposite, fireEvents)
					}
					org.dorbevio.modeling.api.util.ActionType.ADD_ALL -> {
						internal_addAllSuperTypes(value as List<org.dorbevio.TypeDefinition>,setOpposite, fireEvents)
					}
					org.dorbevio.modeling.api.util.ActionType.REMOVE -> {
						internal_removeSuperTypes(value as org.dorbevio.TypeDefinition,setOpposite, fireEvents)
					}
					org.dorbevio.modeling.api.util.ActionType.REMOVE_ALL -> {
						internal_removeAllSuperTypes(setOpposite, fireEvents)
					}
					// Same re-indexing as for deployUnits: value is the old key and the entry
					// moves under the element's current key.
					org.dorbevio.modeling.api.util.ActionType.RENEW_INDEX -> {
						if(_superTypes.size != 0 && _superTypes.containsKey(value)){
							val obj = _superTypes.get(value)!!;
							val objNewKey = obj.internalGetKey()
							if(objNewKey == null){
								throw Exception("Key newed to null "+ obj);
							} else {
								_superTypes.remove(value)
								_superTypes.put(objNewKey, obj)
							}
						}
					}
					else -> {
						throw Exception(org.dorbevio.util.Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION+mutationType)
					}
				}
			}
			org.dorbevio.util.Constants.ref_dictionaryType -> {
				when (mutationType) {
					org.dorbevio.modeling.api.util.ActionType.SET -> {
						internal_dictionaryType(value as? org.dorbevio.DictionaryType,setOpposite, fireEvents)
					}
					org.dorbevio.modeling.api.util.ActionType.REMOVE -> {
						// REMOVE ignores value and clears the reference; SET and ADD both replace
						// it with value.
						internal_dictionaryType(null,setOpposite, fireEvents)
					}
					org.dorbevio.modeling.api.util.ActionType.ADD -> {
						internal_dictionaryType(value as? org.dorbevio.DictionaryType,setOpposite, fireEvents)
					}
					// A single reference has no key-indexed map, so a key change in the child
					// needs no work here.
					org.dorbevio.modeling.api.util.ActionType.RENEW_INDEX -> {
					}
					else -> {
						throw Exception(org.dorbevio.util.Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION+mutationType)
					}
				}
			}
			org.dorbevio.util.Constants.ref_metaData -> {
				when (mutationType) {
					org.dorbevio.modeling.api.util.ActionType.ADD -> {
						internal_addMetaData(value as org.dorbevio.Value,setOpposite, fireEvents)
					}
					org.dorbevio.modeling.api.util.ActionType.ADD_ALL -> {
						internal_addAllMetaData(value as List<org.dorbevio.Value>,setOpposite, fireEvents)
					}
					org.dorbevio.modeling.api.util.ActionType.REMOVE -> {
						internal_removeMetaData(value as org.dorbevio.Value,setOpposite, fireEvents)
					}
					org.dorbevio.modeling.api.util.ActionType.REMOVE_ALL -> {
						internal_removeAllMetaData(setOpposite, fireEvents)
					}
					org.dorbevio.modeling.api.util.ActionType.RENEW_INDEX -> {
						// Same re-indexing as the other sets, for contained children.
						if(_metaData.size != 0 && _metaData.containsKey(value)){
							val obj = _metaData.get(value)!!;
							val objNewKey = obj.internalGetKey()
							if(objNewKey == null){
								throw Exception("Key newed to null "+ obj);
							} else {
								_metaData.remove(value)
								_metaData.put(objNewKey, obj)
							}
						}
					}
					else -> {
						throw Exception(org.dorbevio.util.Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION+mutationType)
					}
				}
			}
			else -> { throw Exception("Can not reflexively "+mutationType+" for "+refName+" on "+ this) }
		}
	}

	/**
	 * Built from encoded name and version, for example name=encode(n),version=encode(v), and
	 * cached until internal_name or internal_version resets key_cache.
	 */
	override fun internalGetKey() : String? {
		if(key_cache != null){
			return key_cache
		} else {
			key_cache = "name="+org.dorbevio.modeling.api.util.KevURLEncoder.encode(name)+",version="+org.dorbevio.modeling.api.util.KevURLEncoder.encode(version)
			return key_cache
		}
	}
	override fun findDeployUnitsByHashcodeNameVersion(hashcode : String, name : String, version : String) : org.dorbevio.DeployUnit? {
		// The parts are encoded as internalGetKey encodes them.
		return findDeployUnitsByID("hashcode="+org.dorbevio.modeling.api.util.KevURLEncoder.encode(hashcode)+",name="+org.dorbevio.modeling.api.util.KevURLEncoder.encode(name)+",version="+org.dorbevio.modeling.api.util.KevURLEncoder.encode(version))
	}
	/**
	 * Direct map lookup; returns null when no unit is stored under that key.
	 */
	override fun findDeployUnitsByID(key : String) : org.dorbevio.DeployUnit? {
		return _deployUnits.get(key)
	}

	override fun findSuperTypesByNameVersion(name : String, version : String) : org.dorbevio.TypeDefinition? {
		// Encoded as internalGetKey encodes them.
		return findSuperTypesByID("name="+org.dorbevio.modeling.api.util.KevURLEncoder.encode(name)+",version="+org.dorbevio.modeling.api.util.KevURLEncoder.encode(version))
	}
	/**
	 * Direct map lookup; null when absent.
	 */
	override fun findSuperTypesByID(key : String) : org.dorbevio.TypeDefinition? {
		return _superTypes.get(key)
	}

	/**
	 * Direct lookup in the contained set; null when absent.
	 */
	override fun findMetaDataByID(key : String) : org.dorbevio.Value? {
		return _metaData.get(key)
	}

	/**
	 * For the single dictionaryType reference, the id matches only if it equals that child's
	 * current key; an unknown relation name returns null.
	 */
	override fun findByID(relationName: String, idP: String): KMFContainer? {
		when (relationName) {
			org.dorbevio.util.Constants.ref_deployUnits -> return findDeployUnitsByID(idP)
			org.dorbevio.util.Constants.ref_superTypes -> return findSuperTypesByID(idP)
			org.dorbevio.util.Constants.ref_dictionaryType -> {
				val objFound = dictionaryType
				if (objFound != null && objFound.internalGetKey() == idP)
				{ return objFound } else { return null }
			}
			org.dorbevio.util.Constants.ref_metaData -> return findMetaDataByID(idP)
		}
		return null
	}

	/**
	 * Calls beginVisitElem, then contained references (dictionaryType, then metaData) when
	 * containedReference is true, then non-contained ones (deployUnits, then superTypes) when
	 * nonContainedReference is true, then endVisitElem. endVisitRef is called for each reference
	 * even when beginVisitRef returned false and its children were skipped.
	 */
	override fun visit(visitor : ModelVisitor,recursive : Boolean,containedReference : Boolean,nonContainedReference : Boolean){
		visitor.beginVisitElem(this)
		if(containedReference){
			if(visitor.beginVisitRef(org.dorbevio.util.Constants.ref_dictionaryType, org.dorbevio.util.Constants.org_dorbevio_DictionaryType)){
				internal_visit(visitor,dictionaryType, recursive, containedReference,nonContainedReference,org.dorbevio.util.Constants.ref_dictionaryType)
			}
			visitor.endVisitRef(org.dorbevio.util.Constants.ref_dictionaryType)
			if(visitor.beginVisitRef(org.dorbevio.util.Constants.ref_metaData, org.dorbevio.util.Constants.org_dorbevio_Value)){
				// Iterates the live key set and fetches each value, rather than a copied list as
				// the getters give.
				for(KMFLoopEntryKey in _metaData.keys){
					internal_visit(visitor,_metaData.get(KMFLoopEntryKey), recursive, containedReference,nonContainedReference,org.dorbevio.util.Constants.ref_metaData)
				}
			}
			visitor.endVisitRef(org.dorbevio.util.Constants.ref_metaData)
		}
		if(nonContainedReference){
			if(visitor.beginVisitRef(org.dorbevio.util.Constants.ref_deployUnits, org.dorbevio.util.Constants.org_dorbevio_DeployUnit)){
				for(KMFLoopEntryKey in _deployUnits.keys){
					internal_visit(visitor,_deployUnits.get(KMFLoopEntryKey), recursive, containedReference,nonContainedReference,org.dorbevio.util.Constants.ref_deployUnits)
				}
			}
			visitor.endVisitRef(org.dorbevio.util.Constants.ref_deployUnits)
			if(visitor.beginVisitRef(org.dorbevio.util.Constants.ref_superTypes, org.dorbevio.util.Constants.org_dorbevio_TypeDefinition)){
				for(KMFLoopEntryKey in _superTypes.keys){
					internal_visit(visitor,_superTypes.get(KMFLoopEntryKey), recursive, containedReference,nonContainedReference,org.dorbevio.util.Constants.ref_superTypes)
				}
			}
			visitor.endVisitRef(org.dorbevio.util.Constants.ref_superTypes)
		}
		visitor.endVisitElem(this)
	}

	/**
	 * Reports the three attributes in the order name, abstract, version, with this element as
	 * owner.
	 */
	override fun visitAttributes(visitor : ModelAttributeVisitor){
		visitor.visit(name, org.dorbevio.util.Constants.att_name,this)
		visitor.visit(abstract, org.dorbevio.util.Constants.att_abstract,this)
		visitor.visit(version, org.dorbevio.util.Constants.att_version,this)
	}

	/**
	 * Returns the Constants name that visit also passes as the type of references to this kind of
	 * element.
	 */
	override fun metaClassName() : String {
		return org.dorbevio.util.Constants.org_dorbevio_NodeType
	}

	/**
	 * The overrides from here on call the KMFContainerImpl default body, selected explicitly with
	 * super<KMFContainerImpl>.
	 */
	override fun isDeleted() : Boolean{
		return super<KMFContainerImpl>.isDeleted()
	}
	override fun eContainer(): KMFContainer? {
		return super<KMFContainerImpl>.eContainer()
	}
	override fun addInboundReference(referrer: KMFContainer, refName: String) {
		super<KMFContainerImpl>.addInboundReference(referrer, refName)
	}
	override fun removeInboundReference(referrer: KMFContainer, refName: String) {
		super<KMFContainerImpl>.removeInboundReference(referrer, refName)
	}
	override fun advertiseInboundRefs(action: ActionType, value: Any?) {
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
	/**
	 * internal_name and internal_version call this and use !! on the result whenever a parent
	 * exists.
	 */
	override fun getRefInParent(): String? {
		return super<KMFContainerImpl>.getRefInParent()
	}
	/**
	 * Every mutator in this class checks this first and throws READ_ONLY_EXCEPTION when it is
	 * true.
	 */
	override fun isReadOnly(): Boolean {
		return super<KMFContainerImpl>.isReadOnly()
	}
	override fun isRecursiveReadOnly(): Boolean {
		return super<KMFContainerImpl>.isRecursiveReadOnly()
	}
	/**
	 * This class calls it on metaData and dictionaryType children to attach them with an unset
	 * command or to detach them with three nulls.
	 */
	override fun setEContainer(container: KMFContainer?, unsetCmd: RemoveFromContainerCommand?, refNameInParent: String?) {
		super<KMFContainerImpl>.setEContainer(container, unsetCmd, refNameInParent)
	}
	override fun select(query: String): List<KMFContainer> {
		return super<KMFContainerImpl>.select(query)
	}
	/**
	 * Every mutation event built in this class is sent out through here.
	 */
	override fun fireModelEvent(evt: ModelEvent) {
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
	/**
	 * visit hands each child to this method along with its flags and reference name.
	 */
	override fun internal_visit(visitor: ModelVisitor, internalElem: KMFContainer?, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean, refName: String) {
		super<KMFContainerImpl>.internal_visit(visitor, internalElem, recursive, containedReference, nonContainedReference, refName)
	}
	override fun isRoot(): Boolean {
		return super<KMFContainerImpl>.isRoot()
	}
	/**
	 * Used for the paths carried in every event fired here; internal_name reads it both before and
	 * after the key change.
	 */
	override fun path(): String {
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
	/**
	 * Forwards unchanged to the KMFContainerImpl default.
	 */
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
	/**
	 * Forwards to the KMFContainerImpl default; the walk itself is done by the visit method above.
	 */
	override fun visitReferences(visitor: ModelVisitor) {
		super<KMFContainerImpl>.visitReferences(visitor)
	}
	override fun deepVisitNotContained(visitor: ModelVisitor) {
		super<KMFContainerImpl>.deepVisitNotContained(visitor)
	}
	override fun deepVisitContained(visitor: ModelVisitor) {
		super<KMFContainerImpl>.deepVisitContained(visitor)
	}
	/**
	 * Forwards to the KMFContainerImpl default, like the other deepVisit methods.
	 */
	override fun deepVisitReferences(visitor: ModelVisitor) {
		super<KMFContainerImpl>.deepVisitReferences(visitor)
	}
}

/*
 * Keeps a container node in a model: its name and started flag, the elements it owns (dictionary,
 * fragment dictionaries, meta data, components, network information) and its references to a type
 * definition, to hosted nodes, to a hosting node and to groups. Each collection sits in a
 * ConcurrentHashMap keyed by the element's internalGetKey. Every mutator checks isReadOnly, keeps
 * the target's inbound-reference record in step, gives owned elements their container or takes it
 * away, and fires a ModelEvent when asked. Host/hosts and groups are two-sided, so a change here
 * calls reflexiveMutator on the other element with setOpposite false. reflexiveMutator is the
 * entry point by relation name, and its RENEW_INDEX branches re-key a child after a rename, which
 * internal_name asks the parent for.
 */
package org.dorbevio.impl

import java.util.concurrent.ConcurrentHashMap
import org.dorbevio.ComponentInstance
import org.dorbevio.ContainerNode
import org.dorbevio.Dictionary
import org.dorbevio.FragmentDictionary
import org.dorbevio.Group
import org.dorbevio.NetworkInfo
import org.dorbevio.TypeDefinition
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

class ContainerNodeImpl : KMFContainerImpl, ContainerNode {
    override var internal_eContainer: KMFContainer? = null
    override var internal_containmentRefName: String? = null
    override var internal_unsetCmd: RemoveFromContainerCommand? = null
    override var internal_readOnlyElem: Boolean = false
    override var internal_recursive_readOnlyElem: Boolean = false
    /**
     * Keyed by each element that points at this node, holding the relation names it points
     * through. Other elements maintain it when they call addInboundReference and
     * removeInboundReference on this node, and delete empties it only after advertising.
     */
    override var internal_inboundReferences: HashMap<KMFContainer, Set<String>> = HashMap()
    /**
     * Raised on the first step of delete and never lowered in this class. internal_is_deleted is
     * only raised on the last step, so while the teardown runs the first flag is true and the
     * second is false.
     */
    override var internal_deleteInProgress: Boolean = false
    override var internal_is_deleted: Boolean = false
    override var is_root: Boolean = false
    override var internal_modelElementListeners: List<ModelElementListener>? = null
    override var internal_modelTreeListeners: List<ModelElementListener>? = null
    /**
     * key_cache is filled lazily by internalGetKey. internal_name clears both caches whenever the
     * name changes, because the key is derived from the name alone.
     */
    override var path_cache: String? = null
    override var key_cache: String? = null
    /**
     * Tears the node out of the model. Contained children, the dictionary among them, are deleted.
     * References are only detached: hosts, host and groups are unlinked on both sides, and
     * typeDefinition is set to null.
     */
    open override fun delete() {
    // Teardown order: single references first, then owned children, then the two-sided host links,
    // then inbound referrers, and the container's unset command last.
    internal_deleteInProgress = true
    // The inbound entry is dropped by hand, then the setter runs internal_typeDefinition, which
    // fires SET with null as the new value and the old definition as the previous one. The setter
    // checks isReadOnly, so on a read-only node delete throws at the first setter it reaches.
    if(typeDefinition != null) {
    (this.typeDefinition!! as KMFContainerImpl).removeInboundReference(this,Constants.ref_typeDefinition)
    this.typeDefinition = null
    }
    if(dictionary != null) {
    (this.dictionary!! as KMFContainerImpl).removeInboundReference(this,Constants.ref_dictionary)
    // The dictionary is deleted while this node still holds it. The setter that follows goes
    // through internal_dictionary, which takes away the dictionary's container and fires SET.
    this.dictionary!!.delete()
    this.dictionary = null
    }
    // The loop runs over the snapshot list the getter builds with toList, so a child's delete that
    // changes the backing map does not disturb the iteration.
    for(el in fragmentDictionary) {
    el.delete()
    }
    for(el in metaData) {
    el.delete()
    }
    for(el in components) {
    el.delete()
    }
    // With both flags true, each hosted node has its host reset to null through reflexiveMutator,
    // and a REMOVE_ALL event is fired here.
    this.removeAllHosts()
    // The setter reaches internal_host with setOpposite true, so the old host also drops this node
    // from its own hosts map.
    if(host != null) {
    (this.host!! as KMFContainerImpl).removeInboundReference(this,Constants.ref_host)
    this.host = null
    }
    // Each group is asked, through reflexiveMutator REMOVE on subNodes, to drop this node.
    this.removeAllGroups()
    for(el in networkInformation) {
    el.delete()
    }
    // Runs while internal_inboundReferences still lists the referrers. The map is emptied only
    // afterwards.
    advertiseInboundRefs(ActionType.REMOVE,this)
    internal_inboundReferences.clear()
    // The unset command is whatever the container passed when it adopted this node. When this
    // class adopts children, it hands them a RemoveFromContainerCommand naming this node, the
    // relation and the child.
    if(internal_unsetCmd!=null){
    internal_unsetCmd?.run()
    }
    internal_is_deleted = true
    }
    /**
     * Fluent form of the name setter, so it fires events and re-indexes just like assignment.
     */
    open override fun withName(p:kotlin.String):ContainerNode  {
    this.name = p
    return this
    }
    /**
     * Backing field. The property getter reads it directly, and all writes go through
     * internal_name.
     */
    private var nameValue:kotlin.String? = Constants.STRING_DEFAULTVAL
    open override var name:kotlin.String?
    get() = nameValue
    set(iP) {
    internal_name(iP, true)
    }

    /**
     * Renaming changes this element's key, so besides firing events it re-indexes this node in its
     * parent and in every referrer. fireEvents suppresses only the two events; the re-index and
     * cache clearing always happen.
     */
    private fun internal_name(iP:kotlin.String?, fireEvents:Boolean = true) {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    // Setting the current value again is a no-op: no event, no re-index and no cache clearing.
    if (iP != name) {
    // Both are read before nameValue changes and before key_cache is cleared, so they still
    // describe the old name. The parent and the referrers need the old key to find the entry they
    // must move.
    val oldPath = path()
    val oldId = internalGetKey()
    // Clearing key_cache makes the next internalGetKey call recompute the key from the new name.
    // The parent's RENEW_INDEX reads that new key, so this step must come before the re-index
    // below.
    path_cache = null
    key_cache = null
    val previousParent = eContainer()
    // If the node has a parent, its relation name is assumed non-null. The double-bang on it
    // throws a NullPointerException otherwise.
    val previousRefNameInParent = getRefInParent()
    val kmf_previousVal = nameValue
    // The value is assigned only after the old path and old key have been captured.
    nameValue = iP
    if (fireEvents) {
    // Carries the new name as the value, the previous name as the old value, and the path computed
    // under the old name.
    fireModelEvent(ModelEvent(ActionType.SET,ElementAttributeType.ATTRIBUTE,Constants.att_name,name,kmf_previousVal,this,oldPath))
    }
    // the key depends on the name, so the parent has to re-index this element
    if (previousParent != null) {
    // Example: a node with old key k1 is renamed so its key becomes k2. The parent receives
    // RENEW_INDEX with the old key k1, finds the entry under k1, asks the node for its key (now
    // k2) and re-stores it under k2.
    previousParent.reflexiveMutator(ActionType.RENEW_INDEX,previousRefNameInParent!!,oldId,false,false)
    }
    // The old key is handed over, so any referrer that indexes this node by key can move it the
    // same way the parent does.
    this.advertiseInboundRefs(ActionType.RENEW_INDEX, oldId)
    if (fireEvents) {
    // Unlike the SET event, this one carries the new path as its value and the old path as the
    // origin path.
    fireModelEvent(ModelEvent(ActionType.RENEW_INDEX,ElementAttributeType.ATTRIBUTE,Constants.att_name,this.path(),null,this,oldPath))
    }
    // Visits this element and its contained children recursively, but skips non-contained
    // references, with cleanCacheVisitor.
    this.visit(cleanCacheVisitor, true, true, false)
    }
    }
    /**
     * Fluent form of the started setter.
     */
    open override fun withStarted(p:Boolean):ContainerNode  {
    this.started = p
    return this
    }
    private var startedValue:Boolean? = Constants.BOOLEAN_DEFAULTVAL
    open override var started:Boolean?
    get() = startedValue
    set(iP) {
    internal_started(iP, true)
    }

    /**
     * Unlike a rename, no re-indexing is needed here, because internalGetKey depends on the name
     * only. A null value is accepted, and it is stored as it is.
     */
    private fun internal_started(iP:Boolean?, fireEvents:Boolean = true) {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    if (iP != started) {
    val oldPath = path()
    val kmf_previousVal = startedValue
    startedValue = iP
    if (fireEvents) {
    fireModelEvent(ModelEvent(ActionType.SET,ElementAttributeType.ATTRIBUTE,Constants.att_started,started,kmf_previousVal,this,oldPath))
    }
    }
    }
    /**
     * ConcurrentHashMap rejects null keys and null values, which is why every insertion path
     * checks the key first.
     */
    private val _networkInformation:MutableMap<kotlin.String,NetworkInfo> = ConcurrentHashMap<kotlin.String,NetworkInfo>()
    /**
     * Returns the live map, not a copy. Puts and removes made through it skip the read-only check,
     * the events, the container links and the inbound records.
     */
    fun get_networkInformation():MutableMap<kotlin.String,NetworkInfo> {
    return _networkInformation
    }

    /**
     * The getter builds a fresh list on each call, in the map's iteration order rather than
     * insertion order. Changing that list does not change the node.
     */
    open override var networkInformation:List<org.dorbevio.NetworkInfo>
    get() = _networkInformation.values.toList()
    set(networkInformationP) {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    if (networkInformationP == null) {
    throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
    }
    internal_networkInformation(networkInformationP,true,true)
    }

    /**
     * Replaces the whole collection. Only a null key is rejected here, while
     * doAddNetworkInformation also rejects an empty one. Because put overwrites, when two listed
     * elements share a key the later one is the one left in the map.
     */
    fun internal_networkInformation(networkInformationP:List<org.dorbevio.NetworkInfo>,setOpposite:Boolean,fireEvents:Boolean) {
    if (!(_networkInformation.values == networkInformationP)) {
    // Copied before the silent remove-all empties the map. The SET event therefore carries the old
    // elements as a key-to-element map and the new ones as the given list.
    val kmf_previousVal = java.util.HashMap(_networkInformation)
    // The map is emptied before the new elements are checked. A null key part way through throws
    // and leaves only the elements before it in the map. Elements dropped here are detached.
    this.internal_removeAllNetworkInformation(true, false)
    for (el : org.dorbevio.NetworkInfo in networkInformationP) {
    val elKey = el.internalGetKey()
    if (elKey == null) {
    throw Exception(Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
    } else {
    _networkInformation.put(elKey,el)
    (el as KMFContainerImpl).addInboundReference(this,Constants.ref_networkInformation)
    (el as KMFContainerImpl).setEContainer(this,RemoveFromContainerCommand(this,ActionType.REMOVE,Constants.ref_networkInformation,el),Constants.ref_networkInformation)
    }
    }
    // One SET event covers the whole replacement, since the remove-all above was called with
    // fireEvents false.
    if (fireEvents) {
    fireModelEvent(ModelEvent(ActionType.SET,ElementAttributeType.CONTAINMENT,Constants.ref_networkInformation,networkInformationP,kmf_previousVal,this,this.path()))
    }
    }
    }

    /**
     * Shared by the single and bulk adds. A null or empty key throws before anything changes. If
     * the key is already present, the stored element stays, and the passed one gets no container
     * and no inbound entry.
     */
    private fun doAddNetworkInformation(networkInformationP:org.dorbevio.NetworkInfo):Unit {
    val _key_ = networkInformationP.internalGetKey()
    if (_key_ == null || _key_.equals("")) {
    throw Exception(Constants.EMPTY_KEY)
    }
    if (!_networkInformation.containsKey(_key_)) {
    _networkInformation.put(_key_,networkInformationP)
    (networkInformationP as KMFContainerImpl).setEContainer(this,RemoveFromContainerCommand(this,ActionType.REMOVE,Constants.ref_networkInformation,networkInformationP),Constants.ref_networkInformation)
    (networkInformationP as KMFContainerImpl).addInboundReference(this,Constants.ref_networkInformation)
    }
    }

    /**
     * Public adds and removes pass true for both flags. setOpposite has no effect for owned
     * collections, which have no opposite side.
     */
    open override fun addNetworkInformation(networkInformationP:org.dorbevio.NetworkInfo):ContainerNode  {
    internal_addNetworkInformation(networkInformationP, true, true)
    return this
    }

    open override fun addAllNetworkInformation(networkInformationP:List<org.dorbevio.NetworkInfo>):ContainerNode  {
    internal_addAllNetworkInformation(networkInformationP, true, true)
    return this
    }

    /**
     * The ADD event carries the single element and no old value. It is fired after
     * doAddNetworkInformation returns.
     */
    private fun internal_addNetworkInformation(networkInformationP:org.dorbevio.NetworkInfo, setOpposite:Boolean, fireEvents:Boolean):Unit {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    doAddNetworkInformation(networkInformationP)
    if (fireEvents) {
    fireModelEvent(ModelEvent(ActionType.ADD,ElementAttributeType.CONTAINMENT,Constants.ref_networkInformation,networkInformationP,null,this,this.path()))
    }
    }

    /**
     * Elements are added one at a time. An empty key part way through throws, leaving the earlier
     * elements added and firing no ADD_ALL event.
     */
    private fun internal_addAllNetworkInformation(networkInformationP:List<org.dorbevio.NetworkInfo>, setOpposite:Boolean, fireEvents:Boolean):Unit {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    for (el : org.dorbevio.NetworkInfo in networkInformationP) {
    doAddNetworkInformation(el)
    }
    if (fireEvents) {
    fireModelEvent(ModelEvent(ActionType.ADD_ALL,ElementAttributeType.CONTAINMENT,Constants.ref_networkInformation,networkInformationP,null,this,this.path()))
    }
    }

    /**
     * Removal is by the element's current key, not by identity, so any element with that key
     * removes the stored one.
     */
    open override fun removeNetworkInformation(networkInformationP:org.dorbevio.NetworkInfo):ContainerNode  {
    internal_removeNetworkInformation(networkInformationP, true, true)
    return this
    }

    /**
     * While true, single removals on this collection fire no REMOVE event. It is raised only by a
     * remove-all that fires events, and it stays raised through that remove-all's own REMOVE_ALL
     * event.
     */
    var removeAllNetworkInformationCurrentlyProcessing:Boolean = false
    open override fun removeAllNetworkInformation():ContainerNode  {
    internal_removeAllNetworkInformation(true, true)
    return this
    }

    /**
     * An element not in the map, or one whose key no longer matches its entry, is ignored with no
     * event. On a non-empty ConcurrentHashMap, a null key reaching containsKey throws a
     * NullPointerException.
     */
    private fun internal_removeNetworkInformation(networkInformationP:org.dorbevio.NetworkInfo, setOpposite:Boolean, fireEvents:Boolean):Unit {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    if (_networkInformation.size != 0 && _networkInformation.containsKey(networkInformationP.internalGetKey())) {
    // The path is read while the element is still attached, and is sent as the event's old value.
    val previousPathToBeRemoved = networkInformationP.path()
    _networkInformation.remove(networkInformationP.internalGetKey())
    (networkInformationP as KMFContainerImpl).removeInboundReference(this,Constants.ref_networkInformation)
    (networkInformationP as KMFContainerImpl).setEContainer(null,null,null)
    if (! removeAllNetworkInformationCurrentlyProcessing && fireEvents) {
    fireModelEvent(ModelEvent(ActionType.REMOVE,ElementAttributeType.CONTAINMENT,Constants.ref_networkInformation,networkInformationP,previousPathToBeRemoved,this,this.path()))
    }
    }
    }

    /**
     * Detaches every element from this node, with its inbound reference, and fires one REMOVE_ALL
     * carrying the detached elements.
     */
    private fun internal_removeAllNetworkInformation(setOpposite:Boolean, fireEvents:Boolean):Unit {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    if (fireEvents) {
    removeAllNetworkInformationCurrentlyProcessing = true
    }
    // The snapshot is taken before clear, so the detach loop and the REMOVE_ALL event still see
    // the removed elements.
    var temp_els:kotlin.collections.List<org.dorbevio.NetworkInfo> = networkInformation
    for (el : org.dorbevio.NetworkInfo in temp_els) {
    (el as KMFContainerImpl).removeInboundReference(this, Constants.ref_networkInformation)
    (el as KMFContainerImpl).setEContainer(null,null,null)
    }
    // Emptied only after every element has been detached. With an empty map, the loop does
    // nothing, and the event, if fired, carries an empty list.
    _networkInformation.clear()
    if (fireEvents) {
    fireModelEvent(ModelEvent(ActionType.REMOVE_ALL,ElementAttributeType.CONTAINMENT,Constants.ref_networkInformation,temp_els,null,this,this.path()))
    removeAllNetworkInformationCurrentlyProcessing = false
    }
    }

    /**
     * Same keyed, concurrent storage as network information, holding Value elements. The same
     * rules apply: no null keys, and iteration order is the map's, not insertion order.
     */
    private val _metaData:MutableMap<kotlin.String,Value> = ConcurrentHashMap<kotlin.String,Value>()
    /**
     * Live map. Writes made through it bypass the checks, events and container links that
     * addMetaData and removeMetaData apply.
     */
    fun get_metaData():MutableMap<kotlin.String,Value> {
    return _metaData
    }

    open override var metaData:List<org.dorbevio.Value>
    get() = _metaData.values.toList()
    set(metaDataP) {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    if (metaDataP == null) {
    throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
    }
    internal_metaData(metaDataP,true,true)
    }

    /**
     * Replacement follows the network-information pattern: copy the old map, silently detach all,
     * attach the listed elements, then fire one SET event.
     */
    fun internal_metaData(metaDataP:List<org.dorbevio.Value>,setOpposite:Boolean,fireEvents:Boolean) {
    if (!(_metaData.values == metaDataP)) {
    val kmf_previousVal = java.util.HashMap(_metaData)
    this.internal_removeAllMetaData(true, false)
    for (el : org.dorbevio.Value in metaDataP) {
    val elKey = el.internalGetKey()
    if (elKey == null) {
    throw Exception(Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
    } else {
    _metaData.put(elKey,el)
    (el as KMFContainerImpl).addInboundReference(this,Constants.ref_metaData)
    (el as KMFContainerImpl).setEContainer(this,RemoveFromContainerCommand(this,ActionType.REMOVE,Constants.ref_metaData,el),Constants.ref_metaData)
    }
    }
    if (fireEvents) {
    fireModelEvent(ModelEvent(ActionType.SET,ElementAttributeType.CONTAINMENT,Constants.ref_metaData,metaDataP,kmf_previousVal,this,this.path()))
    }
    }
    }

    /**
     * A null or empty key throws. A duplicate key keeps the element already stored and leaves the
     * new one without a container.
     */
    private fun doAddMetaData(metaDataP:org.dorbevio.Value):Unit {
    val _key_ = metaDataP.internalGetKey()
    if (_key_ == null || _key_.equals("")) {
    throw Exception(Constants.EMPTY_KEY)
    }
    if (!_metaData.containsKey(_key_)) {
    _metaData.put(_key_,metaDataP)
    (metaDataP as KMFContainerImpl).setEContainer(this,RemoveFromContainerCommand(this,ActionType.REMOVE,Constants.ref_metaData,metaDataP),Constants.ref_metaData)
    (metaDataP as KMFContainerImpl).addInboundReference(this,Constants.ref_metaData)
    }
    }

    /**
     * Fluent add. It fires ADD even when the key was already present, since doAddMetaData returns
     * normally in that case.
     */
    open override fun addMetaData(metaDataP:org.dorbevio.Value):ContainerNode  {
    internal_addMetaData(metaDataP, true, true)
    return this
    }

    open override fun addAllMetaData(metaDataP:List<org.dorbevio.Value>):ContainerNode  {
    internal_addAllMetaData(metaDataP, true, true)
    return this
    }

    private fun internal_addMetaData(metaDataP:org.dorbevio.Value, setOpposite:Boolean, fireEvents:Boolean):Unit {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    doAddMetaData(metaDataP)
    if (fireEvents) {
    fireModelEvent(ModelEvent(ActionType.ADD,ElementAttributeType.CONTAINMENT,Constants.ref_metaData,metaDataP,null,this,this.path()))
    }
    }

    /**
     * Bulk add. It stops at the first element with an empty key, keeping the ones before it and
     * firing no ADD_ALL event.
     */
    private fun internal_addAllMetaData(metaDataP:List<org.dorbevio.Value>, setOpposite:Boolean, fireEvents:Boolean):Unit {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    for (el : org.dorbevio.Value in metaDataP) {
    doAddMetaData(el)
    }
    if (fireEvents) {
    fireModelEvent(ModelEvent(ActionType.ADD_ALL,ElementAttributeType.CONTAINMENT,Constants.ref_metaData,metaDataP,null,this,this.path()))
    }
    }

    open override fun removeMetaData(metaDataP:org.dorbevio.Value):ContainerNode  {
    internal_removeMetaData(metaDataP, true, true)
    return this
    }

    /**
     * Raised only while a remove-all that fires events is running. It silences single REMOVE
     * events on meta data until the REMOVE_ALL event has been fired.
     */
    var removeAllMetaDataCurrentlyProcessing:Boolean = false
    open override fun removeAllMetaData():ContainerNode  {
    internal_removeAllMetaData(true, true)
    return this
    }

    /**
     * Matches by current key. The inbound entry and the container are both cleared before the
     * REMOVE event, which carries the path the element had before.
     */
    private fun internal_removeMetaData(metaDataP:org.dorbevio.Value, setOpposite:Boolean, fireEvents:Boolean):Unit {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    if (_metaData.size != 0 && _metaData.containsKey(metaDataP.internalGetKey())) {
    val previousPathToBeRemoved = metaDataP.path()
    _metaData.remove(metaDataP.internalGetKey())
    (metaDataP as KMFContainerImpl).removeInboundReference(this,Constants.ref_metaData)
    (metaDataP as KMFContainerImpl).setEContainer(null,null,null)
    if (! removeAllMetaDataCurrentlyProcessing && fireEvents) {
    fireModelEvent(ModelEvent(ActionType.REMOVE,ElementAttributeType.CONTAINMENT,Constants.ref_metaData,metaDataP,previousPathToBeRemoved,this,this.path()))
    }
    }
    }

    /**
     * Detaches every Value from this node and empties the map. The REMOVE_ALL event is fired only
     * when fireEvents is true.
     */
    private fun internal_removeAllMetaData(setOpposite:Boolean, fireEvents:Boolean):Unit {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    if (fireEvents) {
    removeAllMetaDataCurrentlyProcessing = true
    }
    var temp_els:kotlin.collections.List<org.dorbevio.Value> = metaData
    for (el : org.dorbevio.Value in temp_els) {
    (el as KMFContainerImpl).removeInboundReference(this, Constants.ref_metaData)
    (el as KMFContainerImpl).setEContainer(null,null,null)
    }
    _metaData.clear()
    if (fireEvents) {
    fireModelEvent(ModelEvent(ActionType.REMOVE_ALL,ElementAttributeType.CONTAINMENT,Constants.ref_metaData,temp_els,null,this,this.path()))
    removeAllMetaDataCurrentlyProcessing = false
    }
    }

    /**
     * Component instances owned by this node, keyed by their internalGetKey.
     */
    private val _components:MutableMap<kotlin.String,ComponentInstance> = ConcurrentHashMap<kotlin.String,ComponentInstance>()
    /**
     * Live map. Changes made through it bypass the read-only check and fire no events.
     */
    fun get_components():MutableMap<kotlin.String,ComponentInstance> {
    return _components
    }

    open override var components:List<org.dorbevio.ComponentInstance>
    get() = _components.values.toList()
    set(componentsP) {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    if (componentsP == null) {
    throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
    }
    internal_components(componentsP,true,true)
    }

    /**
     * Same replace-all sequence as the other owned collections. Note that delete does not call it;
     * delete deletes each component instead.
     */
    fun internal_components(componentsP:List<org.dorbevio.ComponentInstance>,setOpposite:Boolean,fireEvents:Boolean) {
    if (!(_components.values == componentsP)) {
    val kmf_previousVal = java.util.HashMap(_components)
    this.internal_removeAllComponents(true, false)
    for (el : org.dorbevio.ComponentInstance in componentsP) {
    val elKey = el.internalGetKey()
    if (elKey == null) {
    throw Exception(Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
    } else {
    _components.put(elKey,el)
    (el as KMFContainerImpl).addInboundReference(this,Constants.ref_components)
    (el as KMFContainerImpl).setEContainer(this,RemoveFromContainerCommand(this,ActionType.REMOVE,Constants.ref_components,el),Constants.ref_components)
    }
    }
    if (fireEvents) {
    fireModelEvent(ModelEvent(ActionType.SET,ElementAttributeType.CONTAINMENT,Constants.ref_components,componentsP,kmf_previousVal,this,this.path()))
    }
    }
    }

    /**
     * A null or empty key throws. A key that is already present leaves the stored component in
     * place.
     */
    private fun doAddComponents(componentsP:org.dorbevio.ComponentInstance):Unit {
    val _key_ = componentsP.internalGetKey()
    if (_key_ == null || _key_.equals("")) {
    throw Exception(Constants.EMPTY_KEY)
    }
    if (!_components.containsKey(_key_)) {
    _components.put(_key_,componentsP)
    (componentsP as KMFContainerImpl).setEContainer(this,RemoveFromContainerCommand(this,ActionType.REMOVE,Constants.ref_components,componentsP),Constants.ref_components)
    (componentsP as KMFContainerImpl).addInboundReference(this,Constants.ref_components)
    }
    }

    open override fun addComponents(componentsP:org.dorbevio.ComponentInstance):ContainerNode  {
    internal_addComponents(componentsP, true, true)
    return this
    }

    open override fun addAllComponents(componentsP:List<org.dorbevio.ComponentInstance>):ContainerNode  {
    internal_addAllComponents(componentsP, true, true)
    return this
    }

    /**
     * Runs the read-only check, then the add, then an ADD event whose value is the component
     * itself.
     */
    private fun internal_addComponents(componentsP:org.dorbevio.ComponentInstance, setOpposite:Boolean, fireEvents:Boolean):Unit {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    doAddComponents(componentsP)
    if (fireEvents) {
    fireModelEvent(ModelEvent(ActionType.ADD,ElementAttributeType.CONTAINMENT,Constants.ref_components,componentsP,null,this,this.path()))
    }
    }

    /**
     * Bulk form. One ADD_ALL event carries the given list, including any entries that
     * doAddComponents skipped as duplicates.
     */
    private fun internal_addAllComponents(componentsP:List<org.dorbevio.ComponentInstance>, setOpposite:Boolean, fireEvents:Boolean):Unit {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    for (el : org.dorbevio.ComponentInstance in componentsP) {
    doAddComponents(el)
    }
    if (fireEvents) {
    fireModelEvent(ModelEvent(ActionType.ADD_ALL,ElementAttributeType.CONTAINMENT,Constants.ref_components,componentsP,null,this,this.path()))
    }
    }

    open override fun removeComponents(componentsP:org.dorbevio.ComponentInstance):ContainerNode  {
    internal_removeComponents(componentsP, true, true)
    return this
    }

    /**
     * Suppression flag for single REMOVE events on components during a remove-all that fires
     * events.
     */
    var removeAllComponentsCurrentlyProcessing:Boolean = false
    open override fun removeAllComponents():ContainerNode  {
    internal_removeAllComponents(true, true)
    return this
    }

    /**
     * The element's path is read before its container is cleared. A component whose key is not in
     * the map is left alone.
     */
    private fun internal_removeComponents(componentsP:org.dorbevio.ComponentInstance, setOpposite:Boolean, fireEvents:Boolean):Unit {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    if (_components.size != 0 && _components.containsKey(componentsP.internalGetKey())) {
    val previousPathToBeRemoved = componentsP.path()
    _components.remove(componentsP.internalGetKey())
    (componentsP as KMFContainerImpl).removeInboundReference(this,Constants.ref_components)
    (componentsP as KMFContainerImpl).setEContainer(null,null,null)
    if (! removeAllComponentsCurrentlyProcessing && fireEvents) {
    fireModelEvent(ModelEvent(ActionType.REMOVE,ElementAttributeType.CONTAINMENT,Constants.ref_components,componentsP,previousPathToBeRemoved,this,this.path()))
    }
    }
    }

    /**
     * A silent call (fireEvents false) never touches the suppression flag, which is how the
     * replace-all uses it.
     */
    private fun internal_removeAllComponents(setOpposite:Boolean, fireEvents:Boolean):Unit {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    if (fireEvents) {
    removeAllComponentsCurrentlyProcessing = true
    }
    var temp_els:kotlin.collections.List<org.dorbevio.ComponentInstance> = components
    for (el : org.dorbevio.ComponentInstance in temp_els) {
    (el as KMFContainerImpl).removeInboundReference(this, Constants.ref_components)
    (el as KMFContainerImpl).setEContainer(null,null,null)
    }
    _components.clear()
    if (fireEvents) {
    fireModelEvent(ModelEvent(ActionType.REMOVE_ALL,ElementAttributeType.CONTAINMENT,Constants.ref_components,temp_els,null,this,this.path()))
    removeAllComponentsCurrentlyProcessing = false
    }
    }

    /**
     * The single owned dictionary. Null means none.
     */
    private var dictionaryValue:Dictionary? = null
    open override var dictionary:Dictionary?
    get() = dictionaryValue
    set(dictionaryP) {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    internal_dictionary(dictionaryP,true,true)
    }

    /**
     * The old dictionary loses its container before the new one gets this node as container. The
     * previous value is kept for the SET event. Assigning the same instance again is a no-op.
     */
    fun internal_dictionary(dictionaryP:org.dorbevio.Dictionary?,setOpposite:Boolean,fireEvents:Boolean) {
    if (!(dictionaryValue == dictionaryP)) {
    if (dictionaryValue != null) {
    (dictionaryValue as KMFContainerImpl).setEContainer(null,null,null)
    }
    // The command given here is built with SET and a null value, unlike the collection commands,
    // which carry REMOVE and the element.
    if (dictionaryP != null) {
    (dictionaryP as KMFContainerImpl).setEContainer(this,RemoveFromContainerCommand(this,ActionType.SET,Constants.ref_dictionary,null),Constants.ref_dictionary)
    }
    val kmf_previousVal = dictionaryValue
    // The new dictionary records this node as a referrer, and the old one no longer does.
    if (dictionaryP != null) {
    (dictionaryP as KMFContainerImpl).addInboundReference(this,Constants.ref_dictionary)
    }
    if (dictionaryValue != null) {
    (dictionaryValue as KMFContainerImpl).removeInboundReference(this,Constants.ref_dictionary)
    }
    dictionaryValue = dictionaryP
    if (fireEvents) {
    fireModelEvent(ModelEvent(ActionType.SET,ElementAttributeType.CONTAINMENT,Constants.ref_dictionary,dictionaryP,kmf_previousVal,this,this.path()))
    }
    }
    }

    open override fun withDictionary(ref:Dictionary):ContainerNode  {
    this.dictionary = ref
    return this
    }
    /**
     * Plain reference: the type definition is not owned, so there is no container handling.
     */
    private var typeDefinitionValue:TypeDefinition? = null
    open override var typeDefinition:TypeDefinition?
    get() = typeDefinitionValue
    set(typeDefinitionP) {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    internal_typeDefinition(typeDefinitionP,true,true)
    }

    /**
     * Same inbound-reference rule as internal_dictionary: the old target loses its entry and the new
     * one gains it.
     */
    fun internal_typeDefinition(typeDefinitionP:org.dorbevio.TypeDefinition?,setOpposite:Boolean,fireEvents:Boolean) {
    // Only the inbound entry on the old and new targets changes; there is no opposite side.
    // Example: switching from T1 to T2 adds this node to T2's inbound record, removes it from
    // T1's, and fires SET with T2 as the new value and T1 as the old.
    if (!(typeDefinitionValue == typeDefinitionP)) {
    val kmf_previousVal = typeDefinitionValue
    if (typeDefinitionP != null) {
    (typeDefinitionP as KMFContainerImpl).addInboundReference(this,Constants.ref_typeDefinition)
    }
    if (typeDefinitionValue != null) {
    (typeDefinitionValue as KMFContainerImpl).removeInboundReference(this,Constants.ref_typeDefinition)
    }
    typeDefinitionValue = typeDefinitionP
    if (fireEvents) {
    fireModelEvent(ModelEvent(ActionType.SET,ElementAttributeType.REFERENCE,Constants.ref_typeDefinition,typeDefinitionP,kmf_previousVal,this,this.path()))
    }
    }
    }

    /**
     * Fluent form of the typeDefinition setter.
     */
    open override fun withTypeDefinition(ref:TypeDefinition):ContainerNode  {
    this.typeDefinition = ref
    return this
    }
    /**
     * Nodes that name this node as their host, keyed by each node's own key. These are references,
     * not owned elements.
     */
    private val _hosts:MutableMap<kotlin.String,ContainerNode> = ConcurrentHashMap<kotlin.String,ContainerNode>()
    /**
     * Live map. Writes made through it do not update the other node's host.
     */
    fun get_hosts():MutableMap<kotlin.String,ContainerNode> {
    return _hosts
    }

    open override var hosts:List<org.dorbevio.ContainerNode>
    get() = _hosts.values.toList()
    set(hostsP) {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    if (hostsP == null) {
    throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
    }
    internal_hosts(hostsP,true,true)
    }

    /**
     * Replaces the hosted nodes. Every listed node gets its host set to this node through
     * reflexiveMutator, whatever setOpposite says, and the silent remove-all before it resets the
     * old ones to null.
     */
    fun internal_hosts(hostsP:List<org.dorbevio.ContainerNode>,setOpposite:Boolean,fireEvents:Boolean) {
    if (!(_hosts.values == hostsP)) {
    val kmf_previousVal = java.util.HashMap(_hosts)
    this.internal_removeAllHosts(true, false)
    for (el : org.dorbevio.ContainerNode in hostsP) {
    val elKey = el.internalGetKey()
    if (elKey == null) {
    throw Exception(Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
    } else {
    _hosts.put(elKey,el)
    (el as KMFContainerImpl).addInboundReference(this,Constants.ref_hosts)
    // setOpposite is false so the other node does not call back into this one. fireEvents is
    // passed on, so the other node's SET event follows this call's flag.
    el.reflexiveMutator(ActionType.SET,Constants.ref_host,this,false,fireEvents)
    }
    }
    if (fireEvents) {
    fireModelEvent(ModelEvent(ActionType.SET,ElementAttributeType.REFERENCE,Constants.ref_hosts,hostsP,kmf_previousVal,this,this.path()))
    }
    }
    }

    /**
     * Unlike the owned adds, no container is set, because hosted nodes keep their own container. A
     * null or empty key throws, and a duplicate key is skipped.
     */
    private fun doAddHosts(hostsP:org.dorbevio.ContainerNode):Unit {
    val _key_ = hostsP.internalGetKey()
    if (_key_ == null || _key_.equals("")) {
    throw Exception(Constants.EMPTY_KEY)
    }
    if (!_hosts.containsKey(_key_)) {
    _hosts.put(_key_,hostsP)
    (hostsP as KMFContainerImpl).addInboundReference(this,Constants.ref_hosts)
    }
    }

    open override fun addHosts(hostsP:org.dorbevio.ContainerNode):ContainerNode  {
    internal_addHosts(hostsP, true, true)
    return this
    }

    open override fun addAllHosts(hostsP:List<org.dorbevio.ContainerNode>):ContainerNode  {
    internal_addAllHosts(hostsP, true, true)
    return this
    }

    /**
     * Example: A.addHosts(B) stores B under its key, records A in B's inbound entries, then asks B
     * to set its host to A with setOpposite false, so B does not add itself back to A.
     */
    private fun internal_addHosts(hostsP:org.dorbevio.ContainerNode, setOpposite:Boolean, fireEvents:Boolean):Unit {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    doAddHosts(hostsP)
    if (setOpposite) {
    hostsP.reflexiveMutator(ActionType.SET,Constants.ref_host,this,false,fireEvents)
    }
    if (fireEvents) {
    fireModelEvent(ModelEvent(ActionType.ADD,ElementAttributeType.REFERENCE,Constants.ref_hosts,hostsP,null,this,this.path()))
    }
    }

    /**
     * The two loops differ only in whether each node's host is set to this node. Without
     * setOpposite, only this side changes.
     */
    private fun internal_addAllHosts(hostsP:List<org.dorbevio.ContainerNode>, setOpposite:Boolean, fireEvents:Boolean):Unit {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    if (setOpposite) {
    for (el : org.dorbevio.ContainerNode in hostsP) {
    doAddHosts(el)
    el.reflexiveMutator(ActionType.SET,Constants.ref_host,this,false,fireEvents)
    }
    } else {
    for (el : org.dorbevio.ContainerNode in hostsP) {
    doAddHosts(el)
    }
    }
    if (fireEvents) {
    fireModelEvent(ModelEvent(ActionType.ADD_ALL,ElementAttributeType.REFERENCE,Constants.ref_hosts,hostsP,null,this,this.path()))
    }
    }

    /**
     * Public removal. With setOpposite true, the removed node's host is reset to null.
     */
    open override fun removeHosts(hostsP:org.dorbevio.ContainerNode):ContainerNode  {
    internal_removeHosts(hostsP, true, true)
    return this
    }

    open override fun removeAllHosts():ContainerNode  {
    internal_removeAllHosts(true, true)
    return this
    }

    /**
     * Here the REMOVE event is fired before the other node's host is reset, so listeners see this
     * side change first.
     */
    private fun internal_removeHosts(hostsP:org.dorbevio.ContainerNode, setOpposite:Boolean, fireEvents:Boolean):Unit {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    if (_hosts.size != 0 && _hosts.containsKey(hostsP.internalGetKey())) {
    val previousPathToBeRemoved = hostsP.path()
    _hosts.remove(hostsP.internalGetKey())
    (hostsP as KMFContainerImpl).removeInboundReference(this,Constants.ref_hosts)
    if (fireEvents) {
    fireModelEvent(ModelEvent(ActionType.REMOVE,ElementAttributeType.REFERENCE,Constants.ref_hosts,hostsP,previousPathToBeRemoved,this,this.path()))
    }
    if (setOpposite) {
    hostsP.reflexiveMutator(ActionType.SET,Constants.ref_host,null,false,fireEvents)
    }
    }
    }

    /**
     * Only with setOpposite true are the inbound entries dropped and each node's host reset to
     * null. Without it, the map is simply cleared.
     */
    private fun internal_removeAllHosts(setOpposite:Boolean, fireEvents:Boolean):Unit {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    var temp_els:kotlin.collections.List<org.dorbevio.ContainerNode> = hosts
    if (setOpposite) {
    for (el : org.dorbevio.ContainerNode in temp_els) {
    (el as KMFContainerImpl).removeInboundReference(this,Constants.ref_hosts)
    el.reflexiveMutator(ActionType.SET,Constants.ref_host,null,false,fireEvents)
    }
    }
    _hosts.clear()
    if (fireEvents) {
    fireModelEvent(ModelEvent(ActionType.REMOVE_ALL,ElementAttributeType.REFERENCE,Constants.ref_hosts,temp_els,null,this,this.path()))
    }
    }

    /**
     * The node that hosts this one. Its hosts map is the opposite side of this field.
     */
    private var hostValue:ContainerNode? = null
    open override var host:ContainerNode?
    get() = hostValue
    set(hostP) {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    internal_host(hostP,true,true)
    }

    /**
     * Example: B.host = A, with no host before, calls A.reflexiveMutator(ADD, hosts, B, false,
     * true). That reaches A's internal_addHosts with setOpposite false, so A stores B without
     * calling back. B then records itself in A's inbound entries, stores A and fires SET.
     */
    fun internal_host(hostP:org.dorbevio.ContainerNode?,setOpposite:Boolean,fireEvents:Boolean) {
    if (!(hostValue == hostP)) {
    if (setOpposite) {
    if (hostValue != null) {
    hostValue!!.reflexiveMutator(ActionType.REMOVE,Constants.ref_hosts,this,false,fireEvents)
    }
    if (hostP != null) {
    hostP.reflexiveMutator(ActionType.ADD,Constants.ref_hosts,this,false,fireEvents)
    }
    }
    // The previous host is captured after the opposite calls but before the field changes, so the
    // SET event still names it.
    val kmf_previousVal = hostValue
    // Same inbound rule as the other single references: the old host loses its entry.
    if (hostP != null) {
    (hostP as KMFContainerImpl).addInboundReference(this,Constants.ref_host)
    }
    if (hostValue != null) {
    (hostValue as KMFContainerImpl).removeInboundReference(this,Constants.ref_host)
    }
    hostValue = hostP
    if (fireEvents) {
    fireModelEvent(ModelEvent(ActionType.SET,ElementAttributeType.REFERENCE,Constants.ref_host,hostP,kmf_previousVal,this,this.path()))
    }
    }
    }

    /**
     * Fluent form of the host setter. It updates the new host's hosts map as well.
     */
    open override fun withHost(ref:ContainerNode):ContainerNode  {
    this.host = ref
    return this
    }
    /**
     * Fragment dictionaries owned by this node, keyed by their internalGetKey.
     */
    private val _fragmentDictionary:MutableMap<kotlin.String,FragmentDictionary> = ConcurrentHashMap<kotlin.String,FragmentDictionary>()
    /**
     * Live map. Writes made through it skip the container and event handling of the add and remove
     * methods.
     */
    fun get_fragmentDictionary():MutableMap<kotlin.String,FragmentDictionary> {
    return _fragmentDictionary
    }

    open override var fragmentDictionary:List<org.dorbevio.FragmentDictionary>
    get() = _fragmentDictionary.values.toList()
    set(fragmentDictionaryP) {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    if (fragmentDictionaryP == null) {
    throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
    }
    internal_fragmentDictionary(fragmentDictionaryP,true,true)
    }

    /**
     * Follows the shared replace-all sequence. Elements already in both the old and new sets are
     * detached and then attached again.
     */
    fun internal_fragmentDictionary(fragmentDictionaryP:List<org.dorbevio.FragmentDictionary>,setOpposite:Boolean,fireEvents:Boolean) {
    if (!(_fragmentDictionary.values == fragmentDictionaryP)) {
    val kmf_previousVal = java.util.HashMap(_fragmentDictionary)
    this.internal_removeAllFragmentDictionary(true, false)
    for (el : org.dorbevio.FragmentDictionary in fragmentDictionaryP) {
    val elKey = el.internalGetKey()
    if (elKey == null) {
    throw Exception(Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
    } else {
    _fragmentDictionary.put(elKey,el)
    (el as KMFContainerImpl).addInboundReference(this,Constants.ref_fragmentDictionary)
    (el as KMFContainerImpl).setEContainer(this,RemoveFromContainerCommand(this,ActionType.REMOVE,Constants.ref_fragmentDictionary,el),Constants.ref_fragmentDictionary)
    }
    }
    if (fireEvents) {
    fireModelEvent(ModelEvent(ActionType.SET,ElementAttributeType.CONTAINMENT,Constants.ref_fragmentDictionary,fragmentDictionaryP,kmf_previousVal,this,this.path()))
    }
    }
    }

    /**
     * A null or empty key throws. An existing key keeps the stored fragment dictionary, and the
     * passed one is not adopted.
     */
    private fun doAddFragmentDictionary(fragmentDictionaryP:org.dorbevio.FragmentDictionary):Unit {
    val _key_ = fragmentDictionaryP.internalGetKey()
    if (_key_ == null || _key_.equals("")) {
    throw Exception(Constants.EMPTY_KEY)
    }
    if (!_fragmentDictionary.containsKey(_key_)) {
    _fragmentDictionary.put(_key_,fragmentDictionaryP)
    (fragmentDictionaryP as KMFContainerImpl).setEContainer(this,RemoveFromContainerCommand(this,ActionType.REMOVE,Constants.ref_fragmentDictionary,fragmentDictionaryP),Constants.ref_fragmentDictionary)
    (fragmentDictionaryP as KMFContainerImpl).addInboundReference(this,Constants.ref_fragmentDictionary)
    }
    }

    open override fun addFragmentDictionary(fragmentDictionaryP:org.dorbevio.FragmentDictionary):ContainerNode  {
    internal_addFragmentDictionary(fragmentDictionaryP, true, true)
    return this
    }

    open override fun addAllFragmentDictionary(fragmentDictionaryP:List<org.dorbevio.FragmentDictionary>):ContainerNode  {
    internal_addAllFragmentDictionary(fragmentDictionaryP, true, true)
    return this
    }

    /**
     * The ADD event carries the element and this node's path. It is fired only after the element
     * has been adopted.
     */
    private fun internal_addFragmentDictionary(fragmentDictionaryP:org.dorbevio.FragmentDictionary, setOpposite:Boolean, fireEvents:Boolean):Unit {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    doAddFragmentDictionary(fragmentDictionaryP)
    if (fireEvents) {
    fireModelEvent(ModelEvent(ActionType.ADD,ElementAttributeType.CONTAINMENT,Constants.ref_fragmentDictionary,fragmentDictionaryP,null,this,this.path()))
    }
    }

    /**
     * Each element is adopted in list order. The ADD_ALL event is sent once, and only if no
     * element threw.
     */
    private fun internal_addAllFragmentDictionary(fragmentDictionaryP:List<org.dorbevio.FragmentDictionary>, setOpposite:Boolean, fireEvents:Boolean):Unit {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    for (el : org.dorbevio.FragmentDictionary in fragmentDictionaryP) {
    doAddFragmentDictionary(el)
    }
    if (fireEvents) {
    fireModelEvent(ModelEvent(ActionType.ADD_ALL,ElementAttributeType.CONTAINMENT,Constants.ref_fragmentDictionary,fragmentDictionaryP,null,this,this.path()))
    }
    }

    open override fun removeFragmentDictionary(fragmentDictionaryP:org.dorbevio.FragmentDictionary):ContainerNode  {
    internal_removeFragmentDictionary(fragmentDictionaryP, true, true)
    return this
    }

    /**
     * While a remove-all with events is running, single fragment-dictionary removals stay silent
     * until REMOVE_ALL has been fired.
     */
    var removeAllFragmentDictionaryCurrentlyProcessing:Boolean = false
    open override fun removeAllFragmentDictionary():ContainerNode  {
    internal_removeAllFragmentDictionary(true, true)
    return this
    }

    /**
     * A no-op on an empty map or an unknown key. The REMOVE event's old value is the element's
     * path from before it was detached.
     */
    private fun internal_removeFragmentDictionary(fragmentDictionaryP:org.dorbevio.FragmentDictionary, setOpposite:Boolean, fireEvents:Boolean):Unit {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    if (_fragmentDictionary.size != 0 && _fragmentDictionary.containsKey(fragmentDictionaryP.internalGetKey())) {
    val previousPathToBeRemoved = fragmentDictionaryP.path()
    _fragmentDictionary.remove(fragmentDictionaryP.internalGetKey())
    (fragmentDictionaryP as KMFContainerImpl).removeInboundReference(this,Constants.ref_fragmentDictionary)
    (fragmentDictionaryP as KMFContainerImpl).setEContainer(null,null,null)
    if (! removeAllFragmentDictionaryCurrentlyProcessing && fireEvents) {
    fireModelEvent(ModelEvent(ActionType.REMOVE,ElementAttributeType.CONTAINMENT,Constants.ref_fragmentDictionary,fragmentDictionaryP,previousPathToBeRemoved,this,this.path()))
    }
    }
    }

    /**
     * Clears inbound entries and containers for every element, then the map, and fires REMOVE_ALL
     * with the snapshot list when events are on.
     */
    private fun internal_removeAllFragmentDictionary(setOpposite:Boolean, fireEvents:Boolean):Unit {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    if (fireEvents) {
    removeAllFragmentDictionaryCurrentlyProcessing = true
    }
    var temp_els:kotlin.collections.List<org.dorbevio.FragmentDictionary> = fragmentDictionary
    for (el : org.dorbevio.FragmentDictionary in temp_els) {
    (el as KMFContainerImpl).removeInboundReference(this, Constants.ref_fragmentDictionary)
    (el as KMFContainerImpl).setEContainer(null,null,null)
    }
    _fragmentDictionary.clear()
    if (fireEvents) {
    fireModelEvent(ModelEvent(ActionType.REMOVE_ALL,ElementAttributeType.CONTAINMENT,Constants.ref_fragmentDictionary,temp_els,null,this,this.path()))
    removeAllFragmentDictionaryCurrentlyProcessing = false
    }
    }

    /**
     * Groups this node belongs to. Each group's subNodes relation is the opposite side.
     */
    private val _groups:MutableMap<kotlin.String,Group> = ConcurrentHashMap<kotlin.String,Group>()
    /**
     * Live map. Writes made through it leave the groups' subNodes unchanged.
     */
    fun get_groups():MutableMap<kotlin.String,Group> {
    return _groups
    }

    open override var groups:List<org.dorbevio.Group>
    get() = _groups.values.toList()
    set(groupsP) {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    if (groupsP == null) {
    throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
    }
    internal_groups(groupsP,true,true)
    }

    /**
     * Replaces the groups. Each listed group is asked to add this node to subNodes regardless of
     * setOpposite, after the silent remove-all has asked the old groups to drop it.
     */
    fun internal_groups(groupsP:List<org.dorbevio.Group>,setOpposite:Boolean,fireEvents:Boolean) {
    if (!(_groups.values == groupsP)) {
    val kmf_previousVal = java.util.HashMap(_groups)
    this.internal_removeAllGroups(true, false)
    for (el : org.dorbevio.Group in groupsP) {
    val elKey = el.internalGetKey()
    if (elKey == null) {
    throw Exception(Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
    } else {
    _groups.put(elKey,el)
    (el as KMFContainerImpl).addInboundReference(this,Constants.ref_groups)
    el.reflexiveMutator(ActionType.ADD,Constants.ref_subNodes,this,false,fireEvents)
    }
    }
    if (fireEvents) {
    fireModelEvent(ModelEvent(ActionType.SET,ElementAttributeType.REFERENCE,Constants.ref_groups,groupsP,kmf_previousVal,this,this.path()))
    }
    }
    }

    /**
     * No container is set, because groups are referenced, not owned. A null or empty key throws,
     * and a duplicate key is skipped.
     */
    private fun doAddGroups(groupsP:org.dorbevio.Group):Unit {
    val _key_ = groupsP.internalGetKey()
    if (_key_ == null || _key_.equals("")) {
    throw Exception(Constants.EMPTY_KEY)
    }
    if (!_groups.containsKey(_key_)) {
    _groups.put(_key_,groupsP)
    (groupsP as KMFContainerImpl).addInboundReference(this,Constants.ref_groups)
    }
    }

    open override fun addGroups(groupsP:org.dorbevio.Group):ContainerNode  {
    internal_addGroups(groupsP, true, true)
    return this
    }

    open override fun addAllGroups(groupsP:List<org.dorbevio.Group>):ContainerNode  {
    internal_addAllGroups(groupsP, true, true)
    return this
    }

    /**
     * With setOpposite true, the group is asked to add this node to its subNodes, with setOpposite
     * false so it does not call back. The event follows that call.
     */
    private fun internal_addGroups(groupsP:org.dorbevio.Group, setOpposite:Boolean, fireEvents:Boolean):Unit {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    doAddGroups(groupsP)
    if (setOpposite) {
    groupsP.reflexiveMutator(ActionType.ADD,Constants.ref_subNodes,this,false,fireEvents)
    }
    if (fireEvents) {
    fireModelEvent(ModelEvent(ActionType.ADD,ElementAttributeType.REFERENCE,Constants.ref_groups,groupsP,null,this,this.path()))
    }
    }

    /**
     * As with hosts, the loops differ only in whether each group's subNodes is updated.
     */
    private fun internal_addAllGroups(groupsP:List<org.dorbevio.Group>, setOpposite:Boolean, fireEvents:Boolean):Unit {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    if (setOpposite) {
    for (el : org.dorbevio.Group in groupsP) {
    doAddGroups(el)
    el.reflexiveMutator(ActionType.ADD,Constants.ref_subNodes,this,false,fireEvents)
    }
    } else {
    for (el : org.dorbevio.Group in groupsP) {
    doAddGroups(el)
    }
    }
    if (fireEvents) {
    fireModelEvent(ModelEvent(ActionType.ADD_ALL,ElementAttributeType.REFERENCE,Constants.ref_groups,groupsP,null,this,this.path()))
    }
    }

    open override fun removeGroups(groupsP:org.dorbevio.Group):ContainerNode  {
    internal_removeGroups(groupsP, true, true)
    return this
    }

    open override fun removeAllGroups():ContainerNode  {
    internal_removeAllGroups(true, true)
    return this
    }

    /**
     * An unknown key is ignored. Otherwise the inbound entry is dropped, the event is fired, and
     * then, if setOpposite is true, the group is asked to remove this node from subNodes.
     */
    private fun internal_removeGroups(groupsP:org.dorbevio.Group, setOpposite:Boolean, fireEvents:Boolean):Unit {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    if (_groups.size != 0 && _groups.containsKey(groupsP.internalGetKey())) {
    val previousPathToBeRemoved = groupsP.path()
    _groups.remove(groupsP.internalGetKey())
    (groupsP as KMFContainerImpl).removeInboundReference(this,Constants.ref_groups)
    if (fireEvents) {
    fireModelEvent(ModelEvent(ActionType.REMOVE,ElementAttributeType.REFERENCE,Constants.ref_groups,groupsP,previousPathToBeRemoved,this,this.path()))
    }
    if (setOpposite) {
    groupsP.reflexiveMutator(ActionType.REMOVE,Constants.ref_subNodes,this,false,fireEvents)
    }
    }
    }

    /**
     * Without setOpposite, the map is cleared but the groups keep their inbound entries and their
     * subNodes links.
     */
    private fun internal_removeAllGroups(setOpposite:Boolean, fireEvents:Boolean):Unit {
    if (isReadOnly()) {
    throw Exception(Constants.READ_ONLY_EXCEPTION)
    }
    var temp_els:kotlin.collections.List<org.dorbevio.Group> = groups
    if (setOpposite) {
    for (el : org.dorbevio.Group in temp_els) {
    (el as KMFContainerImpl).removeInboundReference(this,Constants.ref_groups)
    el.reflexiveMutator(ActionType.REMOVE,Constants.ref_subNodes,this,false,fireEvents)
    }
    }
    _groups.clear()
    if (fireEvents) {
    fireModelEvent(ModelEvent(ActionType.REMOVE_ALL,ElementAttributeType.REFERENCE,Constants.ref_groups,temp_els,null,this,this.path()))
    }
    }

    /**
     * Dispatches a mutation by relation or attribute name. Single-valued slots treat SET and ADD
     * alike, REMOVE as a reset to null, and RENEW_INDEX as nothing to do. Collections route to
     * their internal add and remove methods, passing setOpposite and fireEvents on unchanged.
     */
    open override fun reflexiveMutator(mutationType:ActionType, refName:kotlin.String, value:Any?, setOpposite:Boolean, fireEvents:Boolean) {
    when(refName) {
    // A value that is not a String becomes a null name, which still triggers a rename if the name
    // was set.
    Constants.att_name -> internal_name((value as? kotlin.String), fireEvents)
    // The value is turned into text first, and only "true" in any letter case gives true. For
    // example, "TRUE" gives true, while "yes", "1" and a null value (which becomes the text null)
    // all give false, so this path never stores null.
    Constants.att_started -> internal_started((value.toString().toBoolean()), fireEvents)
    Constants.ref_typeDefinition -> when(mutationType) {
    ActionType.SET -> internal_typeDefinition((value as? org.dorbevio.TypeDefinition), setOpposite, fireEvents)
    ActionType.REMOVE -> internal_typeDefinition(null, setOpposite, fireEvents)
    ActionType.ADD -> internal_typeDefinition((value as? org.dorbevio.TypeDefinition), setOpposite, fireEvents)
    // A single reference is not stored by key, so a child rename has nothing here to move.
    ActionType.RENEW_INDEX -> null
    else -> throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
    }
    Constants.ref_dictionary -> when(mutationType) {
    ActionType.SET -> internal_dictionary((value as? org.dorbevio.Dictionary), setOpposite, fireEvents)
    ActionType.REMOVE -> internal_dictionary(null, setOpposite, fireEvents)
    ActionType.ADD -> internal_dictionary((value as? org.dorbevio.Dictionary), setOpposite, fireEvents)
    ActionType.RENEW_INDEX -> null
    else -> throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
    }
    Constants.ref_fragmentDictionary -> when(mutationType) {
    // A hard cast: a value of another type throws ClassCastException before any change is made.
    ActionType.ADD -> internal_addFragmentDictionary((value as org.dorbevio.FragmentDictionary), setOpposite, fireEvents)
    ActionType.ADD_ALL -> internal_addAllFragmentDictionary((value as List<org.dorbevio.FragmentDictionary>), setOpposite, fireEvents)
    ActionType.REMOVE -> internal_removeFragmentDictionary((value as org.dorbevio.FragmentDictionary), setOpposite, fireEvents)
    ActionType.REMOVE_ALL -> this.internal_removeAllFragmentDictionary(setOpposite, fireEvents)
    // value is the old key; move the element under its new key
    ActionType.RENEW_INDEX -> {
        // Example: a fragment dictionary stored under k1 is renamed and now reports k2. This finds
        // k1, reads the new key k2 and moves the entry there. An old key that is absent, such as
        // one already moved, is ignored.
        if (_fragmentDictionary.size != 0 && _fragmentDictionary.containsKey(value)) {
            val obj = _fragmentDictionary.get(value)
            val objNewKey = obj!!.internalGetKey()
            if (objNewKey == null) {
                // The entry under the old key is left in place when the element now reports a null
                // key.
                throw Exception("Key newed to null " + obj)
            } else {
                _fragmentDictionary.remove(value)
                _fragmentDictionary.put(objNewKey, obj)
            }
        }
    }
    else -> throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
    }
    Constants.ref_metaData -> when(mutationType) {
    ActionType.ADD -> internal_addMetaData((value as org.dorbevio.Value), setOpposite, fireEvents)
    ActionType.ADD_ALL -> internal_addAllMetaData((value as List<org.dorbevio.Value>), setOpposite, fireEvents)
    ActionType.REMOVE -> internal_removeMetaData((value as org.dorbevio.Value), setOpposite, fireEvents)
    ActionType.REMOVE_ALL -> this.internal_removeAllMetaData(setOpposite, fireEvents)
    ActionType.RENEW_INDEX -> {
        // Same re-keying for meta data. value is the old key, and the element already reports its
        // new one.
        if (_metaData.size != 0 && _metaData.containsKey(value)) {
            val obj = _metaData.get(value)
            val objNewKey = obj!!.internalGetKey()
            if (objNewKey == null) {
                throw Exception("Key newed to null " + obj)
            } else {
                _metaData.remove(value)
                _metaData.put(objNewKey, obj)
            }
        }
    }
    else -> throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
    }
    Constants.ref_components -> when(mutationType) {
    ActionType.ADD -> internal_addComponents((value as org.dorbevio.ComponentInstance), setOpposite, fireEvents)
    ActionType.ADD_ALL -> internal_addAllComponents((value as List<org.dorbevio.ComponentInstance>), setOpposite, fireEvents)
    ActionType.REMOVE -> internal_removeComponents((value as org.dorbevio.ComponentInstance), setOpposite, fireEvents)
    ActionType.REMOVE_ALL -> this.internal_removeAllComponents(setOpposite, fireEvents)
    ActionType.RENEW_INDEX -> {
        // Same re-keying for components. Removing and putting under the new key keeps the map free
        // of stale keys.
        if (_components.size != 0 && _components.containsKey(value)) {
            val obj = _components.get(value)
            val objNewKey = obj!!.internalGetKey()
            if (objNewKey == null) {
                throw Exception("Key newed to null " + obj)
            } else {
                _components.remove(value)
                _components.put(objNewKey, obj)
            }
        }
    }
    else -> throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
    }
    Constants.ref_hosts -> when(mutationType) {
    // Reached from another node's internal_host when this node is its new host. setOpposite
    // arrives as false, so this node does not set the other's host again.
    ActionType.ADD -> internal_addHosts((value as org.dorbevio.ContainerNode), setOpposite, fireEvents)
    ActionType.ADD_ALL -> internal_addAllHosts((value as List<org.dorbevio.ContainerNode>), setOpposite, fireEvents)
    ActionType.REMOVE -> internal_removeHosts((value as org.dorbevio.ContainerNode), setOpposite, fireEvents)
    // As for the containment collections, the passed flags are forwarded, so a silent remove-all
    // stays silent.
    ActionType.REMOVE_ALL -> internal_removeAllHosts(setOpposite, fireEvents)
    ActionType.RENEW_INDEX -> {
        // Re-keys a hosted node after its rename, using the old key the renamed node advertised.
        if (_hosts.size != 0 && _hosts.containsKey(value)) {
            val obj = _hosts.get(value)
            val objNewKey = obj!!.internalGetKey()
            if (objNewKey == null) {
                throw Exception("Key newed to null " + obj)
            } else {
                _hosts.remove(value)
                _hosts.put(objNewKey, obj)
            }
        }
    }
    else -> throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
    }
    Constants.ref_host -> when(mutationType) {
    // Reached from internal_addHosts and internal_removeHosts of the other node, with a null value
    // meaning no host.
    ActionType.SET -> internal_host((value as? org.dorbevio.ContainerNode), setOpposite, fireEvents)
    ActionType.REMOVE -> internal_host(null, setOpposite, fireEvents)
    ActionType.ADD -> internal_host((value as? org.dorbevio.ContainerNode), setOpposite, fireEvents)
    ActionType.RENEW_INDEX -> null
    else -> throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
    }
    Constants.ref_groups -> when(mutationType) {
    // The group side calls these with setOpposite false, so this node only updates its own map.
    ActionType.ADD -> internal_addGroups((value as org.dorbevio.Group), setOpposite, fireEvents)
    ActionType.ADD_ALL -> internal_addAllGroups((value as List<org.dorbevio.Group>), setOpposite, fireEvents)
    ActionType.REMOVE -> internal_removeGroups((value as org.dorbevio.Group), setOpposite, fireEvents)
    ActionType.REMOVE_ALL -> internal_removeAllGroups(setOpposite, fireEvents)
    ActionType.RENEW_INDEX -> {
        // Re-keys a group after a rename, in the same way as the owned collections.
        if (_groups.size != 0 && _groups.containsKey(value)) {
            val obj = _groups.get(value)
            val objNewKey = obj!!.internalGetKey()
            if (objNewKey == null) {
                throw Exception("Key newed to null " + obj)
            } else {
                _groups.remove(value)
                _groups.put(objNewKey, obj)
            }
        }
    }
    else -> throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
    }
    Constants.ref_networkInformation -> when(mutationType) {
    // Casts as the other collections do: a single NetworkInfo for ADD and REMOVE, and a list for
    // ADD_ALL.
    ActionType.ADD -> internal_addNetworkInformation((value as org.dorbevio.NetworkInfo), setOpposite, fireEvents)
    ActionType.ADD_ALL -> internal_addAllNetworkInformation((value as List<org.dorbevio.NetworkInfo>), setOpposite, fireEvents)
    ActionType.REMOVE -> internal_removeNetworkInformation((value as org.dorbevio.NetworkInfo), setOpposite, fireEvents)
    ActionType.REMOVE_ALL -> this.internal_removeAllNetworkInformation(setOpposite, fireEvents)
    ActionType.RENEW_INDEX -> {
        // Re-keys a network information entry whose own name changed.
        if (_networkInformation.size != 0 && _networkInformation.containsKey(value)) {
            val obj = _networkInformation.get(value)
            val objNewKey = obj!!.internalGetKey()
            if (objNewKey == null) {
                throw Exception("Key newed to null " + obj)
            } else {
                _networkInformation.remove(value)
                _networkInformation.put(objNewKey, obj)
            }
        }
    }
    else -> throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
    }
    else -> throw Exception("Can not reflexively " + mutationType + " for " + refName + " on " + this)
    }
    }

    /**
     * The key is the encoded form of the name alone, computed on first use and cached until
     * internal_name clears it. Nothing else here invalidates the cache.
     */
    override fun internalGetKey():kotlin.String? {
    if (key_cache != null) {
    return key_cache
    }
    key_cache = KevURLEncoder.encode(name).toString()
    return key_cache
    }

    /**
     * A direct lookup by stored key. It returns null when the key is absent.
     */
    open override fun findFragmentDictionaryByID(key:kotlin.String):org.dorbevio.FragmentDictionary?  {
    return _fragmentDictionary.get(key)
    }

    open override fun findMetaDataByID(key:kotlin.String):org.dorbevio.Value?  {
    return _metaData.get(key)
    }

    open override fun findComponentsByID(key:kotlin.String):org.dorbevio.ComponentInstance?  {
    return _components.get(key)
    }

    open override fun findHostsByID(key:kotlin.String):org.dorbevio.ContainerNode?  {
    return _hosts.get(key)
    }

    open override fun findGroupsByID(key:kotlin.String):org.dorbevio.Group?  {
    return _groups.get(key)
    }

    open override fun findNetworkInformationByID(key:kotlin.String):org.dorbevio.NetworkInfo?  {
    return _networkInformation.get(key)
    }

    /**
     * Single-valued relations match only if the stored element's current key equals idP.
     * Collection relations use their map lookups, and an unknown relation name returns null.
     */
    open override fun findByID(relationName:kotlin.String, idP:kotlin.String):KMFContainer?  {
    when(relationName) {
    Constants.ref_typeDefinition -> {
    val objFound = typeDefinition;
    if (objFound != null && objFound!!.internalGetKey() == idP) {
    return objFound!!
    } else {
    return null
    }
    }
    Constants.ref_dictionary -> {
    val objFound = dictionary;
    if (objFound != null && objFound!!.internalGetKey() == idP) {
    return objFound!!
    } else {
    return null
    }
    }
    Constants.ref_fragmentDictionary -> return this.findFragmentDictionaryByID(idP)
    Constants.ref_metaData -> return this.findMetaDataByID(idP)
    Constants.ref_components -> return this.findComponentsByID(idP)
    Constants.ref_hosts -> return this.findHostsByID(idP)
    Constants.ref_host -> {
    val objFound = host;
    if (objFound != null && objFound!!.internalGetKey() == idP) {
    return objFound!!
    } else {
    return null
    }
    }
    Constants.ref_groups -> return this.findGroupsByID(idP)
    Constants.ref_networkInformation -> return this.findNetworkInformationByID(idP)
    else -> return null
    }
    }

    /**
     * Contained relations (dictionary, fragment dictionaries, meta data, components, network
     * information) are offered first, then references (type definition, hosts, host, groups).
     * beginVisitRef only decides whether the elements are walked; endVisitRef is called either
     * way. Each map is walked through its keys, looking each element up again as it goes.
     */
    override fun visit(visitor:ModelVisitor, recursive:Boolean, containedReference:Boolean, nonContainedReference:Boolean):Unit {
    visitor.beginVisitElem(this)
    if (containedReference) {
    if (visitor.beginVisitRef(Constants.ref_dictionary, Constants.org_dorbevio_Dictionary)) {
    this.internal_visit(visitor, dictionary, recursive, containedReference, nonContainedReference, Constants.ref_dictionary)
    }
    visitor.endVisitRef(Constants.ref_dictionary)
    if (visitor.beginVisitRef(Constants.ref_fragmentDictionary, Constants.org_dorbevio_FragmentDictionary)) {
    for (key in _fragmentDictionary.keys) {
    this.internal_visit(visitor, _fragmentDictionary.get(key), recursive, containedReference, nonContainedReference, Constants.ref_fragmentDictionary)
    }
    }
    visitor.endVisitRef(Constants.ref_fragmentDictionary)
    if (visitor.beginVisitRef(Constants.ref_metaData, Constants.org_dorbevio_Value)) {
    for (key in _metaData.keys) {
    this.internal_visit(visitor, _metaData.get(key), recursive, containedReference, nonContainedReference, Constants.ref_metaData)
    }
    }
    visitor.endVisitRef(Constants.ref_metaData)
    if (visitor.beginVisitRef(Constants.ref_components, Constants.org_dorbevio_ComponentInstance)) {
    for (key in _components.keys) {
    this.internal_visit(visitor, _components.get(key), recursive, containedReference, nonContainedReference, Constants.ref_components)
    }
    }
    visitor.endVisitRef(Constants.ref_components)
    if (visitor.beginVisitRef(Constants.ref_networkInformation, Constants.org_dorbevio_NetworkInfo)) {
    for (key in _networkInformation.keys) {
    this.internal_visit(visitor, _networkInformation.get(key), recursive, containedReference, nonContainedReference, Constants.ref_networkInformation)
    }
    }
    visitor.endVisitRef(Constants.ref_networkInformation)
    }
    // Non-contained targets are visited only when nonContainedReference is true. The rename path
    // in internal_name passes false here.
    if (nonContainedReference) {
    if (visitor.beginVisitRef(Constants.ref_typeDefinition, Constants.org_dorbevio_TypeDefinition)) {
    this.internal_visit(visitor, typeDefinition, recursive, containedReference, nonContainedReference, Constants.ref_typeDefinition)
    }
    visitor.endVisitRef(Constants.ref_typeDefinition)
    if (visitor.beginVisitRef(Constants.ref_hosts, Constants.org_dorbevio_ContainerNode)) {
    for (key in _hosts.keys) {
    this.internal_visit(visitor, _hosts.get(key), recursive, containedReference, nonContainedReference, Constants.ref_hosts)
    }
    }
    visitor.endVisitRef(Constants.ref_hosts)
    if (visitor.beginVisitRef(Constants.ref_host, Constants.org_dorbevio_ContainerNode)) {
    this.internal_visit(visitor, host, recursive, containedReference, nonContainedReference, Constants.ref_host)
    }
    visitor.endVisitRef(Constants.ref_host)
    if (visitor.beginVisitRef(Constants.ref_groups, Constants.org_dorbevio_Group)) {
    for (key in _groups.keys) {
    this.internal_visit(visitor, _groups.get(key), recursive, containedReference, nonContainedReference, Constants.ref_groups)
    }
    }
    visitor.endVisitRef(Constants.ref_groups)
    }
    visitor.endVisitElem(this)
    }

    /**
     * Reports the two attributes in a fixed order, name then started, with their current values,
     * null included.
     */
    override fun visitAttributes(visitor:ModelAttributeVisitor):Unit {
    visitor.visit(name, Constants.att_name, this)
    visitor.visit(started, Constants.att_started, this)
    }

    /**
     * Returns the constant for this metaclass name, whatever the instance's state.
     */
    open override fun metaClassName():kotlin.String {
    return Constants.org_dorbevio_ContainerNode
    }

}

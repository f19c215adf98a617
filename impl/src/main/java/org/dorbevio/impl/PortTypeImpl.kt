/*
 * Holds one model element with two key-forming string attributes (name, version) and two plain
 * flags (abstract, synchrone). It also holds two keyed sets it only points to (deployUnits,
 * superTypes), one keyed set it owns (metaData) and one owned single slot (dictionaryType). Each
 * mutator first checks the read-only state, then updates a ConcurrentHashMap keyed by the target's
 * internalGetKey string. It also records or drops this element as an inbound referrer on that
 * target and fires a ModelEvent. Changing name or version changes this element's own key, so the
 * setters reset the cached key and path and ask the parent and referrers to re-key through
 * RENEW_INDEX. reflexiveMutator routes string-named mutations into the same internal methods, and
 * general container behaviour is forwarded to KMFContainerImpl.
 */
package org.dorbevio.impl

import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

import org.dorbevio.DeployUnit
import org.dorbevio.DictionaryType
import org.dorbevio.PortType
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
import org.dorbevio.modeling.api.util.ModelAttributeVisitor
import org.dorbevio.modeling.api.util.ModelVisitor
import org.dorbevio.util.Constants

/**
 * KMFContainerImpl is listed without a constructor call, so it is an interface: it carries the
 * shared container logic, while this class supplies the storage that logic reads through the
 * overridden internal_ and cache properties below.
 */
class PortTypeImpl : KMFContainerImpl, PortType {

    override var internal_containmentRefName: String? = null
    override var internal_eContainer: KMFContainer? = null
    override var internal_unsetCmd: RemoveFromContainerCommand? = null
    override var internal_readOnlyElem: Boolean = false
    override var internal_recursive_readOnlyElem: Boolean = false
    /**
     * Maps each element that points at this one to the reference names it uses. This class keeps
     * the same bookkeeping on its own targets by calling addInboundReference and
     * removeInboundReference on them, and delete empties this map only after the referrers have
     * been told of the removal.
     */
    override var internal_inboundReferences: HashMap<KMFContainer , Set<String>> = HashMap<KMFContainer,Set<String>>()
    override var internal_deleteInProgress: Boolean = false
    override var internal_is_deleted: Boolean = false
    override var is_root: Boolean = false
    override var internal_modelElementListeners: List<ModelElementListener>? = null
    override var internal_modelTreeListeners: List<ModelElementListener>? = null
    /**
     * Cached path and key strings, where null means not yet computed. internalGetKey fills
     * key_cache on its first call, and the name and version setters reset both caches to null
     * because the key is built from those two attributes.
     */
    override var path_cache: String? = null
    override var key_cache: String? = null

    override fun metaClassName(): String {
        return Constants.org_dorbevio_PortType
    }

    /**
     * This and the overrides below forward to KMFContainerImpl; the super<KMFContainerImpl> form
     * names which supertype's implementation runs.
     */
    public override fun isDeleted() : Boolean {
        return super<KMFContainerImpl>.isDeleted()
    }

    /**
     * The steps run in this order. internal_deleteInProgress is set first. Then outgoing
     * references are dropped and the dictionary type and contained metadata are deleted. Next,
     * referrers are told of the removal and the inbound map is cleared. Then internal_unsetCmd
     * detaches this element from its parent, and only then is it marked deleted.
     */
    public override fun delete() {
        internal_deleteInProgress = true
        // These public removers fire REMOVE_ALL events and throw when the element is read-only, so
        // deleting a read-only element fails here, before anything else is changed.
        removeAllDeployUnits()
        removeAllSuperTypes()
        if(dictionaryType != null) {
            (dictionaryType!! as KMFContainerImpl).removeInboundReference(this,Constants.ref_dictionaryType)
            // The dictionary type is an owned child, so it is deleted with this element rather
            // than merely unlinked, and the slot is nulled afterwards.
            dictionaryType!!.delete()
            dictionaryType = null
        }
        // The metaData getter returns a fresh list, so if a child's delete takes it out of
        // _metaData, this loop still runs over the original entries.
        for ( el in metaData!!) {
            el.delete()
        }
        advertiseInboundRefs(ActionType.REMOVE,this)
        internal_inboundReferences.clear()
        // With no stored unset command, the element is not detached from any parent; it is still
        // marked deleted on the next line.
        internal_unsetCmd?.run()
        internal_is_deleted = true
    }

    public override fun eContainer():KMFContainer? {
        return super<KMFContainerImpl>.eContainer()
    }

    public override fun addInboundReference(referrer: KMFContainer,refName:String){
        super<KMFContainerImpl>.addInboundReference(referrer,refName)
    }

    public override fun removeInboundReference(referrer: KMFContainer,refName:String){
        super<KMFContainerImpl>.removeInboundReference(referrer,refName)
    }

    public override fun advertiseInboundRefs(action:ActionType,value:Any?){
        super<KMFContainerImpl>.advertiseInboundRefs(action,value)
    }

    public override fun setRecursiveReadOnly(){
        super<KMFContainerImpl>.setRecursiveReadOnly()
    }

    public override fun setInternalReadOnly(){
        super<KMFContainerImpl>.setInternalReadOnly()
    }

    public override fun setInternalRecursiveReadOnly(){
        super<KMFContainerImpl>.setInternalRecursiveReadOnly()
    }

    public override fun getRefInParent(): String? {
        return super<KMFContainerImpl>.getRefInParent()
    }

    public override fun isReadOnly() : Boolean {
        return super<KMFContainerImpl>.isReadOnly()
    }

    public override fun isRecursiveReadOnly() : Boolean {
        return super<KMFContainerImpl>.isRecursiveReadOnly()
    }

    public override fun setEContainer(container: KMFContainer?, unsetCmd: RemoveFromContainerCommand?,refNameInParent: String?) {
        super<KMFContainerImpl>.setEContainer(container,unsetCmd,refNameInParent)
    }

    public override fun select(query: String): List<KMFContainer> {
        return super<KMFContainerImpl>.select(query)
    }

    public override fun fireModelEvent(evt: ModelEvent) {
        super<KMFContainerImpl>.fireModelEvent(evt)
    }

    public override fun addModelElementListener(lst: ModelElementListener) {
        super<KMFContainerImpl>.addModelElementListener(lst)
    }

    public override fun removeModelElementListener(lst: ModelElementListener) {
        super<KMFContainerImpl>.removeModelElementListener(lst)
    }

    public override fun removeAllModelElementListeners() {
        super<KMFContainerImpl>.removeAllModelElementListeners()
    }

    public override fun fireModelEventOnTree(evt: ModelEvent) {
        super<KMFContainerImpl>.fireModelEventOnTree(evt)
    }

    public override fun addModelTreeListener(lst: ModelElementListener) {
        super<KMFContainerImpl>.addModelTreeListener(lst)
    }

    public override fun removeModelTreeListener(lst: ModelElementListener) {
        super<KMFContainerImpl>.removeModelTreeListener(lst)
    }

    public override fun removeAllModelTreeListeners() {
        super<KMFContainerImpl>.removeAllModelTreeListeners()
    }

    override fun internal_visit(visitor: ModelVisitor, internalElem: KMFContainer?, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean, refName: String) {
        super<KMFContainerImpl>.internal_visit(visitor,internalElem,recursive,containedReference,nonContainedReference,refName)
    }

    public override fun isRoot():Boolean{
        return super<KMFContainerImpl>.isRoot()
    }

    public override fun path():String{
        return super<KMFContainerImpl>.path()
    }

    public override fun modelEquals(similarObj: KMFContainer?): Boolean {
        return super<KMFContainerImpl>.modelEquals(similarObj)
    }

    public override fun deepModelEquals(similarObj: KMFContainer?): Boolean {
        return super<KMFContainerImpl>.deepModelEquals(similarObj)
    }

    public override fun findByPath(query: String): KMFContainer? {
        return super<KMFContainerImpl>.findByPath(query)
    }

    public override fun createTraces(similarObj: KMFContainer?, isInter: Boolean, isMerge: Boolean, onlyReferences: Boolean, onlyAttributes: Boolean): List<ModelTrace> {
        return super<KMFContainerImpl>.createTraces(similarObj,isInter,isMerge,onlyReferences,onlyAttributes)
    }

    public override fun toTraces(attributes: Boolean, references: Boolean): List<ModelTrace> {
        return super<KMFContainerImpl>.toTraces(attributes,references)
    }

    public override fun visitNotContained(visitor: ModelVisitor) {
        super<KMFContainerImpl>.visitNotContained(visitor)
    }

    public override fun visitContained(visitor: ModelVisitor) {
        super<KMFContainerImpl>.visitContained(visitor)
    }

    public override fun visitReferences(visitor: ModelVisitor) {
        super<KMFContainerImpl>.visitReferences(visitor)
    }

    public override fun deepVisitNotContained(visitor: ModelVisitor) {
        super<KMFContainerImpl>.deepVisitNotContained(visitor)
    }

    public override fun deepVisitContained(visitor: ModelVisitor) {
        super<KMFContainerImpl>.deepVisitContained(visitor)
    }

    public override fun deepVisitReferences(visitor: ModelVisitor) {
        super<KMFContainerImpl>.deepVisitReferences(visitor)
    }

    /**
     * Goes through the name setter, so the read-only check, the key renewal and the events all
     * run; it returns this for chaining.
     */
    override fun withName(p : String):PortType{
        name = p
        return this
    }
    private var _name:String? = Constants.STRING_DEFAULTVAL
    override var name: String?
    get() {
        return _name
    }
    set(iP : String?) {
        // Setting through the property always fires events; reflexiveMutator is the path that can
        // pass fireEvents = false.
        internal_name(iP,true)

    }
    /**
     * Changes name, which is half of this element's key, and keeps every keyed map that holds this
     * element in step. The old path and key are captured before anything changes. Then the value
     * is swapped and a SET event fires. The parent and referrers re-key from the old id, a
     * RENEW_INDEX event reports the new path, and cached data in contained children is cleared.
     */
    private fun internal_name(iP : String?,fireEvents : Boolean = true) {
        // The read-only check comes before the equality test, so even a no-op assignment on a
        // read-only element throws.
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        // Assigning the current value returns at once, with no events and no cache reset.
        if(iP == name){
            return;
        }
        val oldPath = path()
        // Taken before key_cache is reset, so it returns the cached or old-name key, which is the
        // string the parent and referrers still use as the map key.
        val oldId = internalGetKey()
        // Cleared so that the next path() and internalGetKey calls rebuild from the new name
        // instead of returning the stale strings.
        path_cache = null
        key_cache = null
        val previousParent = eContainer();
        val previousRefNameInParent = getRefInParent()
        val kmf_previousVal = name
        _name = iP
        if (fireEvents) {
            fireModelEvent(ModelEvent(ActionType.SET,ElementAttributeType.ATTRIBUTE,Constants.att_name,name,kmf_previousVal,this,oldPath))
        }
        // The parent looks up this child by oldId under its reference name and re-inserts it under
        // the new key; previousRefNameInParent is asserted non-null whenever a parent exists.
        if(previousParent != null){previousParent.reflexiveMutator(ActionType.RENEW_INDEX,previousRefNameInParent!!,oldId,false,false)}
        // Referrers such as elements holding this one in their own keyed maps get the same
        // RENEW_INDEX with the old key, so their lookups by the new key keep working.
        advertiseInboundRefs(ActionType.RENEW_INDEX,oldId)
        if (fireEvents) {
            // The second event carries the freshly computed path as its value, with oldPath
            // alongside, so listeners can map the old location to the new one.
            fireModelEvent(ModelEvent(ActionType.RENEW_INDEX,ElementAttributeType.ATTRIBUTE,Constants.att_name,path(),null,this,oldPath))
        }
        // Runs the cache-cleaning visitor recursively over contained references only (recursive =
        // true, contained = true, non-contained = false), since children under this element may
        // have cached data built on its old key.
        visit(cleanCacheVisitor,true,true,false)
    }
    override fun withVersion(p : String):PortType{
        version = p
        return this
    }
    private var _version:String? = Constants.STRING_DEFAULTVAL
    override var version: String?
    get() {
        return _version
    }
    set(iP : String?) {
        internal_version(iP,true)

    }
    /**
     * Same steps as internal_name, because version is the other half of the key: the old key is
     * captured, caches are reset, and the parent and referrers re-index before the RENEW_INDEX
     * event and the child cache sweep.
     */
    private fun internal_version(iP : String?,fireEvents : Boolean = true) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if(iP == version){
            return;
        }
        val oldPath = path()
        val oldId = internalGetKey()
        path_cache = null
        key_cache = null
        val previousParent = eContainer();
        val previousRefNameInParent = getRefInParent()
        val kmf_previousVal = version
        _version = iP
        if (fireEvents) {
            fireModelEvent(ModelEvent(ActionType.SET,ElementAttributeType.ATTRIBUTE,Constants.att_version,version,kmf_previousVal,this,oldPath))
        }
        if(previousParent != null){previousParent.reflexiveMutator(ActionType.RENEW_INDEX,previousRefNameInParent!!,oldId,false,false)}
        advertiseInboundRefs(ActionType.RENEW_INDEX,oldId)
        if (fireEvents) {
            fireModelEvent(ModelEvent(ActionType.RENEW_INDEX,ElementAttributeType.ATTRIBUTE,Constants.att_version,path(),null,this,oldPath))
        }
        visit(cleanCacheVisitor,true,true,false)
    }
    override fun withAbstract(p : Boolean):PortType{
        abstract = p
        return this
    }
    private var abstract_:Boolean? = Constants.BOOLEAN_DEFAULTVAL
    override var abstract: Boolean?
    get() {
        return abstract_
    }
    set(iP : Boolean?) {
        internal_abstract(iP,true)

    }
    /**
     * abstract is not part of the key, so unlike name and version there is no cache reset and no
     * re-indexing; only the read-only check, the equality short-cut and one SET event.
     */
    private fun internal_abstract(iP : Boolean?,fireEvents : Boolean = true) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if(iP == abstract){
            return;
        }
        val oldPath = path()
        val kmf_previousVal = abstract_
        abstract_ = iP
        if (fireEvents) {
            fireModelEvent(ModelEvent(ActionType.SET,ElementAttributeType.ATTRIBUTE,Constants.att_abstract,abstract,kmf_previousVal,this,oldPath))
        }
    }
    override fun withSynchrone(p : Boolean):PortType{
        setSynchrone(p)
        return this
    }
    /**
     * synchrone is exposed through get and set functions rather than a property; the private
     * backing field below shares the name.
     */
    override fun getSynchrone():Boolean?{
        return synchrone
    }
    private var synchrone:Boolean? = Constants.BOOLEAN_DEFAULTVAL
    override fun setSynchrone(iP : Boolean?){
        internal_synchrone(iP,true)

    }
    /**
     * Same shape as internal_abstract: read-only check, an early return when the value is
     * unchanged, then a single SET event with the new and previous values.
     */
    private fun internal_synchrone(iP : Boolean?,fireEvents : Boolean = true) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if(iP == getSynchrone()){
            return;
        }
        val oldPath = path()
        val kmf_previousVal = synchrone
        synchrone = iP
        if (fireEvents) {
            fireModelEvent(ModelEvent(ActionType.SET,ElementAttributeType.ATTRIBUTE,Constants.att_synchrone,getSynchrone(),kmf_previousVal,this,oldPath))
        }
    }

    /**
     * Returns the backing map itself, not a copy, so changes made through this element show up in
     * it immediately.
     */
    public fun get_superTypes():Map<String,TypeDefinition>{ return _superTypes; }
    /**
     * As a ConcurrentHashMap it rejects null keys and values and has no fixed iteration order, so
     * the superTypes list does not keep insertion order.
     */
    private val _superTypes:MutableMap<String, TypeDefinition> = ConcurrentHashMap<String,TypeDefinition>()
    override var superTypes: List<TypeDefinition>
    get() {
        // Each read builds a new list from the map values, so callers may iterate it while the map
        // changes.
        return _superTypes.values.toList()

    }
    set(superTypesP : List<TypeDefinition>) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if (superTypesP == null) {
            throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
        }
        internal_superTypes(superTypesP,true,true)
    }
    /**
     * Replaces the whole set. A copy of the old map is kept as the event's previous value, the old
     * entries are dropped without an event, and each new element is stored under its current key.
     * With two entries sharing one key, put keeps the later one, so [A(k1), B(k1)] leaves only B.
     */
    fun internal_superTypes(superTypesP : List<TypeDefinition>,setOpposite:Boolean,fireEvents:Boolean) {if(_superTypes.values != superTypesP) {
        val kmf_previousVal = java.util.HashMap(_superTypes)
        // Passing fireEvents = false here means listeners see only the single SET event below, not
        // a REMOVE_ALL followed by it.
        this.internal_removeAllSuperTypes(true, false)
        for (el in superTypesP!!) {
            val _key_ = el!!.internalGetKey()
            if (_key_ == null) {
                throw Exception(Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
            }
            _superTypes.put(_key_,el)
            (el!! as KMFContainerImpl).addInboundReference(this,Constants.ref_superTypes)
        }
        if (fireEvents) {
            fireModelEvent(ModelEvent(ActionType.SET,ElementAttributeType.REFERENCE,Constants.ref_superTypes,superTypesP,kmf_previousVal,this,path()))
        }
    }
    }
    /**
     * Rejects a null or empty key. An element whose key is already present is ignored, so the
     * first one stored wins and no second inbound reference is recorded.
     */
    private fun doAddSuperTypes(superTypesP:TypeDefinition){
        val _key_ = superTypesP!!.internalGetKey()
        if(_key_ == null || _key_ == ""){
            throw Exception(Constants.EMPTY_KEY)
        }
        if(!_superTypes.containsKey(_key_)){
            _superTypes.put(_key_,superTypesP)
            (superTypesP!! as KMFContainerImpl).addInboundReference(this,Constants.ref_superTypes)
        }
    }

    override fun addSuperTypes(superTypesP : TypeDefinition): PortType {
        internal_addSuperTypes(superTypesP,true,true)
        return this
    }

    override fun addAllSuperTypes(superTypesP : List<TypeDefinition>): PortType {
        internal_addAllSuperTypes(superTypesP,true,true)
        return this
    }

    private fun internal_addSuperTypes(superTypesP : TypeDefinition, setOpposite : Boolean,fireEvents : Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        doAddSuperTypes(superTypesP)
        if (fireEvents) {
            fireModelEvent(ModelEvent(ActionType.ADD,ElementAttributeType.REFERENCE,Constants.ref_superTypes,superTypesP,null,this,path()))
        }
    }
    /**
     * The ADD_ALL event carries the whole list as given, including entries skipped as duplicates.
     */
    private fun internal_addAllSuperTypes(superTypesP : List<TypeDefinition>, setOpposite : Boolean,fireEvents : Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if(setOpposite){
            for(el in superTypesP!!) {
                doAddSuperTypes(el)
            }
        } else {
            for (el in superTypesP!!) {
                doAddSuperTypes(el)
            }
        }
        if (fireEvents) {
            fireModelEvent(ModelEvent(ActionType.ADD_ALL,ElementAttributeType.REFERENCE,Constants.ref_superTypes,superTypesP,null,this,path()))
        }
    }

    override fun removeSuperTypes(superTypesP : TypeDefinition): PortType {
        internal_removeSuperTypes(superTypesP,true,true)
        return this
    }

    override fun removeAllSuperTypes(): PortType {
        internal_removeAllSuperTypes(true,true)
        return this
    }

    /**
     * Looks the element up by its current key and does nothing, with no event, if the set is empty
     * or the key is absent. The path is read before removal so the event can report where the
     * element was.
     */
    private fun internal_removeSuperTypes(superTypesP : TypeDefinition, setOpposite : Boolean,fireEvents : Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if(_superTypes.size == 0){return;}
        if(!_superTypes.containsKey(superTypesP!!.internalGetKey())){return;}
        val previousPathToBeRemoved = superTypesP!!.path()
        _superTypes.remove(superTypesP!!.internalGetKey())
        (superTypesP!! as KMFContainerImpl).removeInboundReference(this,Constants.ref_superTypes)
        if (fireEvents) {
            fireModelEvent(ModelEvent(ActionType.REMOVE,ElementAttributeType.REFERENCE,Constants.ref_superTypes,superTypesP,previousPathToBeRemoved,this,path()))
        }
    }
    /**
     * Drops this element from each target's inbound references, then clears the map. With events
     * on, the snapshot list taken before clear is sent in one REMOVE_ALL event.
     */
    private fun internal_removeAllSuperTypes(setOpposite : Boolean,fireEvents : Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        for(el in superTypes) {
            (el as KMFContainerImpl).removeInboundReference(this,Constants.ref_superTypes)
        }
        if(fireEvents){
            val temp_els = superTypes
            _superTypes.clear()
            fireModelEvent(ModelEvent(ActionType.REMOVE_ALL,ElementAttributeType.REFERENCE,Constants.ref_superTypes,temp_els,null,this,path()))
        } else {
            _superTypes.clear()
        }
    }
    /**
     * Same live-map access as get_superTypes, for the owned metaData entries.
     */
    public fun get_metaData():Map<String,Value>{ return _metaData; }
    private val _metaData:MutableMap<String, Value> = ConcurrentHashMap<String,Value>()
    override var metaData: List<Value>
    get() {
        return _metaData.values.toList()

    }
    set(metaDataP : List<Value>) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if (metaDataP == null) {
            throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
        }
        internal_metaData(metaDataP,true,true)
    }
    /**
     * Replace-all for an owned set. Besides storing each element by key and recording the inbound
     * reference, it makes this element the child's container. The child's unset command removes it
     * from metaData, so deleting or moving the child takes it out of this map.
     */
    fun internal_metaData(metaDataP : List<Value>,setOpposite:Boolean,fireEvents:Boolean) {if(_metaData.values != metaDataP) {
        val kmf_previousVal = java.util.HashMap(_metaData)
        this.internal_removeAllMetaData(true, false)
        for (el in metaDataP!!) {
            val _key_ = el!!.internalGetKey()
            if (_key_ == null) {
                throw Exception(Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
            }
            _metaData.put(_key_,el)
            (el!! as KMFContainerImpl).addInboundReference(this,Constants.ref_metaData)
            (el!! as KMFContainerImpl).setEContainer(this,RemoveFromContainerCommand(this,ActionType.REMOVE,Constants.ref_metaData,el),Constants.ref_metaData)
        }
        if (fireEvents) {
            fireModelEvent(ModelEvent(ActionType.SET,ElementAttributeType.CONTAINMENT,Constants.ref_metaData,metaDataP,kmf_previousVal,this,path()))
        }
    }
    }
    /**
     * Same duplicate and empty-key rules as doAddSuperTypes, plus setting this element as the
     * child's container with an unset command that removes it from metaData.
     */
    private fun doAddMetaData(metaDataP:Value){
        val _key_ = metaDataP!!.internalGetKey()
        if(_key_ == null || _key_ == ""){
            throw Exception(Constants.EMPTY_KEY)
        }
        if(!_metaData.containsKey(_key_)){
            _metaData.put(_key_,metaDataP)
            (metaDataP!! as KMFContainerImpl).setEContainer(this,RemoveFromContainerCommand(this,ActionType.REMOVE,Constants.ref_metaData,metaDataP),Constants.ref_metaData)
            (metaDataP!! as KMFContainerImpl).addInboundReference(this,Constants.ref_metaData)
        }
    }

    override fun addMetaData(metaDataP : Value): PortType {
        internal_addMetaData(metaDataP,true,true)
        return this
    }

    override fun addAllMetaData(metaDataP : List<Value>): PortType {
        internal_addAllMetaData(metaDataP,true,true)
        return this
    }

    private fun internal_addMetaData(metaDataP : Value, setOpposite : Boolean,fireEvents : Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        doAddMetaData(metaDataP)
        if (fireEvents) {
            fireModelEvent(ModelEvent(ActionType.ADD,ElementAttributeType.CONTAINMENT,Constants.ref_metaData,metaDataP,null,this,path()))
        }
    }
    private fun internal_addAllMetaData(metaDataP : List<Value>, setOpposite : Boolean,fireEvents : Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if(setOpposite){
            for(el in metaDataP!!) {
                doAddMetaData(el)
            }
        } else {
            for (el in metaDataP!!) {
                doAddMetaData(el)
            }
        }
        if (fireEvents) {
            fireModelEvent(ModelEvent(ActionType.ADD_ALL,ElementAttributeType.CONTAINMENT,Constants.ref_metaData,metaDataP,null,this,path()))
        }
    }

    override fun removeMetaData(metaDataP : Value): PortType {
        internal_removeMetaData(metaDataP,true,true)
        return this
    }  var removeAllMetaDataCurrentlyProcessing:Boolean = false

    /**
     * While removeAllMetaDataCurrentlyProcessing is true, internal_removeMetaData removes
     * silently, so a bulk removal reports one REMOVE_ALL and no REMOVE per entry.
     */
    override fun removeAllMetaData(): PortType {
        internal_removeAllMetaData(true,true)
        return this
    }

    /**
     * Removes an owned entry by its current key, drops the inbound reference and clears the
     * child's container, so the child no longer lists this element as its parent. It returns
     * quietly when the set is empty or the key is missing.
     */
    private fun internal_removeMetaData(metaDataP : Value, setOpposite : Boolean,fireEvents : Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if(_metaData.size == 0){return;}
        if(!_metaData.containsKey(metaDataP!!.internalGetKey())){return;}
        val previousPathToBeRemoved = metaDataP!!.path()
        _metaData.remove(metaDataP!!.internalGetKey())
        (metaDataP!! as KMFContainerImpl).removeInboundReference(this,Constants.ref_metaData)
        (metaDataP!! as KMFContainerImpl).setEContainer(null,null,null)
        if (!removeAllMetaDataCurrentlyProcessing && fireEvents) {
            fireModelEvent(ModelEvent(ActionType.REMOVE,ElementAttributeType.CONTAINMENT,Constants.ref_metaData,metaDataP,previousPathToBeRemoved,this,path()))
        }
    }
    /**
     * Detaches every child and clears the map. The suppression flag is raised only when events
     * will fire, and it is lowered again after the single REMOVE_ALL event.
     */
    private fun internal_removeAllMetaData(setOpposite : Boolean,fireEvents : Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        // A snapshot list taken before the clear, so the loop and the event still see every
        // removed child.
        val temp_els = metaData
        if(fireEvents){
            this.removeAllMetaDataCurrentlyProcessing = true
        }
        for(el in temp_els!!) {
            (el!! as KMFContainerImpl).removeInboundReference(this, Constants.ref_metaData)
            (el!! as KMFContainerImpl).setEContainer(null,null,null)
        }
        _metaData.clear()
        if (fireEvents) {
            fireModelEvent(ModelEvent(ActionType.REMOVE_ALL,ElementAttributeType.CONTAINMENT,Constants.ref_metaData,temp_els,null,this,path()))
            removeAllMetaDataCurrentlyProcessing = false
        }
    }
    /**
     * Same live-map access as get_superTypes, for the deployUnits entries.
     */
    public fun get_deployUnits():Map<String,DeployUnit>{ return _deployUnits; }
    private val _deployUnits:MutableMap<String, DeployUnit> = ConcurrentHashMap<String,DeployUnit>()
    override var deployUnits: List<DeployUnit>
    get() {
        return _deployUnits.values.toList()

    }
    set(deployUnitsP : List<DeployUnit>) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if (deployUnitsP == null) {
            throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
        }
        internal_deployUnits(deployUnitsP,true,true)
    }
    /**
     * Replace-all for deployUnits, with the same key rules as internal_superTypes. Deploy units
     * are only referenced, so no container is set on them.
     */
    fun internal_deployUnits(deployUnitsP : List<DeployUnit>,setOpposite:Boolean,fireEvents:Boolean) {if(_deployUnits.values != deployUnitsP) {
        val kmf_previousVal = java.util.HashMap(_deployUnits)
        this.internal_removeAllDeployUnits(true, false)
        for (el in deployUnitsP!!) {
            val _key_ = el!!.internalGetKey()
            if (_key_ == null) {
                throw Exception(Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
            }
            _deployUnits.put(_key_,el)
            (el!! as KMFContainerImpl).addInboundReference(this,Constants.ref_deployUnits)
        }
        if (fireEvents) {
            fireModelEvent(ModelEvent(ActionType.SET,ElementAttributeType.REFERENCE,Constants.ref_deployUnits,deployUnitsP,kmf_previousVal,this,path()))
        }
    }
    }
    /**
     * A null or empty key is rejected and an existing key keeps its first element, as in
     * doAddSuperTypes.
     */
    private fun doAddDeployUnits(deployUnitsP:DeployUnit){
        val _key_ = deployUnitsP!!.internalGetKey()
        if(_key_ == null || _key_ == ""){
            throw Exception(Constants.EMPTY_KEY)
        }
        if(!_deployUnits.containsKey(_key_)){
            _deployUnits.put(_key_,deployUnitsP)
            (deployUnitsP!! as KMFContainerImpl).addInboundReference(this,Constants.ref_deployUnits)
        }
    }

    override fun addDeployUnits(deployUnitsP : DeployUnit): PortType {
        internal_addDeployUnits(deployUnitsP,true,true)
        return this
    }

    override fun addAllDeployUnits(deployUnitsP : List<DeployUnit>): PortType {
        internal_addAllDeployUnits(deployUnitsP,true,true)
        return this
    }

    private fun internal_addDeployUnits(deployUnitsP : DeployUnit, setOpposite : Boolean,fireEvents : Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        doAddDeployUnits(deployUnitsP)
        if (fireEvents) {
            fireModelEvent(ModelEvent(ActionType.ADD,ElementAttributeType.REFERENCE,Constants.ref_deployUnits,deployUnitsP,null,this,path()))
        }
    }
    private fun internal_addAllDeployUnits(deployUnitsP : List<DeployUnit>, setOpposite : Boolean,fireEvents : Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if(setOpposite){
            for(el in deployUnitsP!!) {
                doAddDeployUnits(el)
            }
        } else {
            for (el in deployUnitsP!!) {
                doAddDeployUnits(el)
            }
        }
        if (fireEvents) {
            fireModelEvent(ModelEvent(ActionType.ADD_ALL,ElementAttributeType.REFERENCE,Constants.ref_deployUnits,deployUnitsP,null,this,path()))
        }
    }

    override fun removeDeployUnits(deployUnitsP : DeployUnit): PortType {
        internal_removeDeployUnits(deployUnitsP,true,true)
        return this
    }

    override fun removeAllDeployUnits(): PortType {
        internal_removeAllDeployUnits(true,true)
        return this
    }

    /**
     * Removes one deploy unit by its current key; it is a no-op without an event when the unit is
     * not present.
     */
    private fun internal_removeDeployUnits(deployUnitsP : DeployUnit, setOpposite : Boolean,fireEvents : Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if(_deployUnits.size == 0){return;}
        if(!_deployUnits.containsKey(deployUnitsP!!.internalGetKey())){return;}
        val previousPathToBeRemoved = deployUnitsP!!.path()
        _deployUnits.remove(deployUnitsP!!.internalGetKey())
        (deployUnitsP!! as KMFContainerImpl).removeInboundReference(this,Constants.ref_deployUnits)
        if (fireEvents) {
            fireModelEvent(ModelEvent(ActionType.REMOVE,ElementAttributeType.REFERENCE,Constants.ref_deployUnits,deployUnitsP,previousPathToBeRemoved,this,path()))
        }
    }
    /**
     * Unlinks every deploy unit as a referrer target, then clears the map, sending the snapshot
     * list in one REMOVE_ALL when events are on.
     */
    private fun internal_removeAllDeployUnits(setOpposite : Boolean,fireEvents : Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        for(el in deployUnits) {
            (el as KMFContainerImpl).removeInboundReference(this,Constants.ref_deployUnits)
        }
        if(fireEvents){
            val temp_els = deployUnits
            _deployUnits.clear()
            fireModelEvent(ModelEvent(ActionType.REMOVE_ALL,ElementAttributeType.REFERENCE,Constants.ref_deployUnits,temp_els,null,this,path()))
        } else {
            _deployUnits.clear()
        }
    }
    /**
     * Single owned slot; null means no dictionary type is attached.
     */
    private var _dictionaryType:DictionaryType? = null
    override var dictionaryType: DictionaryType?
    get() {
        return _dictionaryType
    }
    set(dictionaryTypeP : DictionaryType?) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        internal_dictionaryType(dictionaryTypeP,true,true)
    }
    /**
     * Swaps the owned dictionary type when it differs from the current one. The old child loses
     * this element as container and referrer, the new child gains both, and then the field and
     * event are updated.
     */
    fun internal_dictionaryType(dictionaryTypeP : DictionaryType?,setOpposite:Boolean,fireEvents:Boolean) {if(dictionaryType != dictionaryTypeP) {
        // The outgoing child is detached first so it does not keep pointing at this element as its
        // parent.
        if(dictionaryType != null) {    (dictionaryType!! as KMFContainerImpl).setEContainer(null,null,null) }
        // The new child's unset command is a SET with a null value, which reflexiveMutator turns
        // into internal_dictionaryType(null), emptying this slot when the child is removed or
        // moved.
        if(dictionaryTypeP != null)       {    (dictionaryTypeP!! as KMFContainerImpl).setEContainer(this,RemoveFromContainerCommand(this,ActionType.SET,Constants.ref_dictionaryType,null),Constants.ref_dictionaryType)  }
        // Read before _dictionaryType changes so the event can report the replaced value.
        val kmf_previousVal = dictionaryType
        if (dictionaryTypeP != null) {
            (dictionaryTypeP!! as KMFContainerImpl).addInboundReference(this,Constants.ref_dictionaryType)
        }
        if (dictionaryType != null) {
            (dictionaryType!! as KMFContainerImpl).removeInboundReference(this,Constants.ref_dictionaryType)
        }
        _dictionaryType = dictionaryTypeP
        if (fireEvents) {
            fireModelEvent(ModelEvent(ActionType.SET,ElementAttributeType.CONTAINMENT,Constants.ref_dictionaryType,dictionaryTypeP,kmf_previousVal,this,path()))
        }
    }
    }
    /**
     * Uses the property setter, so the read-only check and event apply.
     */
    override fun withDictionaryType(ref: DictionaryType):PortType { dictionaryType = ref; return this }
    /**
     * Routes a mutation named by a string to the typed internal methods. The parent's RENEW_INDEX
     * calls and the children's unset commands come through this method. An unknown reference name
     * or an action a reference does not support throws.
     */
    override fun reflexiveMutator(mutationType : ActionType, refName : String, value : Any?, setOpposite : Boolean, fireEvents: Boolean) {
        when(refName) {
            /* ATTRIBUTES */
            Constants.att_name -> internal_name(value as? String,fireEvents)
            Constants.att_version -> internal_version(value as? String,fireEvents)
            // Booleans are parsed from value.toString(), so "true" in any letter case gives true.
            // Any other value, including null (which becomes "null"), gives false, never null.
            Constants.att_abstract -> internal_abstract(value.toString().toBoolean(),fireEvents)
            Constants.att_synchrone -> internal_synchrone(value.toString().toBoolean(),fireEvents)
            /* REFERENCES */
            Constants.ref_deployUnits -> when(mutationType) {
                ActionType.ADD -> internal_addDeployUnits(value as DeployUnit, setOpposite,fireEvents)
                ActionType.ADD_ALL -> internal_addAllDeployUnits(value as List<DeployUnit>, setOpposite,fireEvents)
                ActionType.REMOVE -> internal_removeDeployUnits(value as DeployUnit, setOpposite,fireEvents)
                ActionType.REMOVE_ALL -> internal_removeAllDeployUnits(setOpposite, fireEvents)
                // Here value is the element's old key. For example, a deploy unit stored under
                // "hashcode=h,name=x,version=1" whose version became 2 is looked up by that old
                // string, asked for its new key and moved to the new map entry. An unknown old key
                // is ignored.
                ActionType.RENEW_INDEX ->
                    if(_deployUnits.size != 0){
                        if(_deployUnits.containsKey(value)){
                            val obj = _deployUnits.get(value!!)!!
                            val objNewKey = obj.internalGetKey()
                            if(objNewKey == null){ throw Exception("Key newed to null "+obj) }
                            _deployUnits.remove(value as String)
                            _deployUnits.put(objNewKey,obj)
                        }
                    }
                else -> {throw Exception("${Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION}$mutationType")}
            }
            Constants.ref_superTypes -> when(mutationType) {
                ActionType.ADD -> internal_addSuperTypes(value as TypeDefinition, setOpposite,fireEvents)
                ActionType.ADD_ALL -> internal_addAllSuperTypes(value as List<TypeDefinition>, setOpposite,fireEvents)
                ActionType.REMOVE -> internal_removeSuperTypes(value as TypeDefinition, setOpposite,fireEvents)
                ActionType.REMOVE_ALL -> internal_removeAllSuperTypes(setOpposite, fireEvents)
                ActionType.RENEW_INDEX ->
                    if(_superTypes.size != 0){
                        if(_superTypes.containsKey(value)){
                            val obj = _superTypes.get(value!!)!!
                            val objNewKey = obj.internalGetKey()
                            if(objNewKey == null){ throw Exception("Key newed to null "+obj) }
                            _superTypes.remove(value as String)
                            _superTypes.put(objNewKey,obj)
                        }
                    }
                else -> {throw Exception("${Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION}$mutationType")}
            }
            Constants.ref_dictionaryType -> when(mutationType) {
                ActionType.SET -> internal_dictionaryType(value as? DictionaryType, setOpposite,fireEvents)
                ActionType.REMOVE -> internal_dictionaryType(null, setOpposite,fireEvents)
                ActionType.ADD -> internal_dictionaryType(value as? DictionaryType, setOpposite,fireEvents)
                // The slot is not a keyed map, so a changed child key needs no re-indexing.
                ActionType.RENEW_INDEX -> {}
                else -> {throw Exception("${Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION}$mutationType")}
            }
            Constants.ref_metaData -> when(mutationType) {
                ActionType.ADD -> internal_addMetaData(value as Value, setOpposite,fireEvents)
                ActionType.ADD_ALL -> internal_addAllMetaData(value as List<Value>, setOpposite,fireEvents)
                ActionType.REMOVE -> internal_removeMetaData(value as Value, setOpposite,fireEvents)
                ActionType.REMOVE_ALL -> internal_removeAllMetaData(setOpposite, fireEvents)
                ActionType.RENEW_INDEX ->
                    if(_metaData.size != 0){
                        if(_metaData.containsKey(value)){
                            val obj = _metaData.get(value!!)!!
                            val objNewKey = obj.internalGetKey()
                            if(objNewKey == null){ throw Exception("Key newed to null "+obj) }
                            _metaData.remove(value as String)
                            _metaData.put(objNewKey,obj)
                        }
                    }
                else -> {throw Exception("${Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION}$mutationType")}
            }
            else -> { throw Exception("Can not reflexively ${mutationType} for $refName on $this") }
        }
    }
    /**
     * Builds the key from the encoded name and version and caches it until the name or version
     * setter resets key_cache.
     */
    override fun internalGetKey():String? {
        if(key_cache != null){
            return key_cache
        }
        // For name "a" and version "1", with parts the encoder leaves as they are, the key is
        // "name=a,version=1"; both parts are always present, even when one is null.
        key_cache = "name=${org.dorbevio.modeling.api.util.KevURLEncoder.encode(name)},version=${org.dorbevio.modeling.api.util.KevURLEncoder.encode(version)}"
        return key_cache
    }
    /**
     * The parts are encoded with KevURLEncoder, as the stored key holds them.
     */
    override fun findDeployUnitsByHashcodeNameVersion(hashcode:String,name:String,version:String):DeployUnit?{
        return findDeployUnitsByID("hashcode="+org.dorbevio.modeling.api.util.KevURLEncoder.encode(hashcode)+",name="+org.dorbevio.modeling.api.util.KevURLEncoder.encode(name)+",version="+org.dorbevio.modeling.api.util.KevURLEncoder.encode(version))
    }
    /**
     * Exact string match against the stored keys; the caller must pass the key in the target's own
     * encoded form.
     */
    override fun findDeployUnitsByID(key:String):DeployUnit?{
        return _deployUnits.get(key)
    }
    /**
     * Builds a key of the same name=...,version=... shape as internalGetKey here, so a lookup hits
     * only if the stored super type key has exactly that form.
     */
    override fun findSuperTypesByNameVersion(name:String,version:String):TypeDefinition?{
        return findSuperTypesByID("name="+org.dorbevio.modeling.api.util.KevURLEncoder.encode(name)+",version="+org.dorbevio.modeling.api.util.KevURLEncoder.encode(version))
    }
    override fun findSuperTypesByID(key:String):TypeDefinition?{
        return _superTypes.get(key)
    }
    override fun findMetaDataByID(key:String):Value?{
        return _metaData.get(key)
    }
    /**
     * Resolves an id within one named relation and returns null for any other relation name.
     */
    override fun findByID(relationName: String, idP: String): KMFContainer? {
        when(relationName){
            Constants.ref_deployUnits -> return findDeployUnitsByID(idP)
            Constants.ref_superTypes -> return findSuperTypesByID(idP)
            Constants.ref_dictionaryType -> {
                val objFound = dictionaryType
                // The single dictionary type is returned only when its key equals idP; when the
                // slot is empty the left side is null, which never equals the non-null idP.
                if (objFound?.internalGetKey() == idP){
                    return objFound
                } else {
                    return null
                }
            }
            Constants.ref_metaData -> return findMetaDataByID(idP)
            else -> return null
        }
    }

    /**
     * Visits the owned references (dictionaryType, then metaData) before the plain references
     * (deployUnits, then superTypes). Each group runs only when its flag is set, and
     * internal_visit decides whether to recurse into each child.
     */
    override fun visit(visitor: ModelVisitor, recursive : Boolean,containedReference:Boolean,nonContainedReference : Boolean) {
        visitor.beginVisitElem(this)
        if(containedReference){
            if(visitor.beginVisitRef(Constants.ref_dictionaryType,Constants.org_dorbevio_DictionaryType)){
                internal_visit(visitor,dictionaryType,recursive,containedReference,nonContainedReference,Constants.ref_dictionaryType)
            }
            // endVisitRef is called even when beginVisitRef declined the reference, so visitors
            // see balanced begin and end calls.
            visitor.endVisitRef(Constants.ref_dictionaryType)
            if(visitor.beginVisitRef(Constants.ref_metaData,Constants.org_dorbevio_Value)){
                // Iterating the ConcurrentHashMap key set does not throw if the map changes during
                // the visit.
                for(key in _metaData.keys){
                    internal_visit(visitor,_metaData.get(key),recursive,containedReference,nonContainedReference,Constants.ref_metaData)
                }
            }
            visitor.endVisitRef(Constants.ref_metaData)
        }
        if(nonContainedReference){
            if(visitor.beginVisitRef(Constants.ref_deployUnits,Constants.org_dorbevio_DeployUnit)){
                for(key in _deployUnits.keys){
                    internal_visit(visitor,_deployUnits.get(key),recursive,containedReference,nonContainedReference,Constants.ref_deployUnits)
                }
            }
            visitor.endVisitRef(Constants.ref_deployUnits)
            if(visitor.beginVisitRef(Constants.ref_superTypes,Constants.org_dorbevio_TypeDefinition)){
                for(key in _superTypes.keys){
                    internal_visit(visitor,_superTypes.get(key),recursive,containedReference,nonContainedReference,Constants.ref_superTypes)
                }
            }
            visitor.endVisitRef(Constants.ref_superTypes)
        }
        visitor.endVisitElem(this)
    }

    /**
     * Reports the four attributes in a fixed order: name, synchrone, abstract, version.
     */
    override fun visitAttributes(visitor: ModelAttributeVisitor) {
        visitor.visit(name,Constants.att_name,this)
        visitor.visit(getSynchrone(),Constants.att_synchrone,this)
        visitor.visit(abstract,Constants.att_abstract,this)
        visitor.visit(version,Constants.att_version,this)
    }

}

/*
 * Implements a channel type model element with seven attributes (name, version, abstract flag,
 * lower and upper bindings, lower and upper fragments), a contained dictionary type and contained
 * metadata values, and non-contained references to deploy units and super types. Its key is built
 * from name and version and cached, so changing either attribute drops the caches and asks the
 * parent and referrers to re-index the element under its new key. Multi-valued references live in
 * ConcurrentHashMaps keyed by each element's own key. The public setters and add/remove methods
 * refuse changes on a read-only element, keep back-links on referenced elements in step, and fire
 * a ModelEvent for each change. reflexiveMutator routes generic, name-addressed changes to the
 * same internal methods, and visit walks the references in a fixed order; the remaining container
 * behaviour is forwarded to KMFContainerImpl.
 */
package org.dorbevio.impl

import java.util.concurrent.ConcurrentHashMap

import org.dorbevio.ChannelType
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
 * The internal_* and cache fields below are overrides of inherited properties; the forwarding
 * overrides at the end of the class hand shared container behaviour to KMFContainerImpl.
 */
class ChannelTypeImpl : KMFContainerImpl, ChannelType {

    override var internal_eContainer: KMFContainer? = null

    override var internal_containmentRefName: String? = null

    /**
     * delete() runs this to detach the element from its parent; when it is null, delete() skips
     * the detach and only marks the element deleted.
     */
    override var internal_unsetCmd: RemoveFromContainerCommand? = null

    /**
     * Once either read-only flag makes isReadOnly true, the public setters and add/remove methods
     * of this class throw READ_ONLY_EXCEPTION instead of changing anything.
     */
    override var internal_readOnlyElem: Boolean = false

    override var internal_recursive_readOnlyElem: Boolean = false

    /**
     * Back-links typed as referrer to reference names; delete() passes REMOVE to
     * advertiseInboundRefs and then empties this map.
     */
    override var internal_inboundReferences: java.util.HashMap<KMFContainer, Set<String>> = java.util.HashMap<KMFContainer, Set<String>>()

    /**
     * Raised at the start of delete(), while internal_is_deleted is raised only at its end, so
     * during teardown the element is in progress but not yet marked deleted.
     */
    override var internal_deleteInProgress: Boolean = false

    override var internal_is_deleted: Boolean = false

    override var is_root: Boolean = false

    override var internal_modelElementListeners: List<ModelElementListener>? = null

    override var internal_modelTreeListeners: List<ModelElementListener>? = null

    /**
     * path_cache and key_cache are both nulled by the name and version setters before the change
     * is stored, so the next path() or internalGetKey() call builds them from the new values.
     */
    override var path_cache: String? = null

    override var key_cache: String? = null

    /**
     * Teardown order: internal_deleteInProgress is raised first, then the non-contained references
     * are dropped and the dictionary type and contained metadata are deleted recursively. Next,
     * referrers are told to drop this element, and only then does the parent's unset command
     * detach it. internal_is_deleted is set last. On a read-only element removeAllDeployUnits
     * throws READ_ONLY_EXCEPTION.
     */
    override fun delete() {
        internal_deleteInProgress = true
        // Called with events on, so listeners receive a REMOVE_ALL event for deploy units and
        // another for super types, even when a list was already empty.
        removeAllDeployUnits()
        removeAllSuperTypes()
        // The back-link from this element is dropped first, then the dictionary type is deleted.
        // The null assignment afterwards goes through the setter, which checks read-only state and
        // fires a SET event with the old dictionary type as previous value.
        if (dictionaryType != null) {
            (dictionaryType as KMFContainerImpl).removeInboundReference(this, Constants.ref_dictionaryType)
            dictionaryType!!.delete()
            dictionaryType = null
        }
        // metaData returns a separate list, so children leaving _metaData while being deleted
        // do not disturb this loop.
        for (el in metaData) {
            el.delete()
        }
        // Passes REMOVE with this element as value to advertiseInboundRefs before the back-link
        // map is emptied on the next line.
        advertiseInboundRefs(ActionType.REMOVE, this)
        internal_inboundReferences.clear()
        if (internal_unsetCmd != null) {
            internal_unsetCmd!!.run()
        }
        internal_is_deleted = true
    }

    /**
     * Fluent form of the name setter; it takes the same read-only check, re-index and event path
     * as assigning name.
     */
    override fun withName(p: String): ChannelType {
        name = p
        return this
    }

    private var _name: String? = Constants.STRING_DEFAULTVAL
    override var name: String?
    get() {
        return _name
    }

    set(iP: String?) {
        internal_name(iP, true)
    }

    /**
     * Name is half of the key, so the order of steps matters. The old path and key are read while
     * the caches still hold them, the caches are dropped, the value is stored, and then the parent
     * moves its entry from oldId to the new key. For example, renaming "a" to "b" with version "1"
     * moves the parent's entry from the key built from a and 1 to the one built from b and 1.
     */
    private fun internal_name(iP: String?, fireEvents: Boolean = true) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            // An equal value, null to null included, returns at once, with no events and no
            // re-index.
            if (iP != this.name) {
                // Captured before the caches are cleared, so both describe the element under its
                // old name.
                val oldPath: String = this.path()
                val oldId: String? = this.internalGetKey()
                path_cache = null
                key_cache = null
                val previousParent: KMFContainer? = this.eContainer()
                // Read before re-indexing; when a parent exists this must be non-null, because the
                // !! below throws otherwise.
                val previousRefNameInParent: String? = this.getRefInParent()
                val kmf_previousVal: String? = this._name
                _name = iP
                if (fireEvents) {
                    // The SET event carries the new value, the old value and the path from before
                    // the change.
                    this.fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.ATTRIBUTE, Constants.att_name, this.name, kmf_previousVal, this, oldPath))
                }
                if (previousParent != null) {
                    // RENEW_INDEX with oldId makes the parent re-key its entry for this element;
                    // the two false arguments ask for no opposite update and no events from the
                    // parent.
                    previousParent.reflexiveMutator(ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false)
                }
                // Referrers are given the old key with RENEW_INDEX so that their keyed maps can be
                // re-keyed too.
                this.advertiseInboundRefs(ActionType.RENEW_INDEX, oldId)
                if (fireEvents) {
                    // This second event carries the new path, with the old path in the last slot.
                    this.fireModelEvent(ModelEvent(ActionType.RENEW_INDEX, ElementAttributeType.ATTRIBUTE, Constants.att_name, this.path(), null, this, oldPath))
                }
                // Runs cleanCacheVisitor over this element and its contained descendants only
                // (recursive and contained, non-contained references excluded), after this
                // element's key and path have changed.
                this.visit(cleanCacheVisitor, true, true, false)
            }
        }
    }

    override fun withVersion(p: String): ChannelType {
        version = p
        return this
    }

    private var _version: String? = Constants.STRING_DEFAULTVAL
    override var version: String?
    get() {
        return _version
    }

    set(iP: String?) {
        internal_version(iP, true)
    }

    /**
     * Same sequence as internal_name, since the version is the other half of the key; changing
     * version "1" to "2" on name "a" re-keys the parent's and referrers' entries from the a/1 key
     * to the a/2 key.
     */
    private fun internal_version(iP: String?, fireEvents: Boolean = true) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (iP != this.version) {
                val oldPath: String = this.path()
                val oldId: String? = this.internalGetKey()
                path_cache = null
                key_cache = null
                val previousParent: KMFContainer? = this.eContainer()
                val previousRefNameInParent: String? = this.getRefInParent()
                val kmf_previousVal: String? = this._version
                _version = iP
                if (fireEvents) {
                    this.fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.ATTRIBUTE, Constants.att_version, this.version, kmf_previousVal, this, oldPath))
                }
                if (previousParent != null) {
                    previousParent.reflexiveMutator(ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false)
                }
                this.advertiseInboundRefs(ActionType.RENEW_INDEX, oldId)
                if (fireEvents) {
                    this.fireModelEvent(ModelEvent(ActionType.RENEW_INDEX, ElementAttributeType.ATTRIBUTE, Constants.att_version, this.path(), null, this, oldPath))
                }
                this.visit(cleanCacheVisitor, true, true, false)
            }
        }
    }

    override fun withAbstract(p: Boolean): ChannelType {
        abstract = p
        return this
    }

    private var _abstract: Boolean? = Constants.BOOLEAN_DEFAULTVAL
    override var abstract: Boolean?
    get() {
        return _abstract
    }

    set(iP: Boolean?) {
        internal_abstract(iP, true)
    }

    /**
     * abstract is not part of the key or path, so unlike name and version no caches are dropped
     * and nothing is re-indexed; only a SET event fires, and only when the value differs.
     */
    private fun internal_abstract(iP: Boolean?, fireEvents: Boolean = true) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (iP != this.abstract) {
                val oldPath: String = this.path()
                val kmf_previousVal: Boolean? = this._abstract
                _abstract = iP
                if (fireEvents) {
                    this.fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.ATTRIBUTE, Constants.att_abstract, this.abstract, kmf_previousVal, this, oldPath))
                }
            }
        }
    }

    /**
     * Bindings and fragments are exposed as get/set functions rather than properties, so the
     * fluent forms call the setter function.
     */
    override fun withLowerBindings(p: Int): ChannelType {
        setLowerBindings(p)
        return this
    }

    /**
     * Nullable: null is a storable value, and setting null over a number fires a SET event like
     * any other change.
     */
    private var _lowerBindings: Int? = Constants.INT_DEFAULTVAL
    override fun getLowerBindings(): Int? {
        return _lowerBindings
    }

    override fun setLowerBindings(iP: Int?) {
        internal_lowerBindings(iP, true)
    }

    /**
     * No range check is made: any Int or null is stored, and nothing here keeps lowerBindings at
     * or below upperBindings, so lower 5 with upper 2 is accepted.
     */
    private fun internal_lowerBindings(iP: Int?, fireEvents: Boolean = true) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (iP != this.getLowerBindings()) {
                val oldPath: String = this.path()
                val kmf_previousVal: Int? = this._lowerBindings
                _lowerBindings = iP
                if (fireEvents) {
                    this.fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.ATTRIBUTE, Constants.att_lowerBindings, this.getLowerBindings(), kmf_previousVal, this, oldPath))
                }
            }
        }
    }

    override fun withUpperBindings(p: Int): ChannelType {
        setUpperBindings(p)
        return this
    }

    private var _upperBindings: Int? = Constants.INT_DEFAULTVAL
    override fun getUpperBindings(): Int? {
        return _upperBindings
    }

    override fun setUpperBindings(iP: Int?) {
        internal_upperBindings(iP, true)
    }

    /**
     * Like lower bindings, this is not part of the key, so a changed value only stores and fires
     * SET.
     */
    private fun internal_upperBindings(iP: Int?, fireEvents: Boolean = true) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (iP != this.getUpperBindings()) {
                val oldPath: String = this.path()
                val kmf_previousVal: Int? = this._upperBindings
                _upperBindings = iP
                if (fireEvents) {
                    this.fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.ATTRIBUTE, Constants.att_upperBindings, this.getUpperBindings(), kmf_previousVal, this, oldPath))
                }
            }
        }
    }

    override fun withLowerFragments(p: Int): ChannelType {
        setLowerFragments(p)
        return this
    }

    private var _lowerFragments: Int? = Constants.INT_DEFAULTVAL
    override fun getLowerFragments(): Int? {
        return _lowerFragments
    }

    override fun setLowerFragments(iP: Int?) {
        internal_lowerFragments(iP, true)
    }

    /**
     * Same pattern as the bindings: nothing bounds the value, and nothing ties it to
     * upperFragments.
     */
    private fun internal_lowerFragments(iP: Int?, fireEvents: Boolean = true) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (iP != this.getLowerFragments()) {
                val oldPath: String = this.path()
                val kmf_previousVal: Int? = this._lowerFragments
                _lowerFragments = iP
                if (fireEvents) {
                    this.fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.ATTRIBUTE, Constants.att_lowerFragments, this.getLowerFragments(), kmf_previousVal, this, oldPath))
                }
            }
        }
    }

    override fun withUpperFragments(p: Int): ChannelType {
        setUpperFragments(p)
        return this
    }

    private var _upperFragments: Int? = Constants.INT_DEFAULTVAL
    override fun getUpperFragments(): Int? {
        return _upperFragments
    }

    override fun setUpperFragments(iP: Int?) {
        internal_upperFragments(iP, true)
    }

    /**
     * Same pattern again; upper and lower fragments are checked against nothing, each other
     * included.
     */
    private fun internal_upperFragments(iP: Int?, fireEvents: Boolean = true) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (iP != this.getUpperFragments()) {
                val oldPath: String = this.path()
                val kmf_previousVal: Int? = this._upperFragments
                _upperFragments = iP
                if (fireEvents) {
                    this.fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.ATTRIBUTE, Constants.att_upperFragments, this.getUpperFragments(), kmf_previousVal, this, oldPath))
                }
            }
        }
    }

    /**
     * Keyed by each super type's internalGetKey(). For two elements with the same key,
     * doAddSuperTypes keeps the first and the setter keeps the last. ConcurrentHashMap iteration
     * order is not insertion order, so superTypes has no defined order; it returns a new list
     * on each call.
     */
    val _superTypes: MutableMap<String, TypeDefinition> = ConcurrentHashMap<String, TypeDefinition>()
    override var superTypes: List<TypeDefinition>
    get() {
        return _superTypes.values.toList()
    }

    set(superTypesP: List<TypeDefinition>) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (superTypesP == null) {
                throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
            } else {
                internal_superTypes(superTypesP, true, true)
            }
        }
    }

    /**
     * Replaces the whole set. A snapshot of the current map is kept for the event, everything is
     * removed without an event, each new element is put under its key with a back-link, and one
     * SET event reports the new list and the previous map. Only a null key is rejected here, while
     * doAddSuperTypes also rejects an empty one. If a null key turns up partway, elements put
     * before it stay and no event fires.
     */
    fun internal_superTypes(superTypesP: List<TypeDefinition>, setOpposite: Boolean, fireEvents: Boolean) {
        if (_superTypes.values != superTypesP) {
            // Copied before clearing so that the SET event can still report what was there.
            val kmf_previousVal: MutableMap<String, TypeDefinition> = java.util.HashMap(_superTypes)
            this.internal_removeAllSuperTypes(true, false)
            for (el in superTypesP) {
                val elKey: String? = el.internalGetKey()
                if (elKey == null) {
                    throw java.lang.Exception(Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
                }
                _superTypes.put(elKey, el);
                (el as KMFContainerImpl).addInboundReference(this, Constants.ref_superTypes)
            }
            if (fireEvents) {
                this.fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.REFERENCE, Constants.ref_superTypes, superTypesP, kmf_previousVal, this, this.path()))
            }
        }
    }

    /**
     * Shared by single and bulk add. It rejects null or empty keys with EMPTY_KEY and skips an
     * element whose key is already present, so adding the same type twice leaves one entry and one
     * back-link. No event is fired here; the callers fire it.
     */
    private fun doAddSuperTypes(superTypesP: TypeDefinition) {
        val _key_: String? = superTypesP.internalGetKey()
        if (_key_ == null || _key_ == "") {
            throw java.lang.Exception(Constants.EMPTY_KEY)
        } else {
            if (!_superTypes.containsKey(_key_)) {
                _superTypes.put(_key_, superTypesP)
                (superTypesP as KMFContainerImpl).addInboundReference(this, Constants.ref_superTypes)
            }
        }
    }

    override fun addSuperTypes(superTypesP: TypeDefinition): ChannelType {
        internal_addSuperTypes(superTypesP, true, true)
        return this
    }

    override fun addAllSuperTypes(superTypesP: List<TypeDefinition>): ChannelType {
        internal_addAllSuperTypes(superTypesP, true, true)
        return this
    }

    /**
     * The ADD event fires even when doAddSuperTypes skipped a duplicate, so listeners can see an
     * ADD that changed nothing.
     */
    private fun internal_addSuperTypes(superTypesP: TypeDefinition, setOpposite: Boolean, fireEvents: Boolean) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            doAddSuperTypes(superTypesP)
            if (fireEvents) {
                this.fireModelEvent(ModelEvent(ActionType.ADD, ElementAttributeType.REFERENCE, Constants.ref_superTypes, superTypesP, null, this, this.path()))
            }
        }
    }

    /**
     * Elements are added one by one, so an element with a bad key throws after the earlier ones
     * were added, and then no ADD_ALL event fires. Both setOpposite branches run the same loop.
     */
    private fun internal_addAllSuperTypes(superTypesP: List<TypeDefinition>, setOpposite: Boolean, fireEvents: Boolean) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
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
                this.fireModelEvent(ModelEvent(ActionType.ADD_ALL, ElementAttributeType.REFERENCE, Constants.ref_superTypes, superTypesP, null, this, this.path()))
            }
        }
    }

    override fun removeSuperTypes(superTypesP: TypeDefinition): ChannelType {
        internal_removeSuperTypes(superTypesP, true, true)
        return this
    }

    override fun removeAllSuperTypes(): ChannelType {
        internal_removeAllSuperTypes(true, true)
        return this
    }

    /**
     * Removal is by key: the entry under the argument's key is dropped and the back-link is
     * removed from the argument. An unknown key does nothing and fires nothing. The REMOVE event
     * carries the argument's path as its previous value.
     */
    private fun internal_removeSuperTypes(superTypesP: TypeDefinition, setOpposite: Boolean, fireEvents: Boolean) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (!_superTypes.isEmpty() && _superTypes.containsKey(superTypesP.internalGetKey())) {
                val previousPathToBeRemoved: String = superTypesP.path()
                _superTypes.remove(superTypesP.internalGetKey())
                (superTypesP as KMFContainerImpl).removeInboundReference(this, Constants.ref_superTypes)
                if (fireEvents) {
                    this.fireModelEvent(ModelEvent(ActionType.REMOVE, ElementAttributeType.REFERENCE, Constants.ref_superTypes, superTypesP, previousPathToBeRemoved, this, this.path()))
                }
            }
        }
    }

    /**
     * Works on a copy taken through superTypes so the map can be cleared after the loop. The
     * REMOVE_ALL event lists the removed elements and fires even when there were none.
     */
    private fun internal_removeAllSuperTypes(setOpposite: Boolean, fireEvents: Boolean) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            val temp_els: List<TypeDefinition>? = this.superTypes
            for (el in temp_els!!) {
                (el as KMFContainerImpl).removeInboundReference(this, Constants.ref_superTypes)
            }
            _superTypes.clear()
            if (fireEvents) {
                this.fireModelEvent(ModelEvent(ActionType.REMOVE_ALL, ElementAttributeType.REFERENCE, Constants.ref_superTypes, temp_els, null, this, this.path()))
            }
        }
    }

    /**
     * Contained Value children keyed by each one's key; unlike super types and deploy units,
     * entries here are also given this element as their container.
     */
    val _metaData: MutableMap<String, Value> = ConcurrentHashMap<String, Value>()
    override var metaData: List<Value>
    get() {
        return _metaData.values.toList()
    }

    set(metaDataP: List<Value>) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (metaDataP == null) {
                throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
            } else {
                internal_metaData(metaDataP, true, true)
            }
        }
    }

    /**
     * Replaces all metadata: current children are detached without an event, then each new child
     * gets a back-link and this element as container, along with a command that removes it from
     * ref_metaData. One SET event of kind CONTAINMENT reports the new list and the previous map.
     */
    fun internal_metaData(metaDataP: List<Value>, setOpposite: Boolean, fireEvents: Boolean) {
        if (_metaData.values != metaDataP) {
            val kmf_previousVal: MutableMap<String, Value> = java.util.HashMap(_metaData)
            this.internal_removeAllMetaData(true, false)
            for (el in metaDataP) {
                val elKey: String? = el.internalGetKey()
                if (elKey == null) {
                    throw java.lang.Exception(Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
                }
                _metaData.put(elKey, el);
                (el as KMFContainerImpl).addInboundReference(this, Constants.ref_metaData)
                (el as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, ActionType.REMOVE, Constants.ref_metaData, el), Constants.ref_metaData)
            }
            if (fireEvents) {
                this.fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.CONTAINMENT, Constants.ref_metaData, metaDataP, kmf_previousVal, this, this.path()))
            }
        }
    }

    /**
     * Sets the container before the back-link, the reverse of internal_metaData's order. With a
     * duplicate key the first child stays attached and the new one is left untouched.
     */
    private fun doAddMetaData(metaDataP: Value) {
        val _key_: String? = metaDataP.internalGetKey()
        if (_key_ == null || _key_ == "") {
            throw java.lang.Exception(Constants.EMPTY_KEY)
        } else {
            if (!_metaData.containsKey(_key_)) {
                _metaData.put(_key_, metaDataP)
                (metaDataP as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, ActionType.REMOVE, Constants.ref_metaData, metaDataP), Constants.ref_metaData)
                (metaDataP as KMFContainerImpl).addInboundReference(this, Constants.ref_metaData)
            }
        }
    }

    override fun addMetaData(metaDataP: Value): ChannelType {
        internal_addMetaData(metaDataP, true, true)
        return this
    }

    override fun addAllMetaData(metaDataP: List<Value>): ChannelType {
        internal_addAllMetaData(metaDataP, true, true)
        return this
    }

    private fun internal_addMetaData(metaDataP: Value, setOpposite: Boolean, fireEvents: Boolean) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            doAddMetaData(metaDataP)
            if (fireEvents) {
                this.fireModelEvent(ModelEvent(ActionType.ADD, ElementAttributeType.CONTAINMENT, Constants.ref_metaData, metaDataP, null, this, this.path()))
            }
        }
    }

    private fun internal_addAllMetaData(metaDataP: List<Value>, setOpposite: Boolean, fireEvents: Boolean) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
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
                this.fireModelEvent(ModelEvent(ActionType.ADD_ALL, ElementAttributeType.CONTAINMENT, Constants.ref_metaData, metaDataP, null, this, this.path()))
            }
        }
    }

    override fun removeMetaData(metaDataP: Value): ChannelType {
        internal_removeMetaData(metaDataP, true, true)
        return this
    }

    /**
     * While this is true, internal_removeMetaData still removes and detaches but fires no REMOVE
     * event. It is raised only by a removeAll that fires events, and lowered after that call's
     * REMOVE_ALL event.
     */
    var removeAllMetaDataCurrentlyProcessing: Boolean = false
    override fun removeAllMetaData(): ChannelType {
        internal_removeAllMetaData(true, true)
        return this
    }

    /**
     * The previous path is read while the child is still in the map and attached; after that the
     * entry is removed by key, the back-link dropped and the container cleared.
     */
    private fun internal_removeMetaData(metaDataP: Value, setOpposite: Boolean, fireEvents: Boolean) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (!_metaData.isEmpty() && _metaData.containsKey(metaDataP.internalGetKey())) {
                val previousPathToBeRemoved: String = metaDataP.path()
                _metaData.remove(metaDataP.internalGetKey())
                (metaDataP as KMFContainerImpl).removeInboundReference(this, Constants.ref_metaData)
                (metaDataP as KMFContainerImpl).setEContainer(null, null, null)
                if (!removeAllMetaDataCurrentlyProcessing && fireEvents) {
                    this.fireModelEvent(ModelEvent(ActionType.REMOVE, ElementAttributeType.CONTAINMENT, Constants.ref_metaData, metaDataP, previousPathToBeRemoved, this, this.path()))
                }
            }
        }
    }

    /**
     * Every child is detached and loses its back-link first, and then the map is cleared in one
     * step.
     */
    private fun internal_removeAllMetaData(setOpposite: Boolean, fireEvents: Boolean) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (fireEvents) {
                removeAllMetaDataCurrentlyProcessing = true
            }
            // This copy is taken before the map is cleared, and it is also the payload of the
            // REMOVE_ALL event.
            val temp_els: List<Value>? = this.metaData
            for (el in temp_els!!) {
                (el as KMFContainerImpl).removeInboundReference(this, Constants.ref_metaData)
                (el as KMFContainerImpl).setEContainer(null, null, null)
            }
            _metaData.clear()
            if (fireEvents) {
                this.fireModelEvent(ModelEvent(ActionType.REMOVE_ALL, ElementAttributeType.CONTAINMENT, Constants.ref_metaData, temp_els, null, this, this.path()))
                removeAllMetaDataCurrentlyProcessing = false
            }
        }
    }

    /**
     * Non-contained: deploy units are linked only by back-link and are never given this element as
     * their container.
     */
    val _deployUnits: MutableMap<String, DeployUnit> = ConcurrentHashMap<String, DeployUnit>()
    override var deployUnits: List<DeployUnit>
    get() {
        return _deployUnits.values.toList()
    }

    set(deployUnitsP: List<DeployUnit>) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (deployUnitsP == null) {
                throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
            } else {
                internal_deployUnits(deployUnitsP, true, true)
            }
        }
    }

    /**
     * Same replace-all sequence as super types: a silent clear, each unit put under its key with a
     * back-link, and one SET event with the previous map. Only null keys are rejected here.
     */
    fun internal_deployUnits(deployUnitsP: List<DeployUnit>, setOpposite: Boolean, fireEvents: Boolean) {
        if (_deployUnits.values != deployUnitsP) {
            val kmf_previousVal: MutableMap<String, DeployUnit> = java.util.HashMap(_deployUnits)
            this.internal_removeAllDeployUnits(true, false)
            for (el in deployUnitsP) {
                val elKey: String? = el.internalGetKey()
                if (elKey == null) {
                    throw java.lang.Exception(Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
                }
                _deployUnits.put(elKey, el);
                (el as KMFContainerImpl).addInboundReference(this, Constants.ref_deployUnits)
            }
            if (fireEvents) {
                this.fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.REFERENCE, Constants.ref_deployUnits, deployUnitsP, kmf_previousVal, this, this.path()))
            }
        }
    }

    /**
     * Rejects null or empty keys and ignores a unit whose key is already stored, so the first unit
     * added under a key wins.
     */
    private fun doAddDeployUnits(deployUnitsP: DeployUnit) {
        val _key_: String? = deployUnitsP.internalGetKey()
        if (_key_ == null || _key_ == "") {
            throw java.lang.Exception(Constants.EMPTY_KEY)
        } else {
            if (!_deployUnits.containsKey(_key_)) {
                _deployUnits.put(_key_, deployUnitsP)
                (deployUnitsP as KMFContainerImpl).addInboundReference(this, Constants.ref_deployUnits)
            }
        }
    }

    override fun addDeployUnits(deployUnitsP: DeployUnit): ChannelType {
        internal_addDeployUnits(deployUnitsP, true, true)
        return this
    }

    override fun addAllDeployUnits(deployUnitsP: List<DeployUnit>): ChannelType {
        internal_addAllDeployUnits(deployUnitsP, true, true)
        return this
    }

    private fun internal_addDeployUnits(deployUnitsP: DeployUnit, setOpposite: Boolean, fireEvents: Boolean) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            doAddDeployUnits(deployUnitsP)
            if (fireEvents) {
                this.fireModelEvent(ModelEvent(ActionType.ADD, ElementAttributeType.REFERENCE, Constants.ref_deployUnits, deployUnitsP, null, this, this.path()))
            }
        }
    }

    private fun internal_addAllDeployUnits(deployUnitsP: List<DeployUnit>, setOpposite: Boolean, fireEvents: Boolean) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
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
                this.fireModelEvent(ModelEvent(ActionType.ADD_ALL, ElementAttributeType.REFERENCE, Constants.ref_deployUnits, deployUnitsP, null, this, this.path()))
            }
        }
    }

    override fun removeDeployUnits(deployUnitsP: DeployUnit): ChannelType {
        internal_removeDeployUnits(deployUnitsP, true, true)
        return this
    }

    override fun removeAllDeployUnits(): ChannelType {
        internal_removeAllDeployUnits(true, true)
        return this
    }

    /**
     * Removal is by key, as for super types: a unit with an unknown key is ignored, and the REMOVE
     * event carries the unit's path from before the removal.
     */
    private fun internal_removeDeployUnits(deployUnitsP: DeployUnit, setOpposite: Boolean, fireEvents: Boolean) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (!_deployUnits.isEmpty() && _deployUnits.containsKey(deployUnitsP.internalGetKey())) {
                val previousPathToBeRemoved: String = deployUnitsP.path()
                _deployUnits.remove(deployUnitsP.internalGetKey())
                (deployUnitsP as KMFContainerImpl).removeInboundReference(this, Constants.ref_deployUnits)
                if (fireEvents) {
                    this.fireModelEvent(ModelEvent(ActionType.REMOVE, ElementAttributeType.REFERENCE, Constants.ref_deployUnits, deployUnitsP, previousPathToBeRemoved, this, this.path()))
                }
            }
        }
    }

    /**
     * The removed units are copied first, so the REMOVE_ALL event can list them after the map is
     * cleared.
     */
    private fun internal_removeAllDeployUnits(setOpposite: Boolean, fireEvents: Boolean) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            val temp_els: List<DeployUnit>? = this.deployUnits
            for (el in temp_els!!) {
                (el as KMFContainerImpl).removeInboundReference(this, Constants.ref_deployUnits)
            }
            _deployUnits.clear()
            if (fireEvents) {
                this.fireModelEvent(ModelEvent(ActionType.REMOVE_ALL, ElementAttributeType.REFERENCE, Constants.ref_deployUnits, temp_els, null, this, this.path()))
            }
        }
    }

    /**
     * Single contained reference; null means none.
     */
    private var _dictionaryType: DictionaryType? = null
    override var dictionaryType: DictionaryType?
    get() {
        return _dictionaryType
    }

    set(dictionaryTypeP: DictionaryType?) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            internal_dictionaryType(dictionaryTypeP, true, true)
        }
    }

    /**
     * Steps in order: the old value is detached from this container, the new one is attached with
     * a command of SET with null for this reference, the old value is recorded, and the back-link
     * moves from old to new. Only then does the field change, so this.dictionaryType reads the old
     * value through every step before. Replacing D1 with D2 leaves D1 with no container and no
     * back-link from here, gives D2 both, and fires SET with D2 and D1.
     */
    fun internal_dictionaryType(dictionaryTypeP: DictionaryType?, setOpposite: Boolean, fireEvents: Boolean) {
        // Compared with equals; assigning the same object again does nothing and fires nothing.
        if (this.dictionaryType != dictionaryTypeP) {
            if (this.dictionaryType != null) {
                (this.dictionaryType as KMFContainerImpl).setEContainer(null, null, null)
            }
            if (dictionaryTypeP != null) {
                (dictionaryTypeP as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, ActionType.SET, Constants.ref_dictionaryType, null), Constants.ref_dictionaryType)
            }
            val kmf_previousVal: DictionaryType? = this.dictionaryType
            if (dictionaryTypeP != null) {
                (dictionaryTypeP as KMFContainerImpl).addInboundReference(this, Constants.ref_dictionaryType)
            }
            if (this.dictionaryType != null) {
                (this.dictionaryType as KMFContainerImpl).removeInboundReference(this, Constants.ref_dictionaryType)
            }
            _dictionaryType = dictionaryTypeP
            if (fireEvents) {
                this.fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.CONTAINMENT, Constants.ref_dictionaryType, this.dictionaryType, kmf_previousVal, this, this.path()))
            }
        }
    }

    override fun withDictionaryType(ref: DictionaryType): ChannelType {
        dictionaryType = ref
        return this
    }

    /**
     * Generic entry point addressed by attribute or reference name. Attributes ignore mutationType
     * and always set. Numeric ones go through toString().toInt(), so 3 or "3" both give 3, while
     * null becomes "null" and throws NumberFormatException. abstract uses toBoolean(), so only
     * "true" in any case gives true, and anything else, null included, gives false. name and
     * version take value only if it is a String, and null otherwise.
     */
    override fun reflexiveMutator(mutationType: ActionType, refName: String, value: Any?, setOpposite: Boolean, fireEvents: Boolean) {
        when (refName) {
            Constants.att_name -> {
                internal_name(value as? String, fireEvents)
            }
            Constants.att_version -> {
                internal_version(value as? String, fireEvents)
            }
            Constants.att_abstract -> {
                internal_abstract((value.toString()).toBoolean(), fireEvents)
            }
            Constants.att_lowerBindings -> {
                internal_lowerBindings((value.toString()).toInt(), fireEvents)
            }
            Constants.att_upperBindings -> {
                internal_upperBindings((value.toString()).toInt(), fireEvents)
            }
            Constants.att_lowerFragments -> {
                internal_lowerFragments((value.toString()).toInt(), fireEvents)
            }
            Constants.att_upperFragments -> {
                internal_upperFragments((value.toString()).toInt(), fireEvents)
            }
            // Collection references take ADD, ADD_ALL, REMOVE, REMOVE_ALL and RENEW_INDEX; SET
            // falls to the else branch and throws UNKNOWN_MUTATION_TYPE_EXCEPTION, so replacing
            // the whole list goes through the property setter instead.
            Constants.ref_deployUnits -> {
                when (mutationType) {
                    ActionType.ADD -> {
                        internal_addDeployUnits(value as DeployUnit, setOpposite, fireEvents)
                    }
                    ActionType.ADD_ALL -> {
                        internal_addAllDeployUnits(value as List<DeployUnit>, setOpposite, fireEvents)
                    }
                    ActionType.REMOVE -> {
                        internal_removeDeployUnits(value as DeployUnit, setOpposite, fireEvents)
                    }
                    ActionType.REMOVE_ALL -> {
                        internal_removeAllDeployUnits(setOpposite, fireEvents)
                    }
                    // value is the element's old key. The element stored under it is asked for its
                    // current key and moved there, so a unit whose version changed is re-put under
                    // the key it reports now. An unknown old key is ignored, no event fires and no
                    // read-only check is made.
                    ActionType.RENEW_INDEX -> {
                        if (!_deployUnits.isEmpty() && _deployUnits.containsKey(value)) {
                            val obj: DeployUnit = _deployUnits.get(value)!!
                            val objNewKey: String? = obj.internalGetKey()
                            if (objNewKey == null) {
                                throw java.lang.Exception("Key newed to null " + obj)
                            }
                            _deployUnits.remove(value)
                            _deployUnits.put(objNewKey, obj)
                        }
                    }
                    else -> {
                        throw java.lang.Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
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
                    ActionType.RENEW_INDEX -> {
                        if (!_superTypes.isEmpty() && _superTypes.containsKey(value)) {
                            val obj: TypeDefinition = _superTypes.get(value)!!
                            val objNewKey: String? = obj.internalGetKey()
                            if (objNewKey == null) {
                                throw java.lang.Exception("Key newed to null " + obj)
                            }
                            _superTypes.remove(value)
                            _superTypes.put(objNewKey, obj)
                        }
                    }
                    else -> {
                        throw java.lang.Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
                    }
                }
            }
            // SET and ADD both replace the value, and as? turns anything that is not a
            // DictionaryType into null; REMOVE clears it whatever the value is.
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
                        // a single reference has no index to renew
                    }
                    else -> {
                        throw java.lang.Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
                    }
                }
            }
            // Same dispatch as deploy units, but these calls also attach or detach the contained
            // Value children.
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
                    ActionType.RENEW_INDEX -> {
                        if (!_metaData.isEmpty() && _metaData.containsKey(value)) {
                            val obj: Value = _metaData.get(value)!!
                            val objNewKey: String? = obj.internalGetKey()
                            if (objNewKey == null) {
                                throw java.lang.Exception("Key newed to null " + obj)
                            }
                            _metaData.remove(value)
                            _metaData.put(objNewKey, obj)
                        }
                    }
                    else -> {
                        throw java.lang.Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
                    }
                }
            }
            else -> {
                // Any other name, including one that exists on other model types but not here,
                // throws.
                throw java.lang.Exception("Can not reflexively " + mutationType + " for " + refName + " on " + this)
            }
        }
    }

    /**
     * The key is name=<encoded name>,version=<encoded version>, both encoded with KevURLEncoder.
     * It is built once and served from key_cache until the name or version setter clears the
     * cache. The parent and referrers store this element under this string, and
     * findSuperTypesByNameVersion rebuilds the same form.
     */
    override fun internalGetKey(): String? {
        if (key_cache != null) {
            return key_cache
        } else {
            val buffer: java.lang.StringBuilder = java.lang.StringBuilder()
            buffer.append("name=")
            buffer.append(KevURLEncoder.encode(name))
            buffer.append(",")
            buffer.append("version=")
            buffer.append(KevURLEncoder.encode(version))
            key_cache = buffer.toString()
            return key_cache
        }
    }

    /**
     * Builds the ID in the order hashcode, name, version with the same encoder; a unit is found
     * only if its own key uses exactly this field order and encoding.
     */
    override fun findDeployUnitsByHashcodeNameVersion(hashcode: String, name: String, version: String): DeployUnit? {
        return findDeployUnitsByID("hashcode=" + KevURLEncoder.encode(hashcode) + "," + "name=" + KevURLEncoder.encode(name) + "," + "version=" + KevURLEncoder.encode(version))
    }

    /**
     * Plain lookup on the stored key; a miss returns null.
     */
    override fun findDeployUnitsByID(key: String): DeployUnit? {
        return _deployUnits.get(key)
    }

    /**
     * The ID is assembled with KevURLEncoder, as stored keys are built.
     */
    override fun findSuperTypesByNameVersion(name: String, version: String): TypeDefinition? {
        return findSuperTypesByID("name=" + KevURLEncoder.encode(name) + "," + "version=" + KevURLEncoder.encode(version))
    }

    override fun findSuperTypesByID(key: String): TypeDefinition? {
        return _superTypes.get(key)
    }

    override fun findMetaDataByID(key: String): Value? {
        return _metaData.get(key)
    }

    /**
     * Dispatches on the reference name. For the single dictionaryType, the current value is
     * returned only when its key equals idP. Unknown relation names return null rather than
     * throwing, unlike reflexiveMutator.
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
                val objFound: DictionaryType? = this.dictionaryType
                if (objFound != null && objFound.internalGetKey() == idP) {
                    return objFound
                } else {
                    return null
                }
            }
            Constants.ref_metaData -> {
                return findMetaDataByID(idP)
            }
            else ->
                return null
        }
    }

    /**
     * Fixed order: dictionaryType then metaData when containedReference is set, and deploy units
     * then super types when nonContainedReference is set, all framed by beginVisitElem and
     * endVisitElem. A false from beginVisitRef skips that reference's elements, but endVisitRef is
     * still called for it. Descending into each element is left to internal_visit with the same
     * flags.
     */
    override fun visit(visitor: ModelVisitor, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean) {
        visitor.beginVisitElem(this)
        if (containedReference) {
            if (visitor.beginVisitRef(Constants.ref_dictionaryType, Constants.org_dorbevio_DictionaryType)) {
                internal_visit(visitor, this.dictionaryType, recursive, containedReference, nonContainedReference, Constants.ref_dictionaryType)
            }
            visitor.endVisitRef(Constants.ref_dictionaryType)
            if (visitor.beginVisitRef(Constants.ref_metaData, Constants.org_dorbevio_Value)) {
                // ConcurrentHashMap key iteration does not throw when entries change during the
                // visit.
                for (KMFLoopEntryKey in _metaData.keys) {
                    internal_visit(visitor, _metaData.get(KMFLoopEntryKey), recursive, containedReference, nonContainedReference, Constants.ref_metaData)
                }
            }
            visitor.endVisitRef(Constants.ref_metaData)
        }
        if (nonContainedReference) {
            if (visitor.beginVisitRef(Constants.ref_deployUnits, Constants.org_dorbevio_DeployUnit)) {
                for (KMFLoopEntryKey in _deployUnits.keys) {
                    internal_visit(visitor, _deployUnits.get(KMFLoopEntryKey), recursive, containedReference, nonContainedReference, Constants.ref_deployUnits)
                }
            }
            visitor.endVisitRef(Constants.ref_deployUnits)
            if (visitor.beginVisitRef(Constants.ref_superTypes, Constants.org_dorbevio_TypeDefinition)) {
                for (KMFLoopEntryKey in _superTypes.keys) {
                    internal_visit(visitor, _superTypes.get(KMFLoopEntryKey), recursive, containedReference, nonContainedReference, Constants.ref_superTypes)
                }
            }
            visitor.endVisitRef(Constants.ref_superTypes)
        }
        visitor.endVisitElem(this)
    }

    /**
     * Reports all seven attributes in a fixed order that is not declaration order: a visitor sees
     * upperFragments first and upperBindings last.
     */
    override fun visitAttributes(visitor: ModelAttributeVisitor) {
        visitor.visit(this.getUpperFragments(), Constants.att_upperFragments, this)
        visitor.visit(this.name, Constants.att_name, this)
        visitor.visit(this.abstract, Constants.att_abstract, this)
        visitor.visit(this.getLowerBindings(), Constants.att_lowerBindings, this)
        visitor.visit(this.version, Constants.att_version, this)
        visitor.visit(this.getLowerFragments(), Constants.att_lowerFragments, this)
        visitor.visit(this.getUpperBindings(), Constants.att_upperBindings, this)
    }

    /**
     * Identifies this element's type by its Constants name, the same kind of constant passed to
     * beginVisitRef for the referenced types.
     */
    override fun metaClassName(): String {
        return Constants.org_dorbevio_ChannelType
    }

    /**
     * This override and all the ones after it forward to KMFContainerImpl; the
     * super<KMFContainerImpl> qualifier names which supertype's implementation is called.
     */
    override fun isDeleted(): Boolean {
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

    /**
     * Called in this class by delete() with REMOVE and this element, and by the name and version
     * setters with RENEW_INDEX and the old key.
     */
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

    override fun getRefInParent(): String? {
        return super<KMFContainerImpl>.getRefInParent()
    }

    /**
     * Checked by the public setters, with*, add* and remove* methods of this class before any
     * change is made.
     */
    override fun isReadOnly(): Boolean {
        return super<KMFContainerImpl>.isReadOnly()
    }

    override fun isRecursiveReadOnly(): Boolean {
        return super<KMFContainerImpl>.isRecursiveReadOnly()
    }

    /**
     * This class calls it on its contained children: with itself and a removal command to attach
     * them, and with three nulls to detach them.
     */
    override fun setEContainer(container: KMFContainer?, unsetCmd: RemoveFromContainerCommand?, refNameInParent: String?) {
        super<KMFContainerImpl>.setEContainer(container, unsetCmd, refNameInParent)
    }

    /**
     * Query evaluation is left entirely to KMFContainerImpl.
     */
    override fun select(query: String): List<KMFContainer> {
        return super<KMFContainerImpl>.select(query)
    }

    /**
     * Every event built in this class is passed through here.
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
     * Called by visit for each referenced element, with the same flags and the name of the
     * reference being walked.
     */
    override fun internal_visit(visitor: ModelVisitor, internalElem: KMFContainer?, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean, refName: String) {
        super<KMFContainerImpl>.internal_visit(visitor, internalElem, recursive, containedReference, nonContainedReference, refName)
    }

    override fun isRoot(): Boolean {
        return super<KMFContainerImpl>.isRoot()
    }

    /**
     * Read by the setters before a change so that events carry the old path; the name and version
     * setters null path_cache before it is read again.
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
     * Forwards all five flags unchanged; the attribute and reference lists it compares come from
     * visitAttributes and visit above.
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

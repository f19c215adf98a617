/*
 * Implements a deployable-unit model element: a key made from hashcode, name and version, a
 * separate url attribute, a contained collection of filters and a non-contained collection of
 * required libraries. Setters, collection mutators and reflexiveMutator check isReadOnly(), change
 * a backing field or ConcurrentHashMap, and fire ModelEvents through fireModelEvent. The three key
 * setters also ask the container and inbound referrers to re-file the element under its new key.
 * Both collections are maps keyed by each element's internalGetKey(), so key_cache must be cleared
 * before any re-index step reads the key. Paths, listeners, visiting helpers and comparisons are
 * forwarded to KMFContainerImpl.
 */
package org.dorbevio.impl

import org.dorbevio.DeployUnit
import org.dorbevio.container.KMFContainerImpl

/**
 * Takes its container plumbing from KMFContainerImpl and its contract from DeployUnit; the public
 * with*, add* and remove* methods return this, so calls can be chained.
 */
class DeployUnitImpl : KMFContainerImpl, org.dorbevio.DeployUnit {
    /**
     * Tears the element down in a fixed order: flag the deletion as in progress, delete each
     * contained filter, drop the required-library links, tell referrers with REMOVE, forget them,
     * run the stored unset command, then mark the element deleted.
     */
    override fun delete() {
        internal_deleteInProgress = true
        // The filters getter builds a new list with toList(), so filters that leave _filters while
        // being deleted do not disturb this loop.
        filters.forEach { el ->
            el.delete()
        }
        // Runs with events on, so listeners get a REMOVE_ALL for requiredLibs before the element
        // itself is marked deleted.
        removeAllRequiredLibs()
        // Referrers are told before internal_inboundReferences is cleared on the next line; in the
        // other order there would be no one left to tell.
        advertiseInboundRefs(org.dorbevio.modeling.api.util.ActionType.REMOVE, this)
        internal_inboundReferences.clear()
        // The command is only present if a container supplied one through setEContainer, as
        // doAddFilters and internal_filters do for their filters; an element that was never
        // contained skips this step.
        if (internal_unsetCmd != null) {
            internal_unsetCmd!!.run()
        }
        internal_is_deleted = true
    }

    /**
     * These overridden properties hold the per-element state the supertype declares; within this
     * class, delete() writes internal_deleteInProgress and internal_is_deleted and reads
     * internal_unsetCmd and internal_inboundReferences.
     */
    override var internal_eContainer: org.dorbevio.modeling.api.KMFContainer? = null

    override var internal_containmentRefName: String? = null

    override var internal_unsetCmd: org.dorbevio.container.RemoveFromContainerCommand? = null

    override var internal_readOnlyElem: Boolean  = false

    override var internal_recursive_readOnlyElem: Boolean = false

    /**
     * Maps each referrer to the reference names through which it points at this element; this
     * class adds itself to such maps on other elements with addInboundReference(this, refName),
     * and delete() empties this one.
     */
    override var internal_inboundReferences: java.util.HashMap<org.dorbevio.modeling.api.KMFContainer, Set<String>> = java.util.HashMap()

    override var internal_deleteInProgress: Boolean  = false

    override var internal_is_deleted: Boolean  = false

    /**
     * Fluent form of the name setter; it goes through the same read-only check, event firing and
     * re-indexing as assigning name directly.
     */
    override fun withName(p: String) : DeployUnit {
        this.name = p
        return this
    }

    /**
     * Backing field for name, which is one of the three parts of internalGetKey(); it is only
     * written in internal_name.
     */
    private var nameValue: String? = org.dorbevio.util.Constants.STRING_DEFAULTVAL

    override var name: String?
    get() {
        return nameValue
    } set(iP: String?){
        internal_name(iP, true)
    }

    /**
     * Changes name and keeps every index that uses the old key consistent. It does nothing when
     * the value is equal, and it throws when the element is read-only. Otherwise it records the
     * old path and key, clears both caches, stores the value, fires a SET event and asks the
     * parent and referrers to re-index under the old key. It then fires a RENEW_INDEX event with
     * the new path and clears the caches of the element and its contained filters.
     */
    private fun internal_name(iP: String?, fireEvents: Boolean = true) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
        }
        // Comparison uses Kotlin equality on nullable strings, so null to null is a no-op and
        // produces no events.
        if (iP != name) {
            // The old path and key must be read before the caches are cleared and the value
            // changes; afterwards path() and internalGetKey() would already show the new name.
            val oldPath = path()
            val oldId = internalGetKey()
            // Clearing key_cache before the parent's RENEW_INDEX matters: the handler shown in
            // reflexiveMutator looks the element up under the old key, then calls internalGetKey()
            // to get the new one, which would return the stale cached key if this line were
            // skipped.
            path_cache = null
            key_cache = null
            // Container and ref name are read up front; the !! below assumes an element that has a
            // container also has a ref name, and it throws a NullPointerException if not.
            val previousParent = eContainer()
            val previousRefNameInParent = this.getRefInParent()
            val kmf_previousVal = nameValue
            nameValue = iP
            if (fireEvents) {
                // The SET event carries the new value, the previous value and the path from before
                // the change, so listeners can match it to the element they knew.
                this.fireModelEvent(org.dorbevio.modeling.api.events.ModelEvent(org.dorbevio.modeling.api.util.ActionType.SET, org.dorbevio.modeling.api.util.ElementAttributeType.ATTRIBUTE, org.dorbevio.util.Constants.att_name, name, kmf_previousVal, this, oldPath))
            }
            if (previousParent != null) {
                // Passes the old key as the value; for example, a filter whose key goes from k1 to
                // k2 is found under k1 in its parent's map, removed, and put back under k2.
                previousParent.reflexiveMutator(org.dorbevio.modeling.api.util.ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false)
            }
            // Referrers that keep this element in keyed maps get the same old key, so their
            // entries can move as well.
            advertiseInboundRefs(org.dorbevio.modeling.api.util.ActionType.RENEW_INDEX, oldId)
            if (fireEvents) {
                this.fireModelEvent(org.dorbevio.modeling.api.events.ModelEvent(org.dorbevio.modeling.api.util.ActionType.RENEW_INDEX, org.dorbevio.modeling.api.util.ElementAttributeType.ATTRIBUTE, org.dorbevio.util.Constants.att_name, path(), null, this, oldPath))
            }
            // Visits this element and, recursively, only its contained filters (contained true,
            // non-contained false) with cleanCacheVisitor, so required libraries are not walked.
            visit(org.dorbevio.container.cleanCacheVisitor, true, true, false)
        }

    }
    /**
     * Fluent form of the version setter; version is part of the key, so it triggers the same
     * re-indexing as name.
     */
    override fun withVersion(p: String) : DeployUnit {
        this.version = p
        return this
    }

    /**
     * Backing field for version; only internal_version writes it.
     */
    private var versionValue: String? = org.dorbevio.util.Constants.STRING_DEFAULTVAL

    override var version: String?
    get() {
        return versionValue
    } set(iP: String?){
        internal_version(iP, true)
    }

    /**
     * Same sequence as internal_name, applied to version: old path and key are captured, caches
     * cleared, the value stored, and the parent and referrers re-index from the old key to one
     * whose version segment has changed.
     */
    private fun internal_version(iP: String?, fireEvents: Boolean = true) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
        }
        if (iP != version) {
            val oldPath = path()
            val oldId = internalGetKey()
            path_cache = null
            key_cache = null
            val previousParent = eContainer()
            val previousRefNameInParent = this.getRefInParent()
            val kmf_previousVal = versionValue
            versionValue = iP
            if (fireEvents) {
                this.fireModelEvent(org.dorbevio.modeling.api.events.ModelEvent(org.dorbevio.modeling.api.util.ActionType.SET, org.dorbevio.modeling.api.util.ElementAttributeType.ATTRIBUTE, org.dorbevio.util.Constants.att_version, version, kmf_previousVal, this, oldPath))
            }
            if (previousParent != null) {
                previousParent.reflexiveMutator(org.dorbevio.modeling.api.util.ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false)
            }
            advertiseInboundRefs(org.dorbevio.modeling.api.util.ActionType.RENEW_INDEX, oldId)
            if (fireEvents) {
                this.fireModelEvent(org.dorbevio.modeling.api.events.ModelEvent(org.dorbevio.modeling.api.util.ActionType.RENEW_INDEX, org.dorbevio.modeling.api.util.ElementAttributeType.ATTRIBUTE, org.dorbevio.util.Constants.att_version, path(), null, this, oldPath))
            }
            visit(org.dorbevio.container.cleanCacheVisitor, true, true, false)
        }

    }
    /**
     * Fluent form of the hashcode setter; hashcode is the first part of the key.
     */
    override fun withHashcode(p: String) : DeployUnit {
        this.hashcode = p
        return this
    }

    /**
     * Backing field for hashcode; only internal_hashcode writes it.
     */
    private var hashcodeValue: String? = org.dorbevio.util.Constants.STRING_DEFAULTVAL

    override var hashcode: String?
    get() {
        return hashcodeValue
    } set(iP: String?){
        internal_hashcode(iP, true)
    }

    /**
     * Follows the internal_name sequence for hashcode; a change here alters the leading
     * "hashcode=" segment of the key, so lookups by findRequiredLibsByHashcodeNameVersion in other
     * units only match after their RENEW_INDEX has run.
     */
    private fun internal_hashcode(iP: String?, fireEvents: Boolean = true) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
        }
        if (iP != hashcode) {
            val oldPath = path()
            val oldId = internalGetKey()
            path_cache = null
            key_cache = null
            val previousParent = eContainer()
            val previousRefNameInParent = this.getRefInParent()
            val kmf_previousVal = hashcodeValue
            hashcodeValue = iP
            if (fireEvents) {
                this.fireModelEvent(org.dorbevio.modeling.api.events.ModelEvent(org.dorbevio.modeling.api.util.ActionType.SET, org.dorbevio.modeling.api.util.ElementAttributeType.ATTRIBUTE, org.dorbevio.util.Constants.att_hashcode, hashcode, kmf_previousVal, this, oldPath))
            }
            if (previousParent != null) {
                previousParent.reflexiveMutator(org.dorbevio.modeling.api.util.ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false)
            }
            advertiseInboundRefs(org.dorbevio.modeling.api.util.ActionType.RENEW_INDEX, oldId)
            if (fireEvents) {
                this.fireModelEvent(org.dorbevio.modeling.api.events.ModelEvent(org.dorbevio.modeling.api.util.ActionType.RENEW_INDEX, org.dorbevio.modeling.api.util.ElementAttributeType.ATTRIBUTE, org.dorbevio.util.Constants.att_hashcode, path(), null, this, oldPath))
            }
            visit(org.dorbevio.container.cleanCacheVisitor, true, true, false)
        }

    }
    /**
     * Fluent form of the url setter.
     */
    override fun withUrl(p: String) : DeployUnit {
        this.url = p
        return this
    }

    private var urlValue: String? = org.dorbevio.util.Constants.STRING_DEFAULTVAL

    override var url: String?
    get() {
        return urlValue
    } set(iP: String?){
        internal_url(iP, true)
    }

    /**
     * url is not part of internalGetKey(), so unlike the other three setters this one leaves the
     * caches alone, asks no one to re-index and fires only the SET event.
     */
    private fun internal_url(iP: String?, fireEvents: Boolean = true) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
        }
        if (iP != url) {
            val oldPath = path()
            val kmf_previousVal = urlValue
            urlValue = iP
            if (fireEvents) {
                this.fireModelEvent(org.dorbevio.modeling.api.events.ModelEvent(org.dorbevio.modeling.api.util.ActionType.SET, org.dorbevio.modeling.api.util.ElementAttributeType.ATTRIBUTE, org.dorbevio.util.Constants.att_url, url, kmf_previousVal, this, oldPath))
            }
        }

    }

    /**
     * Non-contained links to other deploy units, keyed by each unit's internalGetKey(); keying by
     * identity key means two units with equal hashcode, name and version cannot both be held.
     */
    val _requiredLibs: kotlin.collections.MutableMap<String, org.dorbevio.DeployUnit> = java.util.concurrent.ConcurrentHashMap()

    /**
     * The getter returns a new list built from the map values, so its order follows
     * ConcurrentHashMap iteration rather than the order of insertion.
     */
    override var requiredLibs : List<org.dorbevio.DeployUnit> 
        get() {
            return this._requiredLibs.values.toList()
        }
        set(requiredLibsP){
            if (isReadOnly()) {
                throw java.lang.Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
            }
            // Guards callers that reach the setter from outside Kotlin's null checks.
            if (requiredLibsP == null) {
                throw java.lang.IllegalArgumentException(org.dorbevio.util.Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
            }
            internal_requiredLibs(requiredLibsP, true, true)
        }

    /**
     * Replaces the whole collection with a single SET event. The previous entries are copied first
     * to serve as the event's old value, then removed without events. Each new element is stored
     * under its key and told about the reference. An element with a null key throws, and the
     * elements before it stay stored. If two elements share a key, the later one replaces the
     * earlier one in the map.
     */
    fun internal_requiredLibs(requiredLibsP: List<org.dorbevio.DeployUnit>, setOpposite: Boolean, fireEvents: Boolean) {
        if (_requiredLibs.values != requiredLibsP) {
            val kmf_previousVal = java.util.HashMap(_requiredLibs)
            // fireEvents is false here, so listeners see one SET instead of a REMOVE_ALL followed
            // by a SET.
            this.internal_removeAllRequiredLibs(true, false)
            for (el in requiredLibsP) {
                var elKey = el.internalGetKey()
                if (elKey == null) {
                    throw java.lang.Exception(org.dorbevio.util.Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
                }
                _requiredLibs.put(elKey!!, el)
                (el as org.dorbevio.container.KMFContainerImpl).addInboundReference(this, org.dorbevio.util.Constants.ref_requiredLibs)
            }
            if (fireEvents) {
                this.fireModelEvent(org.dorbevio.modeling.api.events.ModelEvent(org.dorbevio.modeling.api.util.ActionType.SET, org.dorbevio.modeling.api.util.ElementAttributeType.REFERENCE, org.dorbevio.util.Constants.ref_requiredLibs, requiredLibsP, kmf_previousVal, this, path()))
            }
        }
    }

    /**
     * Stores one unit and records this element as its referrer. A null or empty key throws. A unit
     * whose key is already present is skipped, with no inbound reference added.
     */
    private fun doAddRequiredLibs(requiredLibsP: org.dorbevio.DeployUnit) {
        val _key_ = requiredLibsP.internalGetKey()
        if (_key_ == null || _key_ == "") {
            throw java.lang.Exception(org.dorbevio.util.Constants.EMPTY_KEY)
        }
        if (!_requiredLibs.containsKey(_key_)) {
            _requiredLibs.put(_key_, requiredLibsP)
            (requiredLibsP as org.dorbevio.container.KMFContainerImpl).addInboundReference(this, org.dorbevio.util.Constants.ref_requiredLibs)
        }
    }

    /**
     * Public add; it fires an ADD event with events on.
     */
    override fun addRequiredLibs(requiredLibsP: org.dorbevio.DeployUnit) : DeployUnit {
        internal_addRequiredLibs(requiredLibsP, true, true)
        return this
    }
    override fun addAllRequiredLibs(requiredLibsP: List<org.dorbevio.DeployUnit>) : DeployUnit {
        internal_addAllRequiredLibs(requiredLibsP, true, true)
        return this
    }

    /**
     * The ADD event is fired even when doAddRequiredLibs skipped the unit because its key was
     * already present.
     */
    private fun internal_addRequiredLibs(requiredLibsP: org.dorbevio.DeployUnit, setOpposite: Boolean, fireEvents: Boolean) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
        }
        doAddRequiredLibs(requiredLibsP)
        if (fireEvents) {
            this.fireModelEvent(org.dorbevio.modeling.api.events.ModelEvent(org.dorbevio.modeling.api.util.ActionType.ADD, org.dorbevio.modeling.api.util.ElementAttributeType.REFERENCE, org.dorbevio.util.Constants.ref_requiredLibs, requiredLibsP, null, this, path()))
        }

    }

    /**
     * Adds each unit through doAddRequiredLibs, so duplicates are skipped one by one, then fires a
     * single ADD_ALL carrying the whole input list; both branches run the same loop.
     */
    private fun internal_addAllRequiredLibs(requiredLibsP: List<org.dorbevio.DeployUnit>, setOpposite: Boolean,fireEvents: Boolean) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
        }
        if (setOpposite) {
            for (el in requiredLibsP) {
                doAddRequiredLibs(el)
            }
        } else {
            for (el in requiredLibsP) {
                doAddRequiredLibs(el)
            }
        }
        if (fireEvents) {
            this.fireModelEvent(org.dorbevio.modeling.api.events.ModelEvent(org.dorbevio.modeling.api.util.ActionType.ADD_ALL, org.dorbevio.modeling.api.util.ElementAttributeType.REFERENCE, org.dorbevio.util.Constants.ref_requiredLibs, requiredLibsP, null, this, path()))
        }

    }

    override fun removeRequiredLibs(requiredLibsP: org.dorbevio.DeployUnit) : DeployUnit {
        internal_removeRequiredLibs(requiredLibsP, true, true)
        return this
    }
    override fun removeAllRequiredLibs() : DeployUnit {
        internal_removeAllRequiredLibs(true, true)
        return this
    }
    /**
     * Removes by key: whatever is stored under the given unit's key is dropped, and the inbound
     * reference is removed from the unit that was passed in. A key that is not present changes
     * nothing and fires nothing.
     */
    private fun internal_removeRequiredLibs(requiredLibsP: org.dorbevio.DeployUnit, setOpposite : Boolean, fireEvents: Boolean) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
        }
        if (_requiredLibs.size != 0) {
            if (_requiredLibs.containsKey(requiredLibsP.internalGetKey())) {
                // The path is captured before removal so the REMOVE event can say where the unit
                // was.
                val previousPathToBeRemoved = requiredLibsP.path()
                _requiredLibs.remove(requiredLibsP.internalGetKey())
                (requiredLibsP as org.dorbevio.container.KMFContainerImpl).removeInboundReference(this, org.dorbevio.util.Constants.ref_requiredLibs)
                if (fireEvents) {
                    this.fireModelEvent(org.dorbevio.modeling.api.events.ModelEvent(org.dorbevio.modeling.api.util.ActionType.REMOVE, org.dorbevio.modeling.api.util.ElementAttributeType.REFERENCE, org.dorbevio.util.Constants.ref_requiredLibs, requiredLibsP, previousPathToBeRemoved, this, path()))
                }
            }
        }
    }

    /**
     * Takes a snapshot through the getter, unlinks each unit's inbound reference, clears the map,
     * and sends the snapshot as the REMOVE_ALL event's value; with an empty map it still fires
     * when fireEvents is true.
     */
    private fun internal_removeAllRequiredLibs(setOpposite: Boolean,fireEvents: Boolean) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
        }
        val temp_els = requiredLibs
        for (el in temp_els) {
            (el as KMFContainerImpl).removeInboundReference(this, org.dorbevio.util.Constants.ref_requiredLibs)
        }
        _requiredLibs.clear()
        if (fireEvents) {
            this.fireModelEvent(org.dorbevio.modeling.api.events.ModelEvent(org.dorbevio.modeling.api.util.ActionType.REMOVE_ALL, org.dorbevio.modeling.api.util.ElementAttributeType.REFERENCE, org.dorbevio.util.Constants.ref_requiredLibs, temp_els, null, this, path()))
        }

    }
    /**
     * Contained filter values, keyed by internalGetKey(); adding one also makes this element its
     * container, which is what separates this map from _requiredLibs.
     */
    val _filters: kotlin.collections.MutableMap<String, org.dorbevio.Value> = java.util.concurrent.ConcurrentHashMap()

    /**
     * Returns a new list of the current values, so callers may iterate while the map changes.
     */
    override var filters : List<org.dorbevio.Value> 
        get() {
            return this._filters.values.toList()
        }
        set(filtersP){
            if (isReadOnly()) {
                throw java.lang.Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
            }
            if (filtersP == null) {
                throw java.lang.IllegalArgumentException(org.dorbevio.util.Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
            }
            internal_filters(filtersP, true, true)
        }

    /**
     * Whole-collection replacement for filters. It follows internal_requiredLibs and also adopts
     * each element with setEContainer and a RemoveFromContainerCommand for ref_filters. One
     * CONTAINMENT SET event carries the new list and a copy of the old map.
     */
    fun internal_filters(filtersP: List<org.dorbevio.Value>, setOpposite: Boolean, fireEvents: Boolean) {
        if (_filters.values != filtersP) {
            val kmf_previousVal = java.util.HashMap(_filters)
            this.internal_removeAllFilters(true, false)
            for (el in filtersP) {
                var elKey = el.internalGetKey()
                if (elKey == null) {
                    throw java.lang.Exception(org.dorbevio.util.Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
                }
                _filters.put(elKey!!, el)
                (el as org.dorbevio.container.KMFContainerImpl).addInboundReference(this, org.dorbevio.util.Constants.ref_filters)
                (el as org.dorbevio.container.KMFContainerImpl).setEContainer(this, org.dorbevio.container.RemoveFromContainerCommand(this, org.dorbevio.modeling.api.util.ActionType.REMOVE, org.dorbevio.util.Constants.ref_filters, el), org.dorbevio.util.Constants.ref_filters)
            }
            if (fireEvents) {
                this.fireModelEvent(org.dorbevio.modeling.api.events.ModelEvent(org.dorbevio.modeling.api.util.ActionType.SET, org.dorbevio.modeling.api.util.ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_filters, filtersP, kmf_previousVal, this, path()))
            }
        }
    }

    /**
     * Rejects null or empty keys and ignores a filter whose key is already stored. A new filter is
     * adopted, its unset command naming this element and ref_filters, and is then told about the
     * reference.
     */
    private fun doAddFilters(filtersP: org.dorbevio.Value) {
        val _key_ = filtersP.internalGetKey()
        if (_key_ == null || _key_ == "") {
            throw java.lang.Exception(org.dorbevio.util.Constants.EMPTY_KEY)
        }
        if (!_filters.containsKey(_key_)) {
            _filters.put(_key_, filtersP)
            (filtersP as org.dorbevio.container.KMFContainerImpl).setEContainer(this, org.dorbevio.container.RemoveFromContainerCommand(this, org.dorbevio.modeling.api.util.ActionType.REMOVE, org.dorbevio.util.Constants.ref_filters, filtersP), org.dorbevio.util.Constants.ref_filters)
            (filtersP as org.dorbevio.container.KMFContainerImpl).addInboundReference(this, org.dorbevio.util.Constants.ref_filters)
        }
    }

    /**
     * Public add for one filter; it fires an ADD event with the CONTAINMENT type.
     */
    override fun addFilters(filtersP: org.dorbevio.Value) : DeployUnit {
        internal_addFilters(filtersP, true, true)
        return this
    }
    override fun addAllFilters(filtersP: List<org.dorbevio.Value>) : DeployUnit {
        internal_addAllFilters(filtersP, true, true)
        return this
    }

    /**
     * Like internal_addRequiredLibs, it fires ADD even when the key was already present and
     * nothing was stored.
     */
    private fun internal_addFilters(filtersP: org.dorbevio.Value, setOpposite: Boolean, fireEvents: Boolean) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
        }
        doAddFilters(filtersP)
        if (fireEvents) {
            this.fireModelEvent(org.dorbevio.modeling.api.events.ModelEvent(org.dorbevio.modeling.api.util.ActionType.ADD, org.dorbevio.modeling.api.util.ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_filters, filtersP, null, this, path()))
        }

    }

    /**
     * Adds each filter through doAddFilters, then fires one ADD_ALL with the input list; both
     * branches run the same loop.
     */
    private fun internal_addAllFilters(filtersP: List<org.dorbevio.Value>, setOpposite: Boolean,fireEvents: Boolean) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
        }
        if (setOpposite) {
            for (el in filtersP) {
                doAddFilters(el)
            }
        } else {
            for (el in filtersP) {
                doAddFilters(el)
            }
        }
        if (fireEvents) {
            this.fireModelEvent(org.dorbevio.modeling.api.events.ModelEvent(org.dorbevio.modeling.api.util.ActionType.ADD_ALL, org.dorbevio.modeling.api.util.ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_filters, filtersP, null, this, path()))
        }

    }

    override fun removeFilters(filtersP: org.dorbevio.Value) : DeployUnit {
        internal_removeFilters(filtersP, true, true)
        return this
    }
    /**
     * While true, internal_removeFilters fires no per-element REMOVE event;
     * internal_removeAllFilters sets it only when it is about to fire its own REMOVE_ALL.
     */
    var removeAllFiltersCurrentlyProcessing: Boolean  = false
    override fun removeAllFilters() : DeployUnit {
        internal_removeAllFilters(true, true)
        return this
    }
    /**
     * Removes the filter stored under the given filter's key, unlinks the reference and detaches
     * it with setEContainer(null, null, null); a key not present leaves everything as is.
     */
    private fun internal_removeFilters(filtersP: org.dorbevio.Value, setOpposite : Boolean, fireEvents: Boolean) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
        }
        if (_filters.size != 0) {
            if (_filters.containsKey(filtersP.internalGetKey())) {
                val previousPathToBeRemoved = filtersP.path()
                _filters.remove(filtersP.internalGetKey())
                (filtersP as org.dorbevio.container.KMFContainerImpl).removeInboundReference(this, org.dorbevio.util.Constants.ref_filters)
                (filtersP as org.dorbevio.container.KMFContainerImpl).setEContainer(null, null, null)
                if (!removeAllFiltersCurrentlyProcessing) {
                    if (fireEvents) {
                        this.fireModelEvent(org.dorbevio.modeling.api.events.ModelEvent(org.dorbevio.modeling.api.util.ActionType.REMOVE, org.dorbevio.modeling.api.util.ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_filters, filtersP, previousPathToBeRemoved, this, path()))
                    }
                }
            }
        }
    }

    /**
     * Clears all filters: each one loses its inbound reference and its container, the map is
     * emptied, and one REMOVE_ALL with the snapshot is fired. The processing flag is raised for
     * that span when events are on.
     */
    private fun internal_removeAllFilters(setOpposite: Boolean,fireEvents: Boolean) {
        if (this.isReadOnly()) {
            throw java.lang.Exception(org.dorbevio.util.Constants.READ_ONLY_EXCEPTION)
        }
        if (fireEvents) {
            removeAllFiltersCurrentlyProcessing = true
        }
        val temp_els = filters
        for (el in temp_els) {
            (el as org.dorbevio.container.KMFContainerImpl).removeInboundReference(this, org.dorbevio.util.Constants.ref_filters)
            (el as org.dorbevio.container.KMFContainerImpl).setEContainer(null, null, null)
        }
        _filters.clear()
        if (fireEvents) {
            this.fireModelEvent(org.dorbevio.modeling.api.events.ModelEvent(org.dorbevio.modeling.api.util.ActionType.REMOVE_ALL, org.dorbevio.modeling.api.util.ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_filters, temp_els, null, this, path()))
            // Reset only inside the fireEvents branch, matching the branch that raised it.
            removeAllFiltersCurrentlyProcessing = false
        }

    }

    /**
     * Generic write entry point keyed by attribute or reference name, used by containers and
     * referrers, among them RENEW_INDEX calls from the key setters. Attribute names ignore
     * mutationType and set the value. The as? cast turns a non-String into null. Reference names
     * dispatch on ADD, ADD_ALL, REMOVE, REMOVE_ALL or RENEW_INDEX; any other type, or an unknown
     * name, throws.
     */
    override fun reflexiveMutator(mutationType: org.dorbevio.modeling.api.util.ActionType, refName: String, value: Any?, setOpposite: Boolean,fireEvents: Boolean) {
        when (refName) {
        org.dorbevio.util.Constants.att_name -> this.internal_name(value as? String, fireEvents)
        org.dorbevio.util.Constants.att_version -> this.internal_version(value as? String, fireEvents)
        org.dorbevio.util.Constants.att_hashcode -> this.internal_hashcode(value as? String, fireEvents)
        org.dorbevio.util.Constants.att_url -> this.internal_url(value as? String, fireEvents)
            org.dorbevio.util.Constants.ref_filters -> {
                when (mutationType) {
                    org.dorbevio.modeling.api.util.ActionType.ADD -> this.internal_addFilters(value as org.dorbevio.Value, setOpposite,fireEvents)
                    org.dorbevio.modeling.api.util.ActionType.ADD_ALL -> this.internal_addAllFilters(value as List<org.dorbevio.Value>, setOpposite,fireEvents)
                    org.dorbevio.modeling.api.util.ActionType.REMOVE -> this.internal_removeFilters(value as org.dorbevio.Value, setOpposite,fireEvents)
                    org.dorbevio.modeling.api.util.ActionType.REMOVE_ALL -> this.internal_removeAllFilters(setOpposite, fireEvents)
                    org.dorbevio.modeling.api.util.ActionType.RENEW_INDEX -> {
                        // value is the old key; re-store the element under its current key
                        if (_filters.size != 0) {
                            // A stale old key that is not in the map is ignored, so re-index
                            // requests for filters held elsewhere are harmless here.
                            if (_filters.containsKey(value)) {
                                val obj = _filters.get(value)
                                if (obj == null) throw java.lang.NullPointerException()
                                val objNewKey = obj.internalGetKey()
                                if (objNewKey == null) {
                                    throw java.lang.Exception("Key newed to null " + obj)
                                }
                                // Removal must come before the put; if the new key equals the old
                                // one, put restores the entry and nothing is lost.
                                _filters.remove(value)
                                _filters.put(objNewKey!!, obj)
                            }
                        }
                    }
                    else -> {
                        throw Exception(org.dorbevio.util.Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
                    }
                }
            }
            org.dorbevio.util.Constants.ref_requiredLibs -> {
                when (mutationType) {
                    org.dorbevio.modeling.api.util.ActionType.ADD -> this.internal_addRequiredLibs(value as org.dorbevio.DeployUnit, setOpposite,fireEvents)
                    org.dorbevio.modeling.api.util.ActionType.ADD_ALL -> this.internal_addAllRequiredLibs(value as List<org.dorbevio.DeployUnit>, setOpposite,fireEvents)
                    org.dorbevio.modeling.api.util.ActionType.REMOVE -> this.internal_removeRequiredLibs(value as org.dorbevio.DeployUnit, setOpposite,fireEvents)
                    org.dorbevio.modeling.api.util.ActionType.REMOVE_ALL -> this.internal_removeAllRequiredLibs(setOpposite, fireEvents)
                    org.dorbevio.modeling.api.util.ActionType.RENEW_INDEX -> {
                        // value is the old key; re-store the element under its current key
                        if (_requiredLibs.size != 0) {
                            // Same re-keying for required libraries: an entry under the old key
                            // moves to the unit's current key, for example after that unit's
                            // version was changed.
                            if (_requiredLibs.containsKey(value)) {
                                val obj = _requiredLibs.get(value)
                                if (obj == null) throw java.lang.NullPointerException()
                                val objNewKey = obj.internalGetKey()
                                if (objNewKey == null) {
                                    throw java.lang.Exception("Key newed to null " + obj)
                                }
                                _requiredLibs.remove(value)
                                _requiredLibs.put(objNewKey!!, obj)
                            }
                        }
                    }
                    else -> {
                        throw Exception(org.dorbevio.util.Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
                    }
                }
            }
            else -> {
            throw Exception("Can not reflexively " + mutationType + " for " + refName + " on " + this)
            }
        }

    }

    /**
     * Lazily filled by internalGetKey() and set back to null by the hashcode, name and version
     * setters before they ask anyone to re-index.
     */
    override var key_cache: String? = null

    /**
     * Builds the identity key as "hashcode=" + encoded hashcode + ",name=" + encoded name +
     * ",version=" + encoded version, caches it, and returns the cache on later calls until a key
     * setter clears it.
     */
    override fun internalGetKey(): String? {
        if(key_cache != null) {
            return key_cache
        } else {
            key_cache = "hashcode=" + org.dorbevio.modeling.api.util.KevURLEncoder.encode(hashcode) + ",name=" + org.dorbevio.modeling.api.util.KevURLEncoder.encode(name) + ",version=" + org.dorbevio.modeling.api.util.KevURLEncoder.encode(version)
            return key_cache
        }

    }

    /**
     * Cleared together with key_cache by the key setters; it is declared here and otherwise
     * handled by the supertype.
     */
    override var path_cache: String? = null

    /**
     * Direct map lookup; the key must be a full identity key as produced by internalGetKey().
     */
    override fun findFiltersByID(key: String) : org.dorbevio.Value?{
        return _filters.get(key)
    }

    /**
     * Lets callers find a library from its three parts without knowing the key layout; a unit
     * stored under a stale key is not found until its RENEW_INDEX has run.
     */
    override fun findRequiredLibsByHashcodeNameVersion(hashcode: String, name: String, version: String) : org.dorbevio.DeployUnit?{
        // The key is built in the same layout and encoding as internalGetKey().
        return findRequiredLibsByID("hashcode=" + org.dorbevio.modeling.api.util.KevURLEncoder.encode(hashcode) + ",name=" + org.dorbevio.modeling.api.util.KevURLEncoder.encode(name) + ",version=" + org.dorbevio.modeling.api.util.KevURLEncoder.encode(version))
    }

    override fun findRequiredLibsByID(key: String) : org.dorbevio.DeployUnit?{
        return _requiredLibs.get(key)
    }

    /**
     * Resolves a key within a named reference; unknown names return null, unlike reflexiveMutator,
     * which throws.
     */
    override fun findByID(relationName: String, idP: String) : org.dorbevio.modeling.api.KMFContainer? {
        when (relationName) {
            org.dorbevio.util.Constants.ref_filters -> {
                return findFiltersByID(idP)
            }
            org.dorbevio.util.Constants.ref_requiredLibs -> {
                return findRequiredLibsByID(idP)
            }
            else -> {
                return null
            }
        }
    }

    /**
     * Walks filters when containedReference is set and required libraries when
     * nonContainedReference is set, passing the flags on through internal_visit. endVisitRef is
     * called even if beginVisitRef declined the reference. Keys come from weakly consistent
     * ConcurrentHashMap views, so an entry removed mid-walk can yield null from get.
     */
    override fun visit(visitor: org.dorbevio.modeling.api.util.ModelVisitor, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean) {
        visitor.beginVisitElem(this)
        if (containedReference) {
            if (visitor.beginVisitRef(org.dorbevio.util.Constants.ref_filters, org.dorbevio.util.Constants.org_dorbevio_Value)) {
                for (KMFLoopEntryKey in _filters.keys) {
                    this.internal_visit(visitor, _filters.get(KMFLoopEntryKey), recursive, containedReference, nonContainedReference, org.dorbevio.util.Constants.ref_filters)
                }
            }
            visitor.endVisitRef(org.dorbevio.util.Constants.ref_filters)
        }
        if (nonContainedReference) {
            if (visitor.beginVisitRef(org.dorbevio.util.Constants.ref_requiredLibs, org.dorbevio.util.Constants.org_dorbevio_DeployUnit)) {
                for (KMFLoopEntryKey in _requiredLibs.keys) {
                    this.internal_visit(visitor, _requiredLibs.get(KMFLoopEntryKey), recursive, containedReference, nonContainedReference, org.dorbevio.util.Constants.ref_requiredLibs)
                }
            }
            visitor.endVisitRef(org.dorbevio.util.Constants.ref_requiredLibs)
        }
        visitor.endVisitElem(this)
    }

    /**
     * Reports the four attributes in a fixed order: hashcode, name, version, then url.
     */
    override fun visitAttributes(visitor: org.dorbevio.modeling.api.util.ModelAttributeVisitor) {
        visitor.visit(hashcode, org.dorbevio.util.Constants.att_hashcode, this)
        visitor.visit(name, org.dorbevio.util.Constants.att_name, this)
        visitor.visit(version, org.dorbevio.util.Constants.att_version, this)
        visitor.visit(url, org.dorbevio.util.Constants.att_url, this)
    }

    /**
     * Returns the metaclass constant, the same one passed to beginVisitRef when other units visit
     * this type through requiredLibs.
     */
    override fun metaClassName() : String{
        return org.dorbevio.util.Constants.org_dorbevio_DeployUnit
    }

    override var is_root: Boolean  = false

    /**
     * Listener lists start as null; the listener methods below forward to KMFContainerImpl.
     */
    override var internal_modelElementListeners: kotlin.collections.List<org.dorbevio.modeling.api.events.ModelElementListener>? = null

    override var internal_modelTreeListeners: kotlin.collections.List<org.dorbevio.modeling.api.events.ModelElementListener>? = null


    /**
     * From here to the end, each override forwards to KMFContainerImpl's body through
     * super<KMFContainerImpl>, which names that superclass as the implementation to call.
     */
    override fun isDeleted() : Boolean{
        return super<KMFContainerImpl>.isDeleted()
    }

    override fun eContainer() : org.dorbevio.modeling.api.KMFContainer? {
        return super<KMFContainerImpl>.eContainer()
    }

    override fun addInboundReference(referrer: org.dorbevio.modeling.api.KMFContainer, refName: String) {
        super<KMFContainerImpl>.addInboundReference(referrer, refName)
    }

    override fun removeInboundReference(referrer: org.dorbevio.modeling.api.KMFContainer, refName: String) {
        super<KMFContainerImpl>.removeInboundReference(referrer, refName)
    }

    override fun advertiseInboundRefs(action: org.dorbevio.modeling.api.util.ActionType, value: Any?) {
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

    override fun getRefInParent() : String?{
        return super<KMFContainerImpl>.getRefInParent()
    }

    override fun isReadOnly() : Boolean{
        return super<KMFContainerImpl>.isReadOnly()
    }

    override fun isRecursiveReadOnly() : Boolean{
        return super<KMFContainerImpl>.isRecursiveReadOnly()
    }

    override fun setEContainer(container: org.dorbevio.modeling.api.KMFContainer?, unsetCmd: org.dorbevio.container.RemoveFromContainerCommand?, refNameInParent: String?) {
        super<KMFContainerImpl>.setEContainer(container, unsetCmd, refNameInParent)
    }

    override fun select(query: String) : kotlin.collections.List<org.dorbevio.modeling.api.KMFContainer>{
        return super<KMFContainerImpl>.select(query)
    }

    override fun fireModelEvent(evt: org.dorbevio.modeling.api.events.ModelEvent) {
        super<KMFContainerImpl>.fireModelEvent(evt)
    }

    override fun addModelElementListener(lst: org.dorbevio.modeling.api.events.ModelElementListener) {
        super<KMFContainerImpl>.addModelElementListener(lst)
    }

    override fun removeModelElementListener(lst: org.dorbevio.modeling.api.events.ModelElementListener) {
        super<KMFContainerImpl>.removeModelElementListener(lst)
    }

    override fun removeAllModelElementListeners() {
        super<KMFContainerImpl>.removeAllModelElementListeners()
    }

    override fun fireModelEventOnTree(evt: org.dorbevio.modeling.api.events.ModelEvent) {
        super<KMFContainerImpl>.fireModelEventOnTree(evt)
    }

    override fun addModelTreeListener(lst: org.dorbevio.modeling.api.events.ModelElementListener) {
        super<KMFContainerImpl>.addModelTreeListener(lst)
    }

    override fun removeModelTreeListener(lst: org.dorbevio.modeling.api.events.ModelElementListener) {
        super<KMFContainerImpl>.removeModelTreeListener(lst)
    }

    override fun removeAllModelTreeListeners() {
        super<KMFContainerImpl>.removeAllModelTreeListeners()
    }

    override fun internal_visit(visitor: org.dorbevio.modeling.api.util.ModelVisitor, internalElem: org.dorbevio.modeling.api.KMFContainer?, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean, refName: String) {
        super<KMFContainerImpl>.internal_visit(visitor, internalElem, recursive, containedReference, nonContainedReference, refName)
    }

    override fun isRoot() : Boolean{
        return super<KMFContainerImpl>.isRoot()
    }

    /**
     * path() is what the key setters capture as the old path and send in their events, so it must
     * be read before path_cache is cleared.
     */
    override fun path() : String{
        return super<KMFContainerImpl>.path()
    }

    override fun modelEquals(similarObj: org.dorbevio.modeling.api.KMFContainer?) : Boolean{
        return super<KMFContainerImpl>.modelEquals(similarObj)
    }

    override fun deepModelEquals(similarObj: org.dorbevio.modeling.api.KMFContainer?) : Boolean{
        return super<KMFContainerImpl>.deepModelEquals(similarObj)
    }

    override fun findByPath(query: String) : org.dorbevio.modeling.api.KMFContainer?{
        return super<KMFContainerImpl>.findByPath(query)
    }

    /**
     * Trace creation and comparison read attributes and references, which this class exposes
     * through visitAttributes and visit.
     */
    override fun createTraces(similarObj: org.dorbevio.modeling.api.KMFContainer?, isInter: Boolean, isMerge: Boolean, onlyReferences: Boolean, onlyAttributes: Boolean) : kotlin.collections.List<org.dorbevio.modeling.api.trace.ModelTrace>{
        return super<KMFContainerImpl>.createTraces(similarObj, isInter, isMerge, onlyReferences, onlyAttributes)
    }

    override fun toTraces(attributes: Boolean, references: Boolean) : kotlin.collections.List<org.dorbevio.modeling.api.trace.ModelTrace>{
        return super<KMFContainerImpl>.toTraces(attributes, references)
    }

    override fun visitNotContained(visitor: org.dorbevio.modeling.api.util.ModelVisitor) {
        super<KMFContainerImpl>.visitNotContained(visitor)
    }

    override fun visitContained(visitor: org.dorbevio.modeling.api.util.ModelVisitor) {
        super<KMFContainerImpl>.visitContained(visitor)
    }

    override fun visitReferences(visitor: org.dorbevio.modeling.api.util.ModelVisitor) {
        super<KMFContainerImpl>.visitReferences(visitor)
    }

    override fun deepVisitNotContained(visitor: org.dorbevio.modeling.api.util.ModelVisitor) {
        super<KMFContainerImpl>.deepVisitNotContained(visitor)
    }

    override fun deepVisitContained(visitor: org.dorbevio.modeling.api.util.ModelVisitor) {
        super<KMFContainerImpl>.deepVisitContained(visitor)
    }

    override fun deepVisitReferences(visitor: org.dorbevio.modeling.api.util.ModelVisitor) {
        super<KMFContainerImpl>.deepVisitReferences(visitor)
    }

}

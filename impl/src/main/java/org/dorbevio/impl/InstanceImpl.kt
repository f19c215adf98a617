/*
 * Implements a model element that has a name and a started flag, owns one dictionary plus keyed
 * collections of fragment dictionaries and metadata values, and points at a type definition it
 * does not own. Every public setter and add/remove method checks read-only state and then
 * delegates to an internal_ method. That method updates the backing field, keeps containment
 * (setEContainer) and inbound-reference records in step on both sides, and fires a ModelEvent.
 * Collections are ConcurrentHashMaps keyed by each child's internalGetKey, so a child whose key
 * changes must be moved here through reflexiveMutator with RENEW_INDEX. reflexiveMutator, findByID
 * and visit give generic, name-based access to the same state.
 */
package org.dorbevio.impl

import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

import org.dorbevio.Dictionary
import org.dorbevio.FragmentDictionary
import org.dorbevio.Instance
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

/**
 * The key of an instance comes only from its name (see internalGetKey), so renaming it reindexes
 * it in its container and in the elements that refer to it.
 */
open class InstanceImpl : KMFContainerImpl, Instance {

    override var internal_eContainer: KMFContainer? = null
    override var internal_containmentRefName: String? = null
    override var internal_unsetCmd: RemoveFromContainerCommand? = null
    override var internal_readOnlyElem: Boolean = false
    override var internal_recursive_readOnlyElem: Boolean = false
    /**
     * Other elements that refer to this one register here through addInboundReference, as this
     * class does on the elements it holds; delete() empties it.
     */
    override var internal_inboundReferences: HashMap<KMFContainer, Set<String>> = HashMap()
    override var internal_deleteInProgress: Boolean = false
    override var internal_is_deleted: Boolean = false
    override var is_root: Boolean = false
    override var internal_modelElementListeners: List<ModelElementListener>? = null
    override var internal_modelTreeListeners: List<ModelElementListener>? = null
    /**
     * Both caches are cleared in internal_name before the new name is stored, so the next path()
     * or internalGetKey() call recomputes them from the new name.
     */
    override var path_cache: String? = null
    override var key_cache: String? = null

    /**
     * Tears down in a fixed order. The type definition and dictionary are unlinked first, then
     * every fragment dictionary and metadata value is deleted. Next, referrers are advertised
     * before the inbound map is emptied, and finally the unset command detaches this element.
     * internal_deleteInProgress is set first and internal_is_deleted last.
     */
    override fun delete() {
        internal_deleteInProgress = true
        if (this.typeDefinition != null) {
            (this.typeDefinition!! as KMFContainerImpl).removeInboundReference(this, Constants.ref_typeDefinition)
            typeDefinition = null
        }
        if (dictionary != null) {
            (dictionary!! as KMFContainerImpl).removeInboundReference(this, Constants.ref_dictionary)
            // The dictionary is owned, so unlike the type definition it is deleted along with this
            // instance rather than only unlinked.
            dictionary!!.delete()
            dictionary = null
        }

        // Iterates the list copy returned by the getter, so child deletes that change the map do
        // not disturb this loop.
        for (el in this.fragmentDictionary) {
            el.delete()
        }
        for (el in this.metaData) {
            el.delete()
        }
        // Called while internal_inboundReferences still holds its entries; the map is emptied only
        // afterwards.
        advertiseInboundRefs(ActionType.REMOVE, this)
        internal_inboundReferences.clear()
        // The unset command is the one handed over through setEContainer when a container adopted
        // this element; it is null when there is no container, and ?. then skips it.
        this.internal_unsetCmd?.run()
        internal_is_deleted = true
    }

    /**
     * Goes through the name setter, so renaming by this builder also reindexes and fires events.
     */
    override fun withName(p: String): Instance {
        name = p
        return this
    }

    /**
     * Starts at Constants.STRING_DEFAULTVAL and is written only by internal_name.
     */
    private var _name: String? = Constants.STRING_DEFAULTVAL
    override var name: String?
    get() {
        return _name
    }

    set(iP: String?) {
        internal_name(iP, true)
    }

    /**
     * Renaming changes this element's key, so every map that stores it under the old key must be
     * updated. The old path and key are read before the caches are cleared and _name changes.
     * Afterwards the parent gets RENEW_INDEX with the old key, and referrers get the same through
     * advertiseInboundRefs. For example, a parent map entry stored under K1 for the old name moves
     * to K2, computed from the new name. Setting an equal name does nothing and fires nothing.
     */
    private fun internal_name(iP: String?, fireEvents: Boolean = true) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if (iP != this.name) {
            val oldPath = this.path()
            val oldId = this.internalGetKey()
            key_cache = null
            path_cache = null

            // Container and reference name are read before the change, so the parent can be told
            // which of its maps to reindex.
            val previousParent = eContainer()
            val previousRefNameInParent = getRefInParent()

            val kmf_previousVal = name
            _name = iP

            // With fireEvents false the value and the indexes still change; only the events are
            // skipped.
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.ATTRIBUTE, Constants.att_name, name, kmf_previousVal, this, oldPath))
            }

            // Keep container reflexive map sync
            if (previousParent != null) {
                // previousRefNameInParent is asserted non-null whenever a parent exists.
                previousParent.reflexiveMutator(ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false)
            }
            // Keep inbounds reflexive map sync
            advertiseInboundRefs(ActionType.RENEW_INDEX, oldId)

            if (fireEvents) {
                // This second event carries the new path, computed after the caches were cleared,
                // with the old path as its last argument.
                fireModelEvent(ModelEvent(ActionType.RENEW_INDEX, ElementAttributeType.ATTRIBUTE, Constants.att_name, path(), null, this, oldPath))
            }
            // Visits contained children recursively with cleanCacheVisitor, skipping non-contained
            // references.
            visit(cleanCacheVisitor, true, true, false)
        }
    }

    override fun withStarted(p: Boolean): Instance {
        started = p
        return this
    }

    private var _started: Boolean? = Constants.BOOLEAN_DEFAULTVAL
    override var started: Boolean?
    get() {
        return _started
    }

    set(iP: Boolean?) {
        internal_started(iP, true)
    }

    /**
     * Unlike a rename, changing started leaves key and path unchanged, so there is no reindexing
     * or cache clearing; only one SET event with the new and old values is fired.
     */
    private fun internal_started(iP: Boolean?, fireEvents: Boolean = true) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if (iP != this.started) {
            val oldPath = this.path()
            val kmf_previousVal = started

            _started = iP

            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.ATTRIBUTE, Constants.att_started, started, kmf_previousVal, this, oldPath))
            }

        }
    }

    /**
     * Keyed by each value's internalGetKey(); ConcurrentHashMap accepts no null keys, which is why
     * additions reject a null key before put.
     */
    val _metaData: MutableMap<String, Value> = ConcurrentHashMap<String, Value>()
    override var metaData: List<Value>
    get() {
        // Returns a fresh list copy of the values, in the map's iteration order, which need not be
        // insertion order.
        return _metaData.values.toList()
    }

    set(metaDataP: List<Value>) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if (metaDataP == null) {
            throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
        }
        internal_metaData(metaDataP, true, true)
    }


    /**
     * Replaces the whole collection. A copy of the old map is taken for the event, and the current
     * values are detached with events off. Each new value is then keyed, registered as an inbound
     * referrer and adopted with a REMOVE command for this reference. One SET event covers the
     * whole replacement instead of per-element ADD and REMOVE events.
     */
    fun internal_metaData(metaDataP: List<Value>, setOpposite: Boolean, fireEvents: Boolean) {
        if (_metaData.values != metaDataP) {
            val kmf_previousVal = java.util.HashMap(_metaData)

            this.internal_removeAllMetaData(true, false)

            for (el in metaDataP) {
                val elKey = el.internalGetKey()

                // A null key throws here, after the values earlier in the list have already been
                // added.
                if (elKey == null) {
                    throw Exception(Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
                }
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
     * Adds a value only if its key is new. A null or empty key throws, while a value whose key is
     * already present is ignored and the existing entry stays; adding two values that both have
     * key K leaves only the first in the map.
     */
    private fun doAddMetaData(metaDataP: Value) {
        val _key_ = metaDataP.internalGetKey()

        if (_key_ == null || _key_ == "") {
            throw Exception(Constants.EMPTY_KEY)
        } else if (!_metaData.containsKey(_key_)) {
            _metaData.put(_key_, metaDataP)
            (metaDataP as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, ActionType.REMOVE, Constants.ref_metaData, metaDataP), Constants.ref_metaData)
            (metaDataP as KMFContainerImpl).addInboundReference(this, Constants.ref_metaData)
        }
    }

    override fun addMetaData(metaDataP: Value): Instance {
        internal_addMetaData(metaDataP, true, true)
        return this
    }

    override fun addAllMetaData(metaDataP: List<Value>): Instance {
        internal_addAllMetaData(metaDataP, true, true)
        return this
    }

    /**
     * The ADD event fires even when doAddMetaData ignored the value because its key was already
     * present.
     */
    private fun internal_addMetaData(metaDataP: Value, setOpposite: Boolean, fireEvents: Boolean) {

        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            doAddMetaData(metaDataP)
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.ADD, ElementAttributeType.CONTAINMENT, Constants.ref_metaData, metaDataP, null, this, path()))
            }
        }
    }

    /**
     * Both branches add each element through doAddMetaData, so duplicates are skipped one by one;
     * one ADD_ALL event with the full input list follows.
     */
    private fun internal_addAllMetaData(metaDataP: List<Value>, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if(setOpposite) {
                for(el in metaDataP) {
                    doAddMetaData(el)
                }
            } else {
                for(el in metaDataP) {
                    doAddMetaData(el)
                }
            }
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.ADD_ALL, ElementAttributeType.CONTAINMENT, Constants.ref_metaData, metaDataP, null, this, path()))
            }
        }
    }

    override fun removeMetaData(metaDataP: Value): Instance {
        internal_removeMetaData(metaDataP, true, true)
        return this
    }

    /**
     * Set during a removeAll with events on, so any internal_removeMetaData reached in that time
     * fires no per-element REMOVE and only the REMOVE_ALL event is seen.
     */
    var removeAllMetaDataCurrentlyProcessing: Boolean = false
    override fun removeAllMetaData(): Instance {
        internal_removeAllMetaData(true, true)
        return this
    }

    /**
     * Looks the element up by its key; an empty map or an unknown key makes the call a no-op with
     * no event.
     */
    private fun internal_removeMetaData(metaDataP: Value, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (_metaData.size != 0) {
                if (_metaData.containsKey(metaDataP.internalGetKey())) {
                    // Read while the element is still attached, so the event reports the path it
                    // had inside this instance.
                    val previousPathToBeRemoved = metaDataP.path()
                    _metaData.remove(metaDataP.internalGetKey())
                    (metaDataP as KMFContainerImpl).removeInboundReference(this, Constants.ref_metaData)
                    (metaDataP as KMFContainerImpl).setEContainer(null, null, null)
                    if (!removeAllMetaDataCurrentlyProcessing && fireEvents) {
                        fireModelEvent(ModelEvent(ActionType.REMOVE, ElementAttributeType.CONTAINMENT, Constants.ref_metaData, metaDataP, previousPathToBeRemoved, this, path()))
                    }
                }
            }
        }
    }

    /**
     * Detaches every value, clearing its inbound reference and container, then empties the map.
     * temp_els is the getter's copy, so it still lists the removed values when REMOVE_ALL is
     * fired. With fireEvents false, as when internal_metaData replaces the collection, neither the
     * flag nor the event is touched.
     */
    private fun internal_removeAllMetaData(setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (fireEvents) {
                removeAllMetaDataCurrentlyProcessing = true
            }
            val temp_els = metaData
            for (el in temp_els) {
                (el as KMFContainerImpl).removeInboundReference(this, Constants.ref_metaData)
                (el as KMFContainerImpl).setEContainer(null, null, null)
            }
            _metaData.clear()
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.REMOVE_ALL, ElementAttributeType.CONTAINMENT, Constants.ref_metaData, temp_els, null, this, path()))
                removeAllMetaDataCurrentlyProcessing = false
            }
        }
    }

    private var _dictionary: Dictionary? = null
    override var dictionary: Dictionary?
    get() {
        return _dictionary
    }

    set(dictionaryP: Dictionary?) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        internal_dictionary(dictionaryP, true, true)
    }

    /**
     * The dictionary is a single owned child. The old one loses its container and this inbound
     * reference, the new one is adopted, and then the field changes. kmf_previousVal is read
     * before _dictionary is overwritten, so the SET event carries both old and new. Passing the
     * current value, null included, does nothing.
     */
    fun internal_dictionary(dictionaryP: Dictionary?, setOpposite: Boolean, fireEvents: Boolean) {
        if (this.dictionary != dictionaryP) {
            if (dictionary != null) {
                (dictionary!! as KMFContainerImpl).setEContainer(null, null, null)
            }
            if (dictionaryP != null) {
                (dictionaryP as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, ActionType.SET, Constants.ref_dictionary, null), Constants.ref_dictionary)
            }
            val kmf_previousVal = dictionary

            if (dictionaryP != null) {
                (dictionaryP as KMFContainerImpl).addInboundReference(this, Constants.ref_dictionary)
            }
            if (dictionary != null) {
                (dictionary!! as KMFContainerImpl).removeInboundReference(this, Constants.ref_dictionary)
            }

            _dictionary = dictionaryP

            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.CONTAINMENT, Constants.ref_dictionary, dictionaryP, kmf_previousVal, this, path()))
            }
        }
    }

    override fun withDictionary(ref: Dictionary): Instance {
        dictionary = ref
        return this
    }

    private var _typeDefinition: TypeDefinition? = null
    override var typeDefinition: TypeDefinition?
    get() {
        return _typeDefinition
    }

    set(typeDefinitionP: TypeDefinition?) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        internal_typeDefinition(typeDefinitionP, true, true)
    }

    /**
     * A plain reference rather than containment: only the inbound-reference records change on the
     * old and new targets, and neither target's container is touched. The new target is registered
     * before the old one is released.
     */
    fun internal_typeDefinition(typeDefinitionP: TypeDefinition?, setOpposite: Boolean, fireEvents: Boolean) {
        if (typeDefinition != typeDefinitionP) {
            val kmf_previousVal = typeDefinition

            if (typeDefinitionP != null) {
                (typeDefinitionP as KMFContainerImpl).addInboundReference(this, Constants.ref_typeDefinition)
            }
            if (typeDefinition != null) {
                (typeDefinition!! as KMFContainerImpl).removeInboundReference(this, Constants.ref_typeDefinition)
            }

            _typeDefinition = typeDefinitionP

            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.REFERENCE, Constants.ref_typeDefinition, typeDefinitionP, kmf_previousVal, this, path()))
            }
        }
    }

    override fun withTypeDefinition(ref: TypeDefinition): Instance {
        typeDefinition = ref
        return this
    }

    /**
     * Keyed like _metaData by each child's internalGetKey(), with the same null-key rule.
     */
    val _fragmentDictionary: MutableMap<String, FragmentDictionary> = ConcurrentHashMap<String, FragmentDictionary>()
    override var fragmentDictionary: List<FragmentDictionary>
    get() {
        return _fragmentDictionary.values.toList()
    }

    set(fragmentDictionaryP: List<FragmentDictionary>) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if (fragmentDictionaryP == null) {
            throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
        }
        internal_fragmentDictionary(fragmentDictionaryP, true, true)
    }


    /**
     * Works like internal_metaData: old children are detached silently, new ones keyed and
     * adopted, and one SET event carries the new list and a copy of the old map.
     */
    fun internal_fragmentDictionary(fragmentDictionaryP: List<FragmentDictionary>, setOpposite: Boolean, fireEvents: Boolean) {
        if (_fragmentDictionary.values != fragmentDictionaryP) {
            val kmf_previousVal = java.util.HashMap(_fragmentDictionary)

            this.internal_removeAllFragmentDictionary(true, false)

            for (el in fragmentDictionaryP) {
                val elKey = el.internalGetKey()

                if (elKey == null) {
                    throw Exception(Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
                }
                _fragmentDictionary.put(elKey, el)
                (el as KMFContainerImpl).addInboundReference(this, Constants.ref_fragmentDictionary)
                (el as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, ActionType.REMOVE, Constants.ref_fragmentDictionary, el), Constants.ref_fragmentDictionary)
            }
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.CONTAINMENT, Constants.ref_fragmentDictionary, fragmentDictionaryP, kmf_previousVal, this, path()))
            }
        }
    }

    /**
     * Duplicate keys are ignored and null or empty keys throw, as in doAddMetaData.
     */
    private fun doAddFragmentDictionary(fragmentDictionaryP: FragmentDictionary) {
        val _key_ = fragmentDictionaryP.internalGetKey()

        if (_key_ == null || _key_ == "") {
            throw Exception(Constants.EMPTY_KEY)
        } else if (!_fragmentDictionary.containsKey(_key_)) {
            _fragmentDictionary.put(_key_, fragmentDictionaryP)
            (fragmentDictionaryP as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, ActionType.REMOVE, Constants.ref_fragmentDictionary, fragmentDictionaryP), Constants.ref_fragmentDictionary)
            (fragmentDictionaryP as KMFContainerImpl).addInboundReference(this, Constants.ref_fragmentDictionary)
        }
    }

    override fun addFragmentDictionary(fragmentDictionaryP: FragmentDictionary): Instance {
        internal_addFragmentDictionary(fragmentDictionaryP, true, true)
        return this
    }

    override fun addAllFragmentDictionary(fragmentDictionaryP: List<FragmentDictionary>): Instance {
        internal_addAllFragmentDictionary(fragmentDictionaryP, true, true)
        return this
    }

    private fun internal_addFragmentDictionary(fragmentDictionaryP: FragmentDictionary, setOpposite: Boolean, fireEvents: Boolean) {

        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            doAddFragmentDictionary(fragmentDictionaryP)
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.ADD, ElementAttributeType.CONTAINMENT, Constants.ref_fragmentDictionary, fragmentDictionaryP, null, this, path()))
            }
        }
    }

    private fun internal_addAllFragmentDictionary(fragmentDictionaryP: List<FragmentDictionary>, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if(setOpposite) {
                for(el in fragmentDictionaryP) {
                    doAddFragmentDictionary(el)
                }
            } else {
                for(el in fragmentDictionaryP) {
                    doAddFragmentDictionary(el)
                }
            }
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.ADD_ALL, ElementAttributeType.CONTAINMENT, Constants.ref_fragmentDictionary, fragmentDictionaryP, null, this, path()))
            }
        }
    }

    override fun removeFragmentDictionary(fragmentDictionaryP: FragmentDictionary): Instance {
        internal_removeFragmentDictionary(fragmentDictionaryP, true, true)
        return this
    }

    var removeAllFragmentDictionaryCurrentlyProcessing: Boolean = false
    override fun removeAllFragmentDictionary(): Instance {
        internal_removeAllFragmentDictionary(true, true)
        return this
    }

    private fun internal_removeFragmentDictionary(fragmentDictionaryP: FragmentDictionary, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (_fragmentDictionary.size != 0) {
                if (_fragmentDictionary.containsKey(fragmentDictionaryP.internalGetKey())) {
                    // Read before detaching, so the REMOVE event has the child's path under this
                    // instance.
                    val previousPathToBeRemoved = fragmentDictionaryP.path()
                    _fragmentDictionary.remove(fragmentDictionaryP.internalGetKey())
                    (fragmentDictionaryP as KMFContainerImpl).removeInboundReference(this, Constants.ref_fragmentDictionary)
                    (fragmentDictionaryP as KMFContainerImpl).setEContainer(null, null, null)
                    if (!removeAllFragmentDictionaryCurrentlyProcessing && fireEvents) {
                        fireModelEvent(ModelEvent(ActionType.REMOVE, ElementAttributeType.CONTAINMENT, Constants.ref_fragmentDictionary, fragmentDictionaryP, previousPathToBeRemoved, this, path()))
                    }
                }
            }
        }
    }

    private fun internal_removeAllFragmentDictionary(setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (fireEvents) {
                removeAllFragmentDictionaryCurrentlyProcessing = true
            }
            // A copied list, so it survives the clear below and is what the REMOVE_ALL event
            // reports.
            val temp_els = fragmentDictionary
            for (el in temp_els) {
                (el as KMFContainerImpl).removeInboundReference(this, Constants.ref_fragmentDictionary)
                (el as KMFContainerImpl).setEContainer(null, null, null)
            }
            _fragmentDictionary.clear()
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.REMOVE_ALL, ElementAttributeType.CONTAINMENT, Constants.ref_fragmentDictionary, temp_els, null, this, path()))
                removeAllFragmentDictionaryCurrentlyProcessing = false
            }
        }
    }

    /**
     * Name-based entry point for updates coming from other elements, as internal_name uses on its
     * parent. Attributes ignore mutationType. Single-valued references treat ADD like SET and
     * REMOVE as setting null, and for them RENEW_INDEX does nothing because they keep no key map.
     * An unknown reference name throws.
     */
    override fun reflexiveMutator(mutationType: ActionType, refName: String, value: Any?, setOpposite: Boolean, fireEvents: Boolean) {
        when (refName) {
            Constants.att_name -> internal_name(value as? String, fireEvents)

            // Converts through toString(), so null becomes false and only a string equal to true
            // ignoring case gives true; "TRUE" gives true and "yes" gives false.
            Constants.att_started -> internal_started(value.toString().toBoolean(), fireEvents)

            Constants.ref_typeDefinition -> when (mutationType) {
                ActionType.SET -> internal_typeDefinition(value as? TypeDefinition, setOpposite, fireEvents)
                ActionType.REMOVE -> internal_typeDefinition(null, setOpposite, fireEvents)
                ActionType.ADD -> internal_typeDefinition(value as? TypeDefinition, setOpposite, fireEvents)
                ActionType.RENEW_INDEX -> {
                }
                else -> throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
            }

            Constants.ref_dictionary -> when (mutationType) {
                ActionType.SET -> internal_dictionary(value as? Dictionary, setOpposite, fireEvents)
                ActionType.REMOVE -> internal_dictionary(null, setOpposite, fireEvents)
                ActionType.ADD -> internal_dictionary(value as? Dictionary, setOpposite, fireEvents)
                ActionType.RENEW_INDEX -> {
                }
                else -> throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
            }

            Constants.ref_fragmentDictionary -> when (mutationType) {
                ActionType.ADD -> internal_addFragmentDictionary(value as FragmentDictionary, setOpposite, fireEvents)
                ActionType.ADD_ALL -> internal_addAllFragmentDictionary(value as List<FragmentDictionary>, setOpposite, fireEvents)
                ActionType.REMOVE -> internal_removeFragmentDictionary(value as FragmentDictionary, setOpposite, fireEvents)
                ActionType.REMOVE_ALL -> internal_removeAllFragmentDictionary(setOpposite, fireEvents)
                // value holds the element's previous key
                ActionType.RENEW_INDEX -> if (_fragmentDictionary.size != 0 && _fragmentDictionary.containsKey(value)) {
                    // The stored element already reports its new key, so moving the entry from the
                    // old key to objNewKey, e.g. K1 to K2, lets findFragmentDictionaryByID find it
                    // under K2.
                    val objFound = _fragmentDictionary.get(value)!!
                    val objNewKey = objFound.internalGetKey()

                    if (objNewKey == null) {
                        throw Exception("Key newed to null " + objFound)
                    }
                    // Removing before putting keeps the entry when the key did not actually
                    // change; put then remove would drop it.
                    _fragmentDictionary.remove(value)
                    _fragmentDictionary.put(objNewKey, objFound)
                }
                else -> throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
            }

            Constants.ref_metaData -> when (mutationType) {
                ActionType.ADD -> internal_addMetaData(value as Value, setOpposite, fireEvents)
                ActionType.ADD_ALL -> internal_addAllMetaData(value as List<Value>, setOpposite, fireEvents)
                ActionType.REMOVE -> internal_removeMetaData(value as Value, setOpposite, fireEvents)
                ActionType.REMOVE_ALL -> internal_removeAllMetaData(setOpposite, fireEvents)
                // value holds the element's previous key
                ActionType.RENEW_INDEX -> if (_metaData.size != 0 && _metaData.containsKey(value)) {
                    // Same move from the old key to the element's current key as for fragment
                    // dictionaries.
                    val objFound = _metaData.get(value)!!
                    val objNewKey = objFound.internalGetKey()

                    if (objNewKey == null) {
                        throw Exception("Key newed to null " + objFound)
                    }
                    _metaData.remove(value)
                    _metaData.put(objNewKey, objFound)
                }
                else -> throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
            }
            else -> throw Exception("Can not reflexively " + mutationType + " for " + refName + " on " + this)
        }
    }

    /**
     * The key is the KevURLEncoder encoding of the name, cached until internal_name clears
     * key_cache; no other state feeds it.
     */
    override fun internalGetKey(): String? {
        if (key_cache != null) {
            return key_cache
        } else {
            key_cache =  KevURLEncoder.encode(name).toString()
            return key_cache
        }
    }

    override fun findFragmentDictionaryByID(key: String): FragmentDictionary? {
        return _fragmentDictionary[key]
    }

    override fun findMetaDataByID(key: String): Value? {
        return _metaData[key]
    }

    /**
     * For the two single-valued references a match needs the current target's key to equal idP,
     * otherwise null. The collection references use their map lookup, and any other relation name
     * returns null.
     */
    override fun findByID(relationName: String, idP: String): KMFContainer? {
        when (relationName) {
            Constants.ref_typeDefinition -> {
                val objFound = typeDefinition
                return if (objFound != null && objFound.internalGetKey() == idP) {
                    objFound
                } else null
            }
            Constants.ref_dictionary -> {
                val objFound = dictionary
                return if (objFound != null && objFound.internalGetKey() == idP) {
                    objFound
                } else null
            }
            Constants.ref_fragmentDictionary -> return findFragmentDictionaryByID(idP)
            Constants.ref_metaData -> return findMetaDataByID(idP)
        }
        return null
    }

    /**
     * Visit order is fixed: beginVisitElem, then dictionary, fragmentDictionary and metaData when
     * containedReference is true, then typeDefinition when nonContainedReference is true, then
     * visitAddedReferences, then endVisitElem. endVisitRef is called for each reference even when
     * beginVisitRef returned false and its children were skipped.
     */
    override fun visit(visitor: ModelVisitor, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean) {
        visitor.beginVisitElem(this)

        if (containedReference) {
            if (visitor.beginVisitRef(Constants.ref_dictionary, Constants.org_dorbevio_Dictionary)) {
                internal_visit(visitor, dictionary, recursive, containedReference, nonContainedReference, Constants.ref_dictionary)
            }
            visitor.endVisitRef(Constants.ref_dictionary)

            if (visitor.beginVisitRef(Constants.ref_fragmentDictionary, Constants.org_dorbevio_FragmentDictionary)) {
                for (key in _fragmentDictionary.keys) {
                    internal_visit(visitor, _fragmentDictionary[key], recursive, containedReference, nonContainedReference, Constants.ref_fragmentDictionary)
                }
            }
            visitor.endVisitRef(Constants.ref_fragmentDictionary)

            if (visitor.beginVisitRef(Constants.ref_metaData, Constants.org_dorbevio_Value)) {
                for (key in _metaData.keys) {
                    internal_visit(visitor, _metaData[key], recursive, containedReference, nonContainedReference, Constants.ref_metaData)
                }
            }
            visitor.endVisitRef(Constants.ref_metaData)
        }
        if (nonContainedReference) {
            if (visitor.beginVisitRef(Constants.ref_typeDefinition, Constants.org_dorbevio_TypeDefinition)) {
                internal_visit(visitor, typeDefinition, recursive, containedReference, nonContainedReference, Constants.ref_typeDefinition)
            }
            visitor.endVisitRef(Constants.ref_typeDefinition)
        }
        visitAddedReferences(visitor, recursive, containedReference, nonContainedReference)
        visitor.endVisitElem(this)
    }

    /** The references that a subclass adds, visited before endVisitElem; an instance adds none. */
    protected open fun visitAddedReferences(visitor: ModelVisitor, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean) {}

    /**
     * Reports the two attributes, name then started, with their current values, null included.
     */
    override fun visitAttributes(visitor: ModelAttributeVisitor) {
        visitor.visit(name, Constants.att_name, this)
        visitor.visit(started, Constants.att_started, this)
    }

    override fun metaClassName(): String {
        return Constants.org_dorbevio_Instance
    }

}

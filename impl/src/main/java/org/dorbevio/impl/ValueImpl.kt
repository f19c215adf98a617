/*
 * A model element carrying two string attributes, name and value, on top of the KMFContainerImpl
 * container machinery. Both setters go through private internal_ methods, which reject read-only
 * elements, skip unchanged values and fire SET events. A name change also clears the path and key
 * caches, asks the previous parent to re-index under the old key and advertises RENEW_INDEX to
 * inbound referrers. reflexiveMutator sends generic writes by attribute name into the same
 * methods.
 */
package org.dorbevio.impl

import java.util.HashMap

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

class ValueImpl() : KMFContainerImpl, Value {

    override var internal_eContainer: KMFContainer? = null
    override var internal_containmentRefName: String? = null
    override var internal_unsetCmd: RemoveFromContainerCommand? = null
    override var internal_readOnlyElem: Boolean = false
    override var internal_recursive_readOnlyElem: Boolean = false
    /**
     * Keyed by referring container, holding the reference names it uses; delete advertises REMOVE
     * to these and then empties the map.
     */
    override var internal_inboundReferences: HashMap<KMFContainer, Set<String>> = HashMap<KMFContainer, Set<String>>()
    override var internal_deleteInProgress: Boolean = false
    override var internal_is_deleted: Boolean = false
    override var is_root: Boolean = false
    override var internal_modelElementListeners: List<ModelElementListener>? = null
    override var internal_modelTreeListeners: List<ModelElementListener>? = null
    /**
     * Both caches are nulled by internal_name so path() and internalGetKey() recompute from the
     * new name.
     */
    override var path_cache: String? = null
    override var key_cache: String? = null

    /**
     * The deleteInProgress flag is raised before referrers and the container are notified, while
     * internal_is_deleted is set only after the unset command, if any, has run.
     */
    override fun delete() {
        internal_deleteInProgress = true
        advertiseInboundRefs(ActionType.REMOVE, this)
        internal_inboundReferences.clear()
        if (internal_unsetCmd != null) {
            internal_unsetCmd?.run()
        }
        internal_is_deleted = true
    }

    /**
     * Returns null for every relation and id.
     */
    override fun findByID(relationName: String, idP: String): KMFContainer? = null

    // Backing storage, written directly by internal_name so the public setter is bypassed
    private var _name: String? = Constants.STRING_DEFAULTVAL

    override var name: String?
        get() {
            return _name
        }
        set(newName) {
            internal_name(newName, true)
        }


    override fun withName(p: String): Value {
        this.name = p
        return this
    }

    /**
     * Events and re-indexing are skipped entirely when the new name equals the current one,
     * including null to null.
     */
    private fun internal_name(newName: String?, fireEvents: Boolean = true) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if (newName != name) {
            // Old path and key are read before the caches are cleared and _name replaced, because
            // the parent index and the events must refer to the element's old identity.
            val oldPath = this.path()
            val oldId = this.internalGetKey()
            path_cache = null
            key_cache = null
            val previousParent = this.eContainer()
            val previousRefNameInParent = this.getRefInParent()
            val kmf_previousVal = _name
            _name = newName
            if (fireEvents) {
                this.fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.ATTRIBUTE, Constants.att_name, this.name, kmf_previousVal, this, oldPath))
            }
            if (previousParent != null) {
                // The parent is passed the old key as the value for its re-index; the !! assumes a
                // contained element always has a reference name.
                previousParent.reflexiveMutator(ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false)
            }
            this.advertiseInboundRefs(ActionType.RENEW_INDEX, oldId)
            if (fireEvents) {
                this.fireModelEvent(ModelEvent(ActionType.RENEW_INDEX, ElementAttributeType.ATTRIBUTE, Constants.att_name, this.path(), null, this, oldPath))
            }
            // visit here reaches only this element, because Value's visit ignores its flags.
            this.visit(cleanCacheVisitor, true, true, false)
        }
    }

    // Backing storage, written directly by internal_value so the public setter is bypassed
    private var _value: String? = Constants.STRING_DEFAULTVAL

    override var value: String?
        get() {
            return _value
        }
        set(newValue) {
            internal_value(newValue, true)
        }


    override fun withValue(p: String): Value {
        this.value = p
        return this
    }

    private fun internal_value(newValue: String?, fireEvents: Boolean = true) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        // The key derives from name only, so a value change leaves path_cache, key_cache and the
        // parent's index untouched.
        if (newValue != value) {
            val oldPath = this.path()
            val kmf_previousVal = _value
            _value = newValue
            if (fireEvents) {
                this.fireModelEvent(ModelEvent(ActionType.SET, ElementAttributeType.ATTRIBUTE, Constants.att_value, this.value, kmf_previousVal, this, oldPath))
            }
        }
    }


    /**
     * mutationType is only used in the error message; a non-String value becomes null through as?,
     * so mutating att_name with 5 sets the name to null.
     */
    override fun reflexiveMutator(mutationType: ActionType, refName: String, value: Any?, setOpposite: Boolean, fireEvents: Boolean) {
        if (refName == Constants.att_name) {
            internal_name(value as? String, fireEvents)
        } else if (refName == Constants.att_value) {
            internal_value(value as? String, fireEvents)
        } else {
            throw Exception("Can not reflexively ${mutationType} for ${refName} on ${this}")
        }
    }

    /**
     * Computed once from the encoded name and reused until internal_name nulls key_cache.
     */
    override fun internalGetKey(): String? {
        if (key_cache != null) {
            return key_cache
        }
        key_cache = KevURLEncoder.encode(name) + ""
        return key_cache
    }

    /**
     * No contained or referenced elements exist, so begin and end are called on this element only.
     */
    override fun visit(visitor: ModelVisitor, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean) {
        visitor.beginVisitElem(this)
        visitor.endVisitElem(this)
    }

    override fun visitAttributes(visitor: ModelAttributeVisitor) {
        visitor.visit(name, Constants.att_name, this)
        visitor.visit(value, Constants.att_value, this)
    }

    override fun metaClassName(): String = Constants.org_dorbevio_Value
}

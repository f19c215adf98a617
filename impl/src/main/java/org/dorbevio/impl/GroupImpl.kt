/*
 * A group is an instance that also keeps its member nodes in a map from each node's key to the
 * node. Public add and remove calls go to internal_ variants with setOpposite and fireEvents true.
 * Each variant refuses to run while read-only, updates the map and the node's inbound references,
 * tells the node's groups side and fires one event. When a member node's key changes,
 * reflexiveMutator with RENEW_INDEX moves its entry to the new key. delete empties the membership
 * before the instance-level deletion runs.
 */
package org.dorbevio.impl

import java.util.concurrent.ConcurrentHashMap
import org.dorbevio.ContainerNode
import org.dorbevio.Group
import org.dorbevio.container.KMFContainerImpl
import org.dorbevio.modeling.api.KMFContainer
import org.dorbevio.modeling.api.events.ModelEvent
import org.dorbevio.modeling.api.util.ActionType
import org.dorbevio.modeling.api.util.ElementAttributeType
import org.dorbevio.modeling.api.util.ModelVisitor
import org.dorbevio.util.Constants

/**
 * A group: an instance that also lists its member nodes in subNodes, a plain reference keyed by
 * each node's key whose opposite is the node's groups. Each side tells the other with
 * setOpposite = false, so the other side does not call back.
 */
class GroupImpl : InstanceImpl(), Group {

    /**
     * The members leave on both sides first; then the group is unlinked and detached as any
     * instance.
     */
    override fun delete() {
        // Passes setOpposite and fireEvents as true, so each member drops this group from its
        // groups and one REMOVE_ALL event fires; on a read-only group this throws before
        // super.delete runs.
        removeAllSubNodes()
        super.delete()
    }

    /**
     * A ConcurrentHashMap does not keep insertion order, so subNodes and visits list the members
     * in hash order.
     */
    private val _subNodes: MutableMap<String, ContainerNode> = ConcurrentHashMap<String, ContainerNode>()
    /**
     * Builds a new list on each read; internal_removeAllSubNodes relies on that copy outliving the
     * clear.
     */
    override val subNodes: List<ContainerNode>
        get() = _subNodes.values.toList()

    /**
     * Records only the membership and the inbound reference; the node's groups side is handled by
     * the caller. A node whose key is already present is skipped.
     */
    private fun doAddSubNodes(subNodesP: ContainerNode) {
        val _key_ = subNodesP.internalGetKey()
        // A null or empty key throws EMPTY_KEY before the map or the node changes.
        if (_key_ == null || _key_ == "") {
            throw Exception(Constants.EMPTY_KEY)
        }
        if (!_subNodes.containsKey(_key_)) {
            _subNodes.put(_key_, subNodesP)
            (subNodesP as KMFContainerImpl).addInboundReference(this, Constants.ref_subNodes)
        }
    }

    override fun addSubNodes(subNodesP: ContainerNode): Group {
        internal_addSubNodes(subNodesP, true, true)
        return this
    }

    /**
     * Unlike adding nodes one at a time, the whole list yields a single ADD_ALL event.
     */
    override fun addAllSubNodes(subNodesP: List<ContainerNode>): Group {
        internal_addAllSubNodes(subNodesP, true, true)
        return this
    }

    /**
     * Steps run in this order: read-only check, membership record, the node's groups side, then
     * the event.
     */
    private fun internal_addSubNodes(subNodesP: ContainerNode, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        doAddSubNodes(subNodesP)
        if (setOpposite) {
            // fireEvents is passed on, so the node fires for its groups side only when this group
            // fires too.
            subNodesP.reflexiveMutator(ActionType.ADD, Constants.ref_groups, this, false, fireEvents)
        }
        if (fireEvents) {
            fireModelEvent(ModelEvent(ActionType.ADD, ElementAttributeType.REFERENCE, Constants.ref_subNodes, subNodesP, null, this, path()))
        }
    }

    /**
     * Read-only is checked once; a node with an empty key part way through throws, leaving the
     * earlier nodes added and no event fired.
     */
    private fun internal_addAllSubNodes(subNodesP: List<ContainerNode>, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        for (el in subNodesP) {
            doAddSubNodes(el)
            if (setOpposite) {
                el.reflexiveMutator(ActionType.ADD, Constants.ref_groups, this, false, fireEvents)
            }
        }
        if (fireEvents) {
            // The event's value is the list as passed in, including any node skipped for a
            // duplicate key.
            fireModelEvent(ModelEvent(ActionType.ADD_ALL, ElementAttributeType.REFERENCE, Constants.ref_subNodes, subNodesP, null, this, path()))
        }
    }

    override fun removeSubNodes(subNodesP: ContainerNode): Group {
        internal_removeSubNodes(subNodesP, true, true)
        return this
    }

    override fun removeAllSubNodes(): Group {
        internal_removeAllSubNodes(true, true)
        return this
    }

    /**
     * Removes by key; a node that is not a member is left alone.
     */
    private fun internal_removeSubNodes(subNodesP: ContainerNode, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        // Membership is by key: the entry removed is whichever member holds the passed node's key.
        if (_subNodes.size != 0 && _subNodes.containsKey(subNodesP.internalGetKey())) {
            val previousPathToBeRemoved = subNodesP.path()
            _subNodes.remove(subNodesP.internalGetKey())
            (subNodesP as KMFContainerImpl).removeInboundReference(this, Constants.ref_subNodes)
            // Here the event fires before the node's groups side is updated, the reverse of the
            // add order.
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.REMOVE, ElementAttributeType.REFERENCE, Constants.ref_subNodes, subNodesP, previousPathToBeRemoved, this, path()))
            }
            if (setOpposite) {
                subNodesP.reflexiveMutator(ActionType.REMOVE, Constants.ref_groups, this, false, fireEvents)
            }
        }
    }

    private fun internal_removeAllSubNodes(setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        // Taken before the clear, this copy drives the loop and is the REMOVE_ALL event's value.
        val temp_els = subNodes
        for (el in temp_els) {
            (el as KMFContainerImpl).removeInboundReference(this, Constants.ref_subNodes)
            if (setOpposite) {
                el.reflexiveMutator(ActionType.REMOVE, Constants.ref_groups, this, false, fireEvents)
            }
        }
        // Cleared after the loop, so during each opposite call the nodes are still members; e.g.
        // with members a and b, each loses the inbound reference and drops this group from groups,
        // then one event carries [a, b].
        _subNodes.clear()
        if (fireEvents) {
            fireModelEvent(ModelEvent(ActionType.REMOVE_ALL, ElementAttributeType.REFERENCE, Constants.ref_subNodes, temp_els, null, this, path()))
        }
    }

    /**
     * subNodes is handled here; every other feature as in any instance. For RENEW_INDEX, value is
     * the renamed node's old key.
     */
    override fun reflexiveMutator(mutationType: ActionType, refName: String, value: Any?, setOpposite: Boolean, fireEvents: Boolean) {
        when (refName) {
            Constants.ref_subNodes -> when (mutationType) {
                ActionType.ADD -> internal_addSubNodes(value as ContainerNode, setOpposite, fireEvents)
                ActionType.ADD_ALL -> internal_addAllSubNodes(value as List<ContainerNode>, setOpposite, fireEvents)
                ActionType.REMOVE -> internal_removeSubNodes(value as ContainerNode, setOpposite, fireEvents)
                ActionType.REMOVE_ALL -> internal_removeAllSubNodes(setOpposite, fireEvents)
                // Example: a member keyed "n" renamed to "m" arrives here with value "n"; the
                // entry under "n" is found, "m" is read from the node and the entry moves. An old
                // key that is not present does nothing.
                ActionType.RENEW_INDEX -> if (_subNodes.size != 0 && _subNodes.containsKey(value)) {
                    val objFound = _subNodes.get(value)!!
                    val objNewKey = objFound.internalGetKey()
                    // A null new key throws with the entry still under its old key.
                    if (objNewKey == null) {
                        throw Exception("Key newed to null " + objFound)
                    }
                    // Remove comes before put, so a key that did not change still ends up present.
                    _subNodes.remove(value)
                    _subNodes.put(objNewKey, objFound)
                }
                else -> throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
            }
            else -> super.reflexiveMutator(mutationType, refName, value, setOpposite, fireEvents)
        }
    }

    override fun findSubNodesByID(key: String): ContainerNode? {
        return _subNodes.get(key)
    }

    /**
     * Any other relation falls through to the instance's own look-ups.
     */
    override fun findByID(relationName: String, idP: String): KMFContainer? {
        if (relationName == Constants.ref_subNodes) {
            return findSubNodesByID(idP)
        }
        return super.findByID(relationName, idP)
    }

    /**
     * subNodes is a plain reference, visited after the instance's own references and before the
     * group's endVisitElem.
     */
    override fun visitAddedReferences(visitor: ModelVisitor, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean) {
        if (nonContainedReference) {
            // A false answer skips the members, yet endVisitRef is still called.
            if (visitor.beginVisitRef(Constants.ref_subNodes, Constants.org_dorbevio_ContainerNode)) {
                for (key in _subNodes.keys) {
                    // Each member is handed on with ref_subNodes as the reference it was reached
                    // by.
                    internal_visit(visitor, _subNodes.get(key), recursive, containedReference, nonContainedReference, Constants.ref_subNodes)
                }
            }
            visitor.endVisitRef(Constants.ref_subNodes)
        }
    }

    override fun metaClassName(): String {
        return Constants.org_dorbevio_Group
    }
}

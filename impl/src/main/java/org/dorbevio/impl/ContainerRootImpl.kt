/*
 * Holds the top of a model tree: six keyed containment collections of nodes, repositories, hubs,
 * mBindings, groups and packages, each kept in a ConcurrentHashMap under the child's
 * internalGetKey. Public add, remove and set calls go to private internal_ variants that reject
 * read-only use, link or unlink the child's container and inbound reference, and fire ModelEvents;
 * reflexiveMutator reaches the same variants by reference name and action type. When this
 * element's own id changes, its old key is sent as RENEW_INDEX to its container and to elements
 * referring to it, so their maps can be re-keyed. visit walks the six collections in a fixed
 * order.
 */
package org.dorbevio.impl

import java.util.Date
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import org.dorbevio.Channel
import org.dorbevio.ContainerNode
import org.dorbevio.ContainerRoot
import org.dorbevio.Group
import org.dorbevio.MBinding
import org.dorbevio.Repository
import org.dorbevio.container.KMFContainerImpl
import org.dorbevio.container.RemoveFromContainerCommand
import org.dorbevio.container.cleanCacheVisitor
import org.dorbevio.modeling.api.KMFContainer
import org.dorbevio.modeling.api.events.ModelElementListener
import org.dorbevio.modeling.api.events.ModelEvent
import org.dorbevio.modeling.api.util.ActionType
import org.dorbevio.modeling.api.util.ElementAttributeType
import org.dorbevio.modeling.api.util.ModelAttributeVisitor
import org.dorbevio.modeling.api.util.ModelVisitor
import org.dorbevio.util.Constants

/**
 * Every child stored here is cast to KMFContainerImpl when it is linked or unlinked, so each
 * ContainerNode, Repository, Channel, MBinding, Group or Package passed in must be a
 * KMFContainerImpl at runtime, or the call fails with a ClassCastException after the map may
 * already hold the element.
 */
public class ContainerRootImpl : KMFContainerImpl, ContainerRoot {

    /**
     * Tears this element down from the leaves up: the flag goes on first, then each child is
     * deleted in the order nodes, repositories, hubs, mBindings, groups, packages. Each loop walks
     * the list returned by the getter, which is a fresh copy of the map's values. So if a child's
     * delete removes it from this map, the iteration is not disturbed.
     */
    override public fun delete() {
        internal_deleteInProgress = true
        for (el in nodes) {
            el.delete()
        }
        for (el in repositories) {
            el.delete()
        }
        for (el in hubs) {
            el.delete()
        }
        for (el in mBindings) {
            el.delete()
        }
        for (el in groups) {
            el.delete()
        }
        for (el in packages) {
            el.delete()
        }
        // Only after every child is gone are elements that refer to this one told of the REMOVE,
        // so they see a root with nothing left inside it; their entries are then dropped.
        advertiseInboundRefs(ActionType.REMOVE, this)
        internal_inboundReferences.clear()
        // The unset command is set when this element is placed in a container; a root with no
        // container has none, and the safe call skips it.
        internal_unsetCmd?.run()
        // Marked deleted last, so every step above still ran against an element that reported
        // itself as live.
        internal_is_deleted = true
    }

    /**
     * Goes through the property setter, so the read-only check, the events and the re-keying of
     * internal_generated_KMF_ID all apply; returns this so calls can be chained.
     */
    override public fun withGenerated_KMF_ID(p: String): ContainerRoot {
        generated_KMF_ID = p
        return this
    }

    // Backing value of generated_KMF_ID; the setter goes through internal_generated_KMF_ID
    private var kmfGeneratedId: String? = "" + hashCode() + Date() . getTime()
    /**
     * Reads return the backing field directly; every write from outside passes fireEvents as true,
     * while reflexiveMutator can apply the same change without events.
     */
    override public var generated_KMF_ID: String?
    get()
    {
        return kmfGeneratedId
    }
    set(iP)
    {
        internal_generated_KMF_ID(iP,true)
    }

    /**
     * Replaces the id and keeps every map that stores this element under its key consistent. The
     * old path and key are read before the caches are cleared and the field changes, because both
     * are computed from the current id. For a change from "a" to "b", oldId is "a", and the
     * container's RENEW_INDEX finds the entry under "a" and puts it back under "b", which
     * internalGetKey now returns since key_cache was cleared.
     */
    private fun internal_generated_KMF_ID(iP: String?, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            // An equal id, including null to null, returns with no cache clearing, no re-keying
            // and no event.
            if (iP != generated_KMF_ID) {
                val oldPath = path()
                val oldId = internalGetKey()
                // Clearing key_cache is what makes the later internalGetKey calls, including the
                // one the container makes during RENEW_INDEX, return the new id instead of the
                // cached old one.
                path_cache = null
                key_cache = null
                // Container and reference name are captured before anything else changes, so the
                // re-key request goes to the collection that currently holds this element.
                val previousParent = this.eContainer()
                val previousRefNameInParent = getRefInParent()
                val kmf_previousVal = kmfGeneratedId
                kmfGeneratedId = iP
                if (fireEvents) {
                    // The SET event carries the new id as its value, the previous id as its old
                    // value and the path from before the change.
                    fireModelEvent (org.dorbevio.modeling.api.events.ModelEvent(org.dorbevio.modeling.api.util.ActionType.SET,org.dorbevio.modeling.api.util.ElementAttributeType.ATTRIBUTE,Constants.att_generated_KMF_ID,generated_KMF_ID, kmf_previousVal,this,oldPath))
                }
                // A root with no container skips this step. The reference name is forced non-null
                // here, relying on any element that has a container also having the reference name
                // under which it is held.
                if(previousParent != null){
                    previousParent.reflexiveMutator(ActionType.RENEW_INDEX,previousRefNameInParent!!,oldId,false,false)
                }
                // Elements that refer to this one also receive the old key, so any keyed reference
                // they hold can be moved to the new key.
                advertiseInboundRefs(ActionType.RENEW_INDEX, oldId)
                if (fireEvents) {
                    // This second event carries the new path as its value and the old path as its
                    // source. Like the SET event above, it is skipped when fireEvents is false.
                    fireModelEvent(ModelEvent(ActionType.RENEW_INDEX,ElementAttributeType.ATTRIBUTE, org.dorbevio.util.Constants.att_generated_KMF_ID,path(),null,this,oldPath))
                }
                // Runs cleanCacheVisitor recursively over contained elements only, so cached
                // values below this element, which may include this element's old key in their
                // paths, are reset.
                visit(cleanCacheVisitor,true,true,false)
            }
        }
    }

    /**
     * Keyed by each node's internalGetKey. ConcurrentHashMap rejects null keys and values, and the
     * nodes getter returns its values in the map's hash order rather than in the order they were
     * added.
     */
    val _nodes : MutableMap<String,ContainerNode> = ConcurrentHashMap<String,ContainerNode>()
    /**
     * The getter builds a new list on every read, so changes made to the returned list do not
     * reach the map, and a later change to the map does not reach a list already returned.
     */
    override public var nodes: List<ContainerNode>
        get() = _nodes.values.toList()
        set(nodesP) {
            if (isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            } else {
                // The parameter's declared type is non-null, so from Kotlin this branch is reached
                // only when a null comes in from platform code.
                if (nodesP == null) {
                    throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
                } else {
                    internal_nodes(nodesP, true, true)
                }
            }
        }

    /**
     * Replaces the whole collection. Existing nodes are detached without events, then each new
     * node is stored under its key and linked, and one SET event reports the new list and a copy
     * of the old map. A node whose key is null throws midway, leaving the earlier ones inserted.
     * Two nodes sharing a key both get linked, but the later put wins the map slot; an empty key
     * is accepted here, unlike in doAddNodes.
     */
    fun internal_nodes(nodesP: List<ContainerNode>, setOpposite: Boolean, fireEvents: Boolean) {
        // Compares the live values view with the given list; when they are equal, nothing is
        // detached, linked or fired.
        if (_nodes.values != nodesP) {
            // A copy is taken because the removal on the next line empties the live map that the
            // SET event would otherwise report as its old value.
            val kmf_previousVal = java.util.HashMap(_nodes)
            // Events are off here, so listeners get no REMOVE_ALL for this step; the single SET
            // fired below stands for the whole replacement.
            this.internal_removeAllNodes(true, false)
            for (el in nodesP) {
                val elKey = el.internalGetKey()
                if (elKey == null) {
                    throw Exception(org.dorbevio.util.Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
                } else {
                    _nodes.put(elKey, el)
                    (el as KMFContainerImpl).addInboundReference(this, org.dorbevio.util.Constants.ref_nodes)
                    (el as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this,ActionType.REMOVE, org.dorbevio.util.Constants.ref_nodes,el),Constants.ref_nodes)
                }
            }
            if (fireEvents) {
                fireModelEvent (org.dorbevio.modeling.api.events.ModelEvent(org.dorbevio.modeling.api.util.ActionType.SET,org.dorbevio.modeling.api.util.ElementAttributeType.CONTAINMENT,Constants.ref_nodes,nodesP, kmf_previousVal,this,path()))
            }
        }
    }

    /**
     * Stores and links one node unless its key is null or empty, which throws. A key already
     * present makes the call a silent no-op: the stored node is kept and the new one gets no
     * container or inbound reference. The container is set before the inbound reference is
     * recorded.
     */
    private fun doAddNodes(nodesP: ContainerNode) {
        val _key_ = nodesP.internalGetKey()
        if (_key_ == null || _key_ == "") {
            throw Exception(Constants.EMPTY_KEY)
        } else {
            if (!_nodes.containsKey(_key_)) {
                _nodes.put(_key_, nodesP)
                (nodesP as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this,ActionType.REMOVE,org.dorbevio.util.Constants.ref_nodes,nodesP),Constants.ref_nodes)
                (nodesP as KMFContainerImpl).addInboundReference(this, org.dorbevio.util.Constants.ref_nodes)
            }
        }
    }

    /**
     * Public entry for a single node; returns this for chaining, with the read-only check and the
     * ADD event handled by internal_addNodes.
     */
    override public fun addNodes(nodesP: ContainerNode): ContainerRoot {
        this.internal_addNodes(nodesP, true, true)
        return this
    }

    /**
     * Public entry for a list of nodes; one ADD_ALL event covers the whole list rather than one
     * ADD per node.
     */
    override public fun addAllNodes(nodesP: List<ContainerNode>): ContainerRoot {
        this.internal_addAllNodes(nodesP, true, true)
        return this
    }

    /**
     * The ADD event is fired after doAddNodes returns, even when doAddNodes skipped the node
     * because its key was already taken; a node with a null or empty key throws before any event.
     */
    private fun internal_addNodes(nodesP: ContainerNode, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            this.doAddNodes(nodesP)
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.ADD,ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_nodes,nodesP,null,this,path()))
            }
        }
    }

    /**
     * Each element passes through doAddNodes whatever setOpposite holds, so keys already present
     * are skipped one by one. The ADD_ALL event carries the list exactly as passed in, skipped
     * elements included. If one element throws for an empty key, the earlier ones stay added and
     * no event fires.
     */
    private fun internal_addAllNodes(nodesP: List<ContainerNode>, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (setOpposite) {
                for (el in nodesP) {
                    this.doAddNodes(el)
                }
            } else {
                for (el in nodesP) {
                    this.doAddNodes(el)
                }
            }
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.ADD_ALL,ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_nodes,nodesP,null,this,path()))
            }
        }
    }

    /**
     * Public entry for removing one node; it detaches the node and fires a REMOVE event unless a
     * remove-all is running.
     */
    override public fun removeNodes(nodesP: ContainerNode): ContainerRoot {
        this.internal_removeNodes(nodesP, true, true)
        return this
    }

    /**
     * True only while internal_removeAllNodes runs with fireEvents set; it holds back single
     * REMOVE events.
     */
    public var removeAllNodesCurrentlyProcessing: Boolean = false

    /**
     * Public entry for clearing every node with one REMOVE_ALL event.
     */
    override public fun removeAllNodes(): ContainerRoot {
        this.internal_removeAllNodes(true, true)
        return this
    }

    /**
     * Removes one node found by its current key. An empty map or a key not present makes the call
     * a silent no-op, including for a node that is equal in content but stored under another key.
     */
    private fun internal_removeNodes(nodesP: ContainerNode, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (_nodes.size != 0) {
                if (_nodes.containsKey(nodesP.internalGetKey())) {
                    // The path is read while the node is still contained here; after
                    // setEContainer(null, ...) it would no longer describe where the node was, and
                    // the REMOVE event needs the old location.
                    val previousPathToBeRemoved = nodesP.path()
                    _nodes.remove(nodesP.internalGetKey())
                    (nodesP as KMFContainerImpl).removeInboundReference(this, org.dorbevio.util.Constants.ref_nodes)
                    (nodesP as KMFContainerImpl).setEContainer(null, null, null)
                    // Inside a running remove-all, single REMOVE events are suppressed so
                    // listeners see only the one REMOVE_ALL.
                    if (!(removeAllNodesCurrentlyProcessing)) {
                        if (fireEvents) {
                            fireModelEvent(ModelEvent(ActionType.REMOVE,ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_nodes,nodesP,previousPathToBeRemoved,this,path()))
                        }
                    }
                }
            }
        }
    }

    /**
     * Detaches every node, empties the map and fires one REMOVE_ALL event carrying the removed
     * nodes. The flag is set only when fireEvents is true, and it is cleared after the event.
     */
    private fun internal_removeAllNodes(setOpposite: Boolean, fireEvents: Boolean) {
        // A read-only root throws before any flag is set or any node is touched.
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (fireEvents) {
                // internal_nodes calls this with fireEvents false, so during a full replacement
                // the flag stays false.
                removeAllNodesCurrentlyProcessing = true
            }
            // The snapshot is taken before clearing: it drives the detach loop and is also the
            // value reported by REMOVE_ALL, since the live map is empty by then.
            val temp_els = nodes
            for (el in temp_els) {
                (el as KMFContainerImpl).removeInboundReference(this, org.dorbevio.util.Constants.ref_nodes)
                (el as KMFContainerImpl).setEContainer(null, null, null)
            }
            // The map is cleared after every node is detached, so during the loop each node is
            // still found here.
            _nodes.clear()
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.REMOVE_ALL,ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_nodes,temp_els,null,this,path()))
                removeAllNodesCurrentlyProcessing = false
            }
        }
    }

    /**
     * Repositories use the same map, getter, setter, add, remove and remove-all pattern as nodes,
     * under ref_repositories; keys come from each repository's internalGetKey.
     */
    val _repositories : MutableMap<String,Repository> = ConcurrentHashMap<String,Repository>()
    override public var repositories: List<Repository>
        get() = _repositories.values.toList()
        set(repositoriesP) {
            if (isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            } else {
                if (repositoriesP == null) {
                    throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
                } else {
                    internal_repositories(repositoriesP, true, true)
                }
            }
        }

    /**
     * Full replacement for repositories: detach all without events, insert and link each given
     * element, then fire one SET with the copied old map. A null key throws after earlier elements
     * were inserted.
     */
    fun internal_repositories(repositoriesP: List<Repository>, setOpposite: Boolean, fireEvents: Boolean) {
        if (_repositories.values != repositoriesP) {
            val kmf_previousVal = java.util.HashMap(_repositories)
            this.internal_removeAllRepositories(true, false)
            for (el in repositoriesP) {
                val elKey = el.internalGetKey()
                if (elKey == null) {
                    throw Exception(org.dorbevio.util.Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
                } else {
                    _repositories.put(elKey, el)
                    (el as KMFContainerImpl).addInboundReference(this, org.dorbevio.util.Constants.ref_repositories)
                    (el as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this,ActionType.REMOVE, org.dorbevio.util.Constants.ref_repositories,el),Constants.ref_repositories)
                }
            }
            if (fireEvents) {
                fireModelEvent (org.dorbevio.modeling.api.events.ModelEvent(org.dorbevio.modeling.api.util.ActionType.SET,org.dorbevio.modeling.api.util.ElementAttributeType.CONTAINMENT,Constants.ref_repositories,repositoriesP, kmf_previousVal,this,path()))
            }
        }
    }

    /**
     * Null or empty keys throw; a repository whose key is already stored is ignored, leaving the
     * existing one linked and the new one without a container.
     */
    private fun doAddRepositories(repositoriesP: Repository) {
        val _key_ = repositoriesP.internalGetKey()
        if (_key_ == null || _key_ == "") {
            throw Exception(Constants.EMPTY_KEY)
        } else {
            if (!_repositories.containsKey(_key_)) {
                _repositories.put(_key_, repositoriesP)
                (repositoriesP as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this,ActionType.REMOVE,org.dorbevio.util.Constants.ref_repositories,repositoriesP),Constants.ref_repositories)
                (repositoriesP as KMFContainerImpl).addInboundReference(this, org.dorbevio.util.Constants.ref_repositories)
            }
        }
    }

    /**
     * Returns this so calls can be chained; the ADD event fires even when the key was already
     * present and nothing was stored.
     */
    override public fun addRepositories(repositoriesP: Repository): ContainerRoot {
        this.internal_addRepositories(repositoriesP, true, true)
        return this
    }

    /**
     * One ADD_ALL event with the list as given, after each element has gone through
     * doAddRepositories.
     */
    override public fun addAllRepositories(repositoriesP: List<Repository>): ContainerRoot {
        this.internal_addAllRepositories(repositoriesP, true, true)
        return this
    }

    private fun internal_addRepositories(repositoriesP: Repository, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            this.doAddRepositories(repositoriesP)
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.ADD,ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_repositories,repositoriesP,null,this,path()))
            }
        }
    }

    /**
     * setOpposite does not change the outcome: each element is added through doAddRepositories in
     * list order.
     */
    private fun internal_addAllRepositories(repositoriesP: List<Repository>, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (setOpposite) {
                for (el in repositoriesP) {
                    this.doAddRepositories(el)
                }
            } else {
                for (el in repositoriesP) {
                    this.doAddRepositories(el)
                }
            }
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.ADD_ALL,ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_repositories,repositoriesP,null,this,path()))
            }
        }
    }

    /**
     * Public removal of one repository by its current key; unknown keys change nothing and fire
     * nothing.
     */
    override public fun removeRepositories(repositoriesP: Repository): ContainerRoot {
        this.internal_removeRepositories(repositoriesP, true, true)
        return this
    }

    /**
     * Set only while internal_removeAllRepositories runs with events on; while true, single REMOVE
     * events for repositories are held back.
     */
    public var removeAllRepositoriesCurrentlyProcessing: Boolean = false

    override public fun removeAllRepositories(): ContainerRoot {
        this.internal_removeAllRepositories(true, true)
        return this
    }

    /**
     * Same flow as internal_removeNodes: path captured, entry removed, inbound reference dropped,
     * container unset, then a REMOVE event unless a remove-all is in progress.
     */
    private fun internal_removeRepositories(repositoriesP: Repository, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (_repositories.size != 0) {
                if (_repositories.containsKey(repositoriesP.internalGetKey())) {
                    val previousPathToBeRemoved = repositoriesP.path()
                    _repositories.remove(repositoriesP.internalGetKey())
                    (repositoriesP as KMFContainerImpl).removeInboundReference(this, org.dorbevio.util.Constants.ref_repositories)
                    (repositoriesP as KMFContainerImpl).setEContainer(null, null, null)
                    if (!(removeAllRepositoriesCurrentlyProcessing)) {
                        if (fireEvents) {
                            fireModelEvent(ModelEvent(ActionType.REMOVE,ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_repositories,repositoriesP,previousPathToBeRemoved,this,path()))
                        }
                    }
                }
            }
        }
    }

    /**
     * Detaches each repository from the snapshot list, clears the map, then fires one REMOVE_ALL
     * with the snapshot when events are on.
     */
    private fun internal_removeAllRepositories(setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (fireEvents) {
                removeAllRepositoriesCurrentlyProcessing = true
            }
            val temp_els = repositories
            for (el in temp_els) {
                (el as KMFContainerImpl).removeInboundReference(this, org.dorbevio.util.Constants.ref_repositories)
                (el as KMFContainerImpl).setEContainer(null, null, null)
            }
            _repositories.clear()
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.REMOVE_ALL,ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_repositories,temp_els,null,this,path()))
                removeAllRepositoriesCurrentlyProcessing = false
            }
        }
    }

    /**
     * Groups follow the nodes pattern under ref_groups; the map key is each group's internalGetKey
     * and lookup by id goes through findGroupsByID.
     */
    val _groups : MutableMap<String,Group> = ConcurrentHashMap<String,Group>()
    override public var groups: List<Group>
        get() = _groups.values.toList()
        set(groupsP) {
            if (isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            } else {
                if (groupsP == null) {
                    throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
                } else {
                    internal_groups(groupsP, true, true)
                }
            }
        }

    /**
     * Full replacement for groups. For example, with groups keyed "g1" and "g2" stored and a new
     * list of one group keyed "g3", both old groups are detached silently, "g3" is stored and
     * linked, and one SET event carries the new list and a map of "g1" and "g2".
     */
    fun internal_groups(groupsP: List<Group>, setOpposite: Boolean, fireEvents: Boolean) {
        if (_groups.values != groupsP) {
            val kmf_previousVal = java.util.HashMap(_groups)
            this.internal_removeAllGroups(true, false)
            for (el in groupsP) {
                val elKey = el.internalGetKey()
                if (elKey == null) {
                    throw Exception(org.dorbevio.util.Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
                } else {
                    _groups.put(elKey, el)
                    (el as KMFContainerImpl).addInboundReference(this, org.dorbevio.util.Constants.ref_groups)
                    (el as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this,ActionType.REMOVE, org.dorbevio.util.Constants.ref_groups,el),Constants.ref_groups)
                }
            }
            if (fireEvents) {
                fireModelEvent (org.dorbevio.modeling.api.events.ModelEvent(org.dorbevio.modeling.api.util.ActionType.SET,org.dorbevio.modeling.api.util.ElementAttributeType.CONTAINMENT,Constants.ref_groups,groupsP, kmf_previousVal,this,path()))
            }
        }
    }

    /**
     * Rejects null or empty keys with an exception; an existing key makes the add a no-op.
     */
    private fun doAddGroups(groupsP: Group) {
        val _key_ = groupsP.internalGetKey()
        if (_key_ == null || _key_ == "") {
            throw Exception(Constants.EMPTY_KEY)
        } else {
            if (!_groups.containsKey(_key_)) {
                _groups.put(_key_, groupsP)
                (groupsP as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this,ActionType.REMOVE,org.dorbevio.util.Constants.ref_groups,groupsP),Constants.ref_groups)
                (groupsP as KMFContainerImpl).addInboundReference(this, org.dorbevio.util.Constants.ref_groups)
            }
        }
    }

    /**
     * Chained add of one group; the ADD event is fired even if the group was not stored because
     * its key was taken.
     */
    override public fun addGroups(groupsP: Group): ContainerRoot {
        this.internal_addGroups(groupsP, true, true)
        return this
    }

    /**
     * Chained add of many groups with one ADD_ALL event.
     */
    override public fun addAllGroups(groupsP: List<Group>): ContainerRoot {
        this.internal_addAllGroups(groupsP, true, true)
        return this
    }

    private fun internal_addGroups(groupsP: Group, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            this.doAddGroups(groupsP)
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.ADD,ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_groups,groupsP,null,this,path()))
            }
        }
    }

    /**
     * Elements are added in list order, so with two groups sharing a key only the first one in the
     * list is stored.
     */
    private fun internal_addAllGroups(groupsP: List<Group>, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (setOpposite) {
                for (el in groupsP) {
                    this.doAddGroups(el)
                }
            } else {
                for (el in groupsP) {
                    this.doAddGroups(el)
                }
            }
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.ADD_ALL,ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_groups,groupsP,null,this,path()))
            }
        }
    }

    /**
     * Removal of one group by its current key.
     */
    override public fun removeGroups(groupsP: Group): ContainerRoot {
        this.internal_removeGroups(groupsP, true, true)
        return this
    }

    /**
     * Guards single REMOVE events for groups while a remove-all with events runs.
     */
    public var removeAllGroupsCurrentlyProcessing: Boolean = false

    override public fun removeAllGroups(): ContainerRoot {
        this.internal_removeAllGroups(true, true)
        return this
    }

    /**
     * Removes and detaches one group found under its key, firing REMOVE with the path it had
     * before being detached.
     */
    private fun internal_removeGroups(groupsP: Group, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (_groups.size != 0) {
                if (_groups.containsKey(groupsP.internalGetKey())) {
                    val previousPathToBeRemoved = groupsP.path()
                    _groups.remove(groupsP.internalGetKey())
                    (groupsP as KMFContainerImpl).removeInboundReference(this, org.dorbevio.util.Constants.ref_groups)
                    (groupsP as KMFContainerImpl).setEContainer(null, null, null)
                    if (!(removeAllGroupsCurrentlyProcessing)) {
                        if (fireEvents) {
                            fireModelEvent(ModelEvent(ActionType.REMOVE,ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_groups,groupsP,previousPathToBeRemoved,this,path()))
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears all groups: detach each from a snapshot, empty the map, then fire REMOVE_ALL and
     * reset the flag when events are on.
     */
    private fun internal_removeAllGroups(setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (fireEvents) {
                removeAllGroupsCurrentlyProcessing = true
            }
            val temp_els = groups
            for (el in temp_els) {
                (el as KMFContainerImpl).removeInboundReference(this, org.dorbevio.util.Constants.ref_groups)
                (el as KMFContainerImpl).setEContainer(null, null, null)
            }
            _groups.clear()
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.REMOVE_ALL,ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_groups,temp_els,null,this,path()))
                removeAllGroupsCurrentlyProcessing = false
            }
        }
    }

    /**
     * Packages use the fully qualified org.dorbevio.Package type throughout; the map follows the
     * nodes pattern under ref_packages.
     */
    val _packages : MutableMap<String,org.dorbevio.Package> = ConcurrentHashMap<String,org.dorbevio.Package>()
    override public var packages: List<org.dorbevio.Package>
        get() = _packages.values.toList()
        set(packagesP) {
            if (isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            } else {
                if (packagesP == null) {
                    throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
                } else {
                    internal_packages(packagesP, true, true)
                }
            }
        }

    /**
     * Full replacement for packages: existing ones are detached without events, new ones are keyed
     * and linked, and a SET event reports the change.
     */
    fun internal_packages(packagesP: List<org.dorbevio.Package>, setOpposite: Boolean, fireEvents: Boolean) {
        if (_packages.values != packagesP) {
            val kmf_previousVal = java.util.HashMap(_packages)
            this.internal_removeAllPackages(true, false)
            for (el in packagesP) {
                val elKey = el.internalGetKey()
                if (elKey == null) {
                    throw Exception(org.dorbevio.util.Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
                } else {
                    _packages.put(elKey, el)
                    (el as KMFContainerImpl).addInboundReference(this, org.dorbevio.util.Constants.ref_packages)
                    (el as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this,ActionType.REMOVE, org.dorbevio.util.Constants.ref_packages,el),Constants.ref_packages)
                }
            }
            if (fireEvents) {
                fireModelEvent (org.dorbevio.modeling.api.events.ModelEvent(org.dorbevio.modeling.api.util.ActionType.SET,org.dorbevio.modeling.api.util.ElementAttributeType.CONTAINMENT,Constants.ref_packages,packagesP, kmf_previousVal,this,path()))
            }
        }
    }

    /**
     * Null or empty keys throw; duplicates by key are skipped and the first package stored keeps
     * its place.
     */
    private fun doAddPackages(packagesP: org.dorbevio.Package) {
        val _key_ = packagesP.internalGetKey()
        if (_key_ == null || _key_ == "") {
            throw Exception(Constants.EMPTY_KEY)
        } else {
            if (!_packages.containsKey(_key_)) {
                _packages.put(_key_, packagesP)
                (packagesP as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this,ActionType.REMOVE,org.dorbevio.util.Constants.ref_packages,packagesP),Constants.ref_packages)
                (packagesP as KMFContainerImpl).addInboundReference(this, org.dorbevio.util.Constants.ref_packages)
            }
        }
    }

    /**
     * Chained add of one package through internal_addPackages.
     */
    override public fun addPackages(packagesP: org.dorbevio.Package): ContainerRoot {
        this.internal_addPackages(packagesP, true, true)
        return this
    }

    /**
     * Chained add of many packages; one ADD_ALL event covers the list.
     */
    override public fun addAllPackages(packagesP: List<org.dorbevio.Package>): ContainerRoot {
        this.internal_addAllPackages(packagesP, true, true)
        return this
    }

    private fun internal_addPackages(packagesP: org.dorbevio.Package, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            this.doAddPackages(packagesP)
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.ADD,ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_packages,packagesP,null,this,path()))
            }
        }
    }

    /**
     * Each package is added through doAddPackages; an empty key in the middle of the list stops
     * the loop with an exception after the earlier packages were stored, and no ADD_ALL fires.
     */
    private fun internal_addAllPackages(packagesP: List<org.dorbevio.Package>, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (setOpposite) {
                for (el in packagesP) {
                    this.doAddPackages(el)
                }
            } else {
                for (el in packagesP) {
                    this.doAddPackages(el)
                }
            }
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.ADD_ALL,ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_packages,packagesP,null,this,path()))
            }
        }
    }

    /**
     * Removal of one package by its current key.
     */
    override public fun removePackages(packagesP: org.dorbevio.Package): ContainerRoot {
        this.internal_removePackages(packagesP, true, true)
        return this
    }

    /**
     * While true, internal_removePackages fires no single REMOVE events.
     */
    public var removeAllPackagesCurrentlyProcessing: Boolean = false

    override public fun removeAllPackages(): ContainerRoot {
        this.internal_removeAllPackages(true, true)
        return this
    }

    /**
     * The removal is skipped when the map is empty or the package's key is not in it.
     */
    private fun internal_removePackages(packagesP: org.dorbevio.Package, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (_packages.size != 0) {
                if (_packages.containsKey(packagesP.internalGetKey())) {
                    val previousPathToBeRemoved = packagesP.path()
                    _packages.remove(packagesP.internalGetKey())
                    (packagesP as KMFContainerImpl).removeInboundReference(this, org.dorbevio.util.Constants.ref_packages)
                    (packagesP as KMFContainerImpl).setEContainer(null, null, null)
                    if (!(removeAllPackagesCurrentlyProcessing)) {
                        if (fireEvents) {
                            fireModelEvent(ModelEvent(ActionType.REMOVE,ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_packages,packagesP,previousPathToBeRemoved,this,path()))
                        }
                    }
                }
            }
        }
    }

    /**
     * Snapshot, detach, clear and one REMOVE_ALL, with the flag held only while events are on.
     */
    private fun internal_removeAllPackages(setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (fireEvents) {
                removeAllPackagesCurrentlyProcessing = true
            }
            val temp_els = packages
            for (el in temp_els) {
                (el as KMFContainerImpl).removeInboundReference(this, org.dorbevio.util.Constants.ref_packages)
                (el as KMFContainerImpl).setEContainer(null, null, null)
            }
            _packages.clear()
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.REMOVE_ALL,ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_packages,temp_els,null,this,path()))
                removeAllPackagesCurrentlyProcessing = false
            }
        }
    }

    /**
     * mBindings follow the nodes pattern under ref_mBindings, keyed by each binding's
     * internalGetKey.
     */
    val _mBindings : MutableMap<String,MBinding> = ConcurrentHashMap<String,MBinding>()
    override public var mBindings: List<MBinding>
        get() = _mBindings.values.toList()
        set(mBindingsP) {
            if (isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            } else {
                if (mBindingsP == null) {
                    throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
                } else {
                    internal_mBindings(mBindingsP, true, true)
                }
            }
        }

    /**
     * Full replacement for mBindings, firing one SET event and no REMOVE_ALL.
     */
    fun internal_mBindings(mBindingsP: List<MBinding>, setOpposite: Boolean, fireEvents: Boolean) {
        if (_mBindings.values != mBindingsP) {
            val kmf_previousVal = java.util.HashMap(_mBindings)
            this.internal_removeAllMBindings(true, false)
            for (el in mBindingsP) {
                val elKey = el.internalGetKey()
                if (elKey == null) {
                    throw Exception(org.dorbevio.util.Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
                } else {
                    _mBindings.put(elKey, el)
                    (el as KMFContainerImpl).addInboundReference(this, org.dorbevio.util.Constants.ref_mBindings)
                    (el as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this,ActionType.REMOVE, org.dorbevio.util.Constants.ref_mBindings,el),Constants.ref_mBindings)
                }
            }
            if (fireEvents) {
                fireModelEvent (org.dorbevio.modeling.api.events.ModelEvent(org.dorbevio.modeling.api.util.ActionType.SET,org.dorbevio.modeling.api.util.ElementAttributeType.CONTAINMENT,Constants.ref_mBindings,mBindingsP, kmf_previousVal,this,path()))
            }
        }
    }

    /**
     * Null or empty keys throw; an existing key leaves the stored binding in place and the passed
     * one unlinked.
     */
    private fun doAddMBindings(mBindingsP: MBinding) {
        val _key_ = mBindingsP.internalGetKey()
        if (_key_ == null || _key_ == "") {
            throw Exception(Constants.EMPTY_KEY)
        } else {
            if (!_mBindings.containsKey(_key_)) {
                _mBindings.put(_key_, mBindingsP)
                (mBindingsP as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this,ActionType.REMOVE,org.dorbevio.util.Constants.ref_mBindings,mBindingsP),Constants.ref_mBindings)
                (mBindingsP as KMFContainerImpl).addInboundReference(this, org.dorbevio.util.Constants.ref_mBindings)
            }
        }
    }

    /**
     * Chained add of one binding.
     */
    override public fun addMBindings(mBindingsP: MBinding): ContainerRoot {
        this.internal_addMBindings(mBindingsP, true, true)
        return this
    }

    /**
     * Chained add of many bindings with one ADD_ALL event.
     */
    override public fun addAllMBindings(mBindingsP: List<MBinding>): ContainerRoot {
        this.internal_addAllMBindings(mBindingsP, true, true)
        return this
    }

    private fun internal_addMBindings(mBindingsP: MBinding, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            this.doAddMBindings(mBindingsP)
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.ADD,ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_mBindings,mBindingsP,null,this,path()))
            }
        }
    }

    /**
     * Each binding goes through doAddMBindings in list order regardless of setOpposite.
     */
    private fun internal_addAllMBindings(mBindingsP: List<MBinding>, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (setOpposite) {
                for (el in mBindingsP) {
                    this.doAddMBindings(el)
                }
            } else {
                for (el in mBindingsP) {
                    this.doAddMBindings(el)
                }
            }
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.ADD_ALL,ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_mBindings,mBindingsP,null,this,path()))
            }
        }
    }

    /**
     * Removal of one binding by its current key.
     */
    override public fun removeMBindings(mBindingsP: MBinding): ContainerRoot {
        this.internal_removeMBindings(mBindingsP, true, true)
        return this
    }

    /**
     * Holds back single REMOVE events for mBindings during a remove-all with events.
     */
    public var removeAllMBindingsCurrentlyProcessing: Boolean = false

    override public fun removeAllMBindings(): ContainerRoot {
        this.internal_removeAllMBindings(true, true)
        return this
    }

    /**
     * Path captured before detaching, then entry removed, inbound reference dropped, container
     * unset, and REMOVE fired unless held back.
     */
    private fun internal_removeMBindings(mBindingsP: MBinding, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (_mBindings.size != 0) {
                if (_mBindings.containsKey(mBindingsP.internalGetKey())) {
                    val previousPathToBeRemoved = mBindingsP.path()
                    _mBindings.remove(mBindingsP.internalGetKey())
                    (mBindingsP as KMFContainerImpl).removeInboundReference(this, org.dorbevio.util.Constants.ref_mBindings)
                    (mBindingsP as KMFContainerImpl).setEContainer(null, null, null)
                    if (!(removeAllMBindingsCurrentlyProcessing)) {
                        if (fireEvents) {
                            fireModelEvent(ModelEvent(ActionType.REMOVE,ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_mBindings,mBindingsP,previousPathToBeRemoved,this,path()))
                        }
                    }
                }
            }
        }
    }

    /**
     * Detaches every binding from a snapshot, clears the map and fires one REMOVE_ALL when events
     * are on.
     */
    private fun internal_removeAllMBindings(setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (fireEvents) {
                removeAllMBindingsCurrentlyProcessing = true
            }
            val temp_els = mBindings
            for (el in temp_els) {
                (el as KMFContainerImpl).removeInboundReference(this, org.dorbevio.util.Constants.ref_mBindings)
                (el as KMFContainerImpl).setEContainer(null, null, null)
            }
            _mBindings.clear()
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.REMOVE_ALL,ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_mBindings,temp_els,null,this,path()))
                removeAllMBindingsCurrentlyProcessing = false
            }
        }
    }

    /**
     * Hubs are Channel elements kept under ref_hubs in the same keyed pattern as nodes.
     */
    val _hubs : MutableMap<String,Channel> = ConcurrentHashMap<String,Channel>()
    override public var hubs: List<Channel>
        get() = _hubs.values.toList()
        set(hubsP) {
            if (isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            } else {
                if (hubsP == null) {
                    throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
                } else {
                    internal_hubs(hubsP, true, true)
                }
            }
        }

    /**
     * Full replacement for hubs; a null key throws after earlier channels were inserted and
     * linked.
     */
    fun internal_hubs(hubsP: List<Channel>, setOpposite: Boolean, fireEvents: Boolean) {
        if (_hubs.values != hubsP) {
            val kmf_previousVal = java.util.HashMap(_hubs)
            this.internal_removeAllHubs(true, false)
            for (el in hubsP) {
                val elKey = el.internalGetKey()
                if (elKey == null) {
                    throw Exception(org.dorbevio.util.Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
                } else {
                    _hubs.put(elKey, el)
                    (el as KMFContainerImpl).addInboundReference(this, org.dorbevio.util.Constants.ref_hubs)
                    (el as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this,ActionType.REMOVE, org.dorbevio.util.Constants.ref_hubs,el),Constants.ref_hubs)
                }
            }
            if (fireEvents) {
                fireModelEvent (org.dorbevio.modeling.api.events.ModelEvent(org.dorbevio.modeling.api.util.ActionType.SET,org.dorbevio.modeling.api.util.ElementAttributeType.CONTAINMENT,Constants.ref_hubs,hubsP, kmf_previousVal,this,path()))
            }
        }
    }

    /**
     * Null or empty keys throw; an existing key makes the add a no-op.
     */
    private fun doAddHubs(hubsP: Channel) {
        val _key_ = hubsP.internalGetKey()
        if (_key_ == null || _key_ == "") {
            throw Exception(Constants.EMPTY_KEY)
        } else {
            if (!_hubs.containsKey(_key_)) {
                _hubs.put(_key_, hubsP)
                (hubsP as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this,ActionType.REMOVE,org.dorbevio.util.Constants.ref_hubs,hubsP),Constants.ref_hubs)
                (hubsP as KMFContainerImpl).addInboundReference(this, org.dorbevio.util.Constants.ref_hubs)
            }
        }
    }

    /**
     * Chained add of one channel.
     */
    override public fun addHubs(hubsP: Channel): ContainerRoot {
        this.internal_addHubs(hubsP, true, true)
        return this
    }

    /**
     * Chained add of many channels with one ADD_ALL event.
     */
    override public fun addAllHubs(hubsP: List<Channel>): ContainerRoot {
        this.internal_addAllHubs(hubsP, true, true)
        return this
    }

    private fun internal_addHubs(hubsP: Channel, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            this.doAddHubs(hubsP)
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.ADD,ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_hubs,hubsP,null,this,path()))
            }
        }
    }

    /**
     * Every channel is passed through doAddHubs in list order whatever setOpposite is.
     */
    private fun internal_addAllHubs(hubsP: List<Channel>, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (setOpposite) {
                for (el in hubsP) {
                    this.doAddHubs(el)
                }
            } else {
                for (el in hubsP) {
                    this.doAddHubs(el)
                }
            }
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.ADD_ALL,ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_hubs,hubsP,null,this,path()))
            }
        }
    }

    /**
     * Removal of one channel by its current key.
     */
    override public fun removeHubs(hubsP: Channel): ContainerRoot {
        this.internal_removeHubs(hubsP, true, true)
        return this
    }

    /**
     * Holds back single REMOVE events for hubs during a remove-all with events.
     */
    public var removeAllHubsCurrentlyProcessing: Boolean = false

    override public fun removeAllHubs(): ContainerRoot {
        this.internal_removeAllHubs(true, true)
        return this
    }

    /**
     * Silent no-op when the map is empty or the channel's key is not stored.
     */
    private fun internal_removeHubs(hubsP: Channel, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (_hubs.size != 0) {
                if (_hubs.containsKey(hubsP.internalGetKey())) {
                    val previousPathToBeRemoved = hubsP.path()
                    _hubs.remove(hubsP.internalGetKey())
                    (hubsP as KMFContainerImpl).removeInboundReference(this, org.dorbevio.util.Constants.ref_hubs)
                    (hubsP as KMFContainerImpl).setEContainer(null, null, null)
                    if (!(removeAllHubsCurrentlyProcessing)) {
                        if (fireEvents) {
                            fireModelEvent(ModelEvent(ActionType.REMOVE,ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_hubs,hubsP,previousPathToBeRemoved,this,path()))
                        }
                    }
                }
            }
        }
    }

    /**
     * Detaches each channel from a snapshot, clears the map, then fires REMOVE_ALL and resets the
     * flag when events are on.
     */
    private fun internal_removeAllHubs(setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        } else {
            if (fireEvents) {
                removeAllHubsCurrentlyProcessing = true
            }
            val temp_els = hubs
            for (el in temp_els) {
                (el as KMFContainerImpl).removeInboundReference(this, org.dorbevio.util.Constants.ref_hubs)
                (el as KMFContainerImpl).setEContainer(null, null, null)
            }
            _hubs.clear()
            if (fireEvents) {
                fireModelEvent(ModelEvent(ActionType.REMOVE_ALL,ElementAttributeType.CONTAINMENT, org.dorbevio.util.Constants.ref_hubs,temp_els,null,this,path()))
                removeAllHubsCurrentlyProcessing = false
            }
        }
    }

    /**
     * Generic mutation entry, chosen first by reference name and then by action type, passing
     * setOpposite and fireEvents through to the internal_ methods. An unknown reference name or an
     * unsupported action throws. The value is cast to what each action expects, so a value of the
     * wrong type ends in a ClassCastException.
     */
    override public fun reflexiveMutator(mutationType: ActionType, refName: String, value: Any?, setOpposite: Boolean, fireEvents: Boolean) {
        when (refName) {
            org.dorbevio.util.Constants.att_generated_KMF_ID -> {
                // A value that is not a String becomes a null id, which internal_generated_KMF_ID
                // applies like any other change.
                internal_generated_KMF_ID(value as? String,fireEvents)
                return
            }
            org.dorbevio.util.Constants.ref_nodes -> {
                when (mutationType) {
                    // ADD, ADD_ALL, REMOVE and REMOVE_ALL reach the same internal_ methods as the
                    // public calls but can skip events when fireEvents is false.
                    ActionType.ADD -> {
                        internal_addNodes(value as org.dorbevio.ContainerNode,setOpposite,fireEvents)
                        return
                    }
                    ActionType.ADD_ALL -> {
                        internal_addAllNodes(value as List<org.dorbevio.ContainerNode>,setOpposite,fireEvents)
                        return
                    }
                    ActionType.REMOVE -> {
                        internal_removeNodes(value as org.dorbevio.ContainerNode,setOpposite,fireEvents)
                        return
                    }
                    ActionType.REMOVE_ALL -> {
                        internal_removeAllNodes(setOpposite, fireEvents)
                        return
                    }
                    ActionType.RENEW_INDEX -> {
                        // re-index the element stored under the old key with its current key
                        val oldKey = value
                        // Sent by a child whose id changed, with its old key as the value. If that
                        // key is stored here, the entry is moved to the child's current key;
                        // otherwise nothing changes. For example, a node stored under "n1" that
                        // now reports "n2" is removed from "n1" and put under "n2".
                        if (_nodes.size != 0) {
                            if (_nodes.containsKey(oldKey)) {
                                val obj = _nodes.get(oldKey)!!
                                val objNewKey = obj.internalGetKey()
                                // A child whose key now computes to null cannot be stored in the
                                // map, so the call throws and the old entry is left in place.
                                if (objNewKey == null) {
                                    throw Exception("Key newed to null " + obj)
                                } else {
                                    _nodes.remove(oldKey)
                                    _nodes.put(objNewKey, obj)
                                }
                            }
                        }
                        return
                    }
                    else -> {
                        // SET is not handled here; replacing a whole collection goes through the
                        // property setters instead.
                        throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
                    }
                }
            }
            org.dorbevio.util.Constants.ref_repositories -> {
                when (mutationType) {
                    ActionType.ADD -> {
                        internal_addRepositories(value as org.dorbevio.Repository,setOpposite,fireEvents)
                        return
                    }
                    ActionType.ADD_ALL -> {
                        internal_addAllRepositories(value as List<org.dorbevio.Repository>,setOpposite,fireEvents)
                        return
                    }
                    ActionType.REMOVE -> {
                        internal_removeRepositories(value as org.dorbevio.Repository,setOpposite,fireEvents)
                        return
                    }
                    ActionType.REMOVE_ALL -> {
                        internal_removeAllRepositories(setOpposite, fireEvents)
                        return
                    }
                    ActionType.RENEW_INDEX -> {
                        val oldKey = value
                        // Same re-keying as for nodes: the repository stored under the old key is
                        // moved to its current key.
                        if (_repositories.size != 0) {
                            if (_repositories.containsKey(oldKey)) {
                                val obj = _repositories.get(oldKey)!!
                                val objNewKey = obj.internalGetKey()
                                if (objNewKey == null) {
                                    throw Exception("Key newed to null " + obj)
                                } else {
                                    _repositories.remove(oldKey)
                                    _repositories.put(objNewKey, obj)
                                }
                            }
                        }
                        return
                    }
                    else -> {
                        throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
                    }
                }
            }
            org.dorbevio.util.Constants.ref_hubs -> {
                when (mutationType) {
                    ActionType.ADD -> {
                        internal_addHubs(value as org.dorbevio.Channel,setOpposite,fireEvents)
                        return
                    }
                    ActionType.ADD_ALL -> {
                        internal_addAllHubs(value as List<org.dorbevio.Channel>,setOpposite,fireEvents)
                        return
                    }
                    ActionType.REMOVE -> {
                        internal_removeHubs(value as org.dorbevio.Channel,setOpposite,fireEvents)
                        return
                    }
                    ActionType.REMOVE_ALL -> {
                        internal_removeAllHubs(setOpposite, fireEvents)
                        return
                    }
                    ActionType.RENEW_INDEX -> {
                        val oldKey = value
                        // Re-keys a channel whose id changed; an old key not present here is
                        // ignored.
                        if (_hubs.size != 0) {
                            if (_hubs.containsKey(oldKey)) {
                                val obj = _hubs.get(oldKey)!!
                                val objNewKey = obj.internalGetKey()
                                if (objNewKey == null) {
                                    throw Exception("Key newed to null " + obj)
                                } else {
                                    _hubs.remove(oldKey)
                                    _hubs.put(objNewKey, obj)
                                }
                            }
                        }
                        return
                    }
                    else -> {
                        throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
                    }
                }
            }
            org.dorbevio.util.Constants.ref_mBindings -> {
                when (mutationType) {
                    ActionType.ADD -> {
                        internal_addMBindings(value as org.dorbevio.MBinding,setOpposite,fireEvents)
                        return
                    }
                    ActionType.ADD_ALL -> {
                        internal_addAllMBindings(value as List<org.dorbevio.MBinding>,setOpposite,fireEvents)
                        return
                    }
                    ActionType.REMOVE -> {
                        internal_removeMBindings(value as org.dorbevio.MBinding,setOpposite,fireEvents)
                        return
                    }
                    ActionType.REMOVE_ALL -> {
                        internal_removeAllMBindings(setOpposite, fireEvents)
                        return
                    }
                    ActionType.RENEW_INDEX -> {
                        val oldKey = value
                        // Re-keys a binding whose id changed, throwing if its new key is null.
                        if (_mBindings.size != 0) {
                            if (_mBindings.containsKey(oldKey)) {
                                val obj = _mBindings.get(oldKey)!!
                                val objNewKey = obj.internalGetKey()
                                if (objNewKey == null) {
                                    throw Exception("Key newed to null " + obj)
                                } else {
                                    _mBindings.remove(oldKey)
                                    _mBindings.put(objNewKey, obj)
                                }
                            }
                        }
                        return
                    }
                    else -> {
                        throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
                    }
                }
            }
            org.dorbevio.util.Constants.ref_groups -> {
                when (mutationType) {
                    ActionType.ADD -> {
                        internal_addGroups(value as org.dorbevio.Group,setOpposite,fireEvents)
                        return
                    }
                    ActionType.ADD_ALL -> {
                        internal_addAllGroups(value as List<org.dorbevio.Group>,setOpposite,fireEvents)
                        return
                    }
                    ActionType.REMOVE -> {
                        internal_removeGroups(value as org.dorbevio.Group,setOpposite,fireEvents)
                        return
                    }
                    ActionType.REMOVE_ALL -> {
                        internal_removeAllGroups(setOpposite, fireEvents)
                        return
                    }
                    ActionType.RENEW_INDEX -> {
                        val oldKey = value
                        // Re-keys a group whose id changed; the group object itself is kept, only
                        // its map key changes.
                        if (_groups.size != 0) {
                            if (_groups.containsKey(oldKey)) {
                                val obj = _groups.get(oldKey)!!
                                val objNewKey = obj.internalGetKey()
                                if (objNewKey == null) {
                                    throw Exception("Key newed to null " + obj)
                                } else {
                                    _groups.remove(oldKey)
                                    _groups.put(objNewKey, obj)
                                }
                            }
                        }
                        return
                    }
                    else -> {
                        throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
                    }
                }
            }
            org.dorbevio.util.Constants.ref_packages -> {
                when (mutationType) {
                    ActionType.ADD -> {
                        internal_addPackages(value as org.dorbevio.Package,setOpposite,fireEvents)
                        return
                    }
                    ActionType.ADD_ALL -> {
                        internal_addAllPackages(value as List<org.dorbevio.Package>,setOpposite,fireEvents)
                        return
                    }
                    ActionType.REMOVE -> {
                        internal_removePackages(value as org.dorbevio.Package,setOpposite,fireEvents)
                        return
                    }
                    ActionType.REMOVE_ALL -> {
                        internal_removeAllPackages(setOpposite, fireEvents)
                        return
                    }
                    ActionType.RENEW_INDEX -> {
                        val oldKey = value
                        // Re-keys a package whose id changed; the removal happens before the put,
                        // so the old and new keys never both map to it.
                        if (_packages.size != 0) {
                            if (_packages.containsKey(oldKey)) {
                                val obj = _packages.get(oldKey)!!
                                val objNewKey = obj.internalGetKey()
                                if (objNewKey == null) {
                                    throw Exception("Key newed to null " + obj)
                                } else {
                                    _packages.remove(oldKey)
                                    _packages.put(objNewKey, obj)
                                }
                            }
                        }
                        return
                    }
                    else -> {
                        throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
                    }
                }
            }
            else -> throw Exception("Can not reflexively " + mutationType + " for " + refName + " on " + this)
        }
    }

    /**
     * Set through setEContainer when this element is placed inside another one; a root kept at the
     * top stays null.
     */
    override public var internal_eContainer: KMFContainer? = null

    override public var internal_readOnlyElem: Boolean = false

    override public var internal_containmentRefName: String? = null

    override public var internal_recursive_readOnlyElem: Boolean = false

    /**
     * Maps each element that refers to this one to the reference names it uses; delete notifies
     * them with REMOVE, then clears the map.
     */
    override public var internal_inboundReferences: HashMap<KMFContainer, Set<String>> =  HashMap()

    /**
     * True from the start of delete until the element is fully torn down.
     */
    override public var internal_deleteInProgress: Boolean = false

    override public var internal_is_deleted: Boolean = false

    /**
     * Run at the end of delete, so this element can detach itself from whatever contains it.
     */
    override public var internal_unsetCmd: RemoveFromContainerCommand? = null

    public override var is_root: Boolean = false

    /**
     * Both listener lists start as null, meaning no listeners are registered.
     */
    override public var internal_modelElementListeners: List<ModelElementListener>? = null

    override public var internal_modelTreeListeners: List<ModelElementListener>? = null

    /**
     * Cached path and key; both are reset to null when the id changes so that they are recomputed
     * from the new id.
     */
    override public var path_cache: String? = null

    override public var key_cache: String? = null

    /**
     * The key is the generated id. The first call stores it in key_cache and later calls return
     * the cached value, so only a path that also clears key_cache, such as
     * internal_generated_KMF_ID, makes a new id visible here.
     */
    override public fun internalGetKey(): String? {
        if (key_cache != null) {
            return key_cache
        }
        key_cache = generated_KMF_ID
        return key_cache
    }

    /**
     * Direct map lookup by key; null when no node is stored under it.
     */
    override public fun findNodesByID(key: String): org.dorbevio.ContainerNode? {
        return (_nodes . get (key))
    }

    override public fun findRepositoriesByID(key: String): org.dorbevio.Repository? {
        return (_repositories . get (key))
    }

    override public fun findHubsByID(key: String): org.dorbevio.Channel? {
        return (_hubs . get (key))
    }

    override public fun findMBindingsByID(key: String): org.dorbevio.MBinding? {
        return (_mBindings . get (key))
    }

    override public fun findGroupsByID(key: String): org.dorbevio.Group? {
        return (_groups . get (key))
    }

    override public fun findPackagesByID(key: String): org.dorbevio.Package? {
        return (_packages . get (key))
    }

    /**
     * Picks the lookup by reference name; an unknown name returns null instead of throwing.
     */
    override public fun findByID(relationName: String, idP: String): KMFContainer? {
        when (relationName) {
            org.dorbevio.util.Constants.ref_nodes -> return findNodesByID(idP)
            org.dorbevio.util.Constants.ref_repositories -> return findRepositoriesByID(idP)
            org.dorbevio.util.Constants.ref_hubs -> return findHubsByID(idP)
            org.dorbevio.util.Constants.ref_mBindings -> return findMBindingsByID(idP)
            org.dorbevio.util.Constants.ref_groups -> return findGroupsByID(idP)
            org.dorbevio.util.Constants.ref_packages -> return findPackagesByID(idP)
        }
        return null
    }

    /**
     * Calls beginVisitElem, then, when contained references are requested, visits each of the six
     * collections in a fixed order: nodes, repositories, hubs, mBindings, groups, packages. If
     * beginVisitRef returns false, that collection's children are skipped, but endVisitRef is
     * still called for it. Within a collection, children come in the map's key order, and
     * recursive and both reference flags are passed through to internal_visit.
     */
    override public fun visit(visitor: ModelVisitor, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean) {
        visitor.beginVisitElem(this)
        // With containedReference false, only beginVisitElem and endVisitElem run, since this
        // element holds no other references to walk.
        if (containedReference) {
            if (visitor . beginVisitRef (Constants.ref_nodes , org . dorbevio . util . Constants.org_dorbevio_ContainerNode)) {
                for (key in _nodes.keys) {
                    internal_visit(visitor, _nodes.get(key), recursive, containedReference, nonContainedReference, Constants.ref_nodes)
                }
            }
            visitor.endVisitRef(Constants.ref_nodes)
            if (visitor . beginVisitRef (Constants.ref_repositories , org . dorbevio . util . Constants.org_dorbevio_Repository)) {
                for (key in _repositories.keys) {
                    internal_visit(visitor, _repositories.get(key), recursive, containedReference, nonContainedReference, Constants.ref_repositories)
                }
            }
            visitor.endVisitRef(Constants.ref_repositories)
            if (visitor . beginVisitRef (Constants.ref_hubs , org . dorbevio . util . Constants.org_dorbevio_Channel)) {
                for (key in _hubs.keys) {
                    internal_visit(visitor, _hubs.get(key), recursive, containedReference, nonContainedReference, Constants.ref_hubs)
                }
            }
            visitor.endVisitRef(Constants.ref_hubs)
            if (visitor . beginVisitRef (Constants.ref_mBindings , org . dorbevio . util . Constants.org_dorbevio_MBinding)) {
                for (key in _mBindings.keys) {
                    internal_visit(visitor, _mBindings.get(key), recursive, containedReference, nonContainedReference, Constants.ref_mBindings)
                }
            }
            visitor.endVisitRef(Constants.ref_mBindings)
            if (visitor . beginVisitRef (Constants.ref_groups , org . dorbevio . util . Constants.org_dorbevio_Group)) {
                for (key in _groups.keys) {
                    internal_visit(visitor, _groups.get(key), recursive, containedReference, nonContainedReference, Constants.ref_groups)
                }
            }
            visitor.endVisitRef(Constants.ref_groups)
            if (visitor . beginVisitRef (Constants.ref_packages , org . dorbevio . util . Constants.org_dorbevio_Package)) {
                for (key in _packages.keys) {
                    internal_visit(visitor, _packages.get(key), recursive, containedReference, nonContainedReference, Constants.ref_packages)
                }
            }
            visitor.endVisitRef(Constants.ref_packages)
        }
        // Called after every collection is done, so the visitor sees this element close after all
        // of its children.
        visitor.endVisitElem(this)
    }

    /**
     * generated_KMF_ID is the only attribute reported to the visitor.
     */
    override public fun visitAttributes(visitor: ModelAttributeVisitor) {
        visitor.visit(generated_KMF_ID,Constants.att_generated_KMF_ID,this)
    }

    /**
     * Returns the meta-class name constant for this type, used to identify its kind.
     */
    override public fun metaClassName(): String {
        return org.dorbevio.util.Constants.org_dorbevio_ContainerRoot
    }
}

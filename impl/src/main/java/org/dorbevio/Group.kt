package org.dorbevio

/**
 * A group of nodes: an instance that a root holds and nodes belong to.
 */
interface Group : Instance {

    val subNodes: List<ContainerNode>
    fun addSubNodes(subNodesP: ContainerNode): Group
    fun addAllSubNodes(subNodesP: List<ContainerNode>): Group
    fun removeSubNodes(subNodesP: ContainerNode): Group
    fun removeAllSubNodes(): Group
    fun findSubNodesByID(key: String): ContainerNode?
}

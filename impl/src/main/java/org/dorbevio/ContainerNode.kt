/*
 * Declares a node as an Instance with its own lists of network information, components, hosted
 * nodes and groups, plus one nullable host. Each list is a settable property. Every list has the
 * same operations: add one element or many, remove one or all of them, and look one up by a key
 * string. Each mutator returns a ContainerNode, so calls can be chained.
 */
package org.dorbevio

/**
 * A node: it holds network information and components, hosts other nodes, may be hosted by one,
 * and belongs to groups.
 */
interface ContainerNode : Instance {

    /**
     * networkInformation holds NetworkInfo elements, and each of those carries its own name and
     * list of Values.
     */
    var networkInformation: List<NetworkInfo>
    fun addNetworkInformation(networkInformationP: NetworkInfo): ContainerNode
    fun addAllNetworkInformation(networkInformationP: List<NetworkInfo>): ContainerNode
    fun removeNetworkInformation(networkInformationP: NetworkInfo): ContainerNode
    fun removeAllNetworkInformation(): ContainerNode
    fun findNetworkInformationByID(key: String): NetworkInfo?

    var components: List<ComponentInstance>
    fun addComponents(componentsP: ComponentInstance): ContainerNode
    fun addAllComponents(componentsP: List<ComponentInstance>): ContainerNode
    fun removeComponents(componentsP: ComponentInstance): ContainerNode
    fun removeAllComponents(): ContainerNode
    fun findComponentsByID(key: String): ComponentInstance?

    var hosts: List<ContainerNode>
    /**
     * hosts lists nodes of the same type, while host below is one nullable node. A caller that
     * looks up a hosted node gets null from findHostsByID when no key matches, and must handle
     * that case.
     */
    fun addHosts(hostsP: ContainerNode): ContainerNode
    fun addAllHosts(hostsP: List<ContainerNode>): ContainerNode
    fun removeHosts(hostsP: ContainerNode): ContainerNode
    fun removeAllHosts(): ContainerNode
    fun findHostsByID(key: String): ContainerNode?

    var host: ContainerNode?
    fun withHost(ref: ContainerNode): ContainerNode

    var groups: List<Group>
    fun addGroups(groupsP: Group): ContainerNode
    fun addAllGroups(groupsP: List<Group>): ContainerNode
    fun removeGroups(groupsP: Group): ContainerNode
    fun removeAllGroups(): ContainerNode
    fun findGroupsByID(key: String): Group?
}

/*
 * Declares the top of a deployment model, built directly on KMFContainer rather than on Instance,
 * so it has no name, started flag or dictionary. It holds lists of nodes, repositories, groups,
 * packages, bindings and hubs. Each list is a settable property that comes with add, addAll,
 * remove, removeAll and a lookup by key string. Every one of these returns a ContainerRoot, so
 * changes can be chained from one root reference.
 */
package org.dorbevio

import org.dorbevio.modeling.api.KMFContainer

/**
 * The root of a deployment model: its nodes, repositories, groups, packages, bindings and hubs.
 */
interface ContainerRoot : KMFContainer {

    /**
     * generated_KMF_ID is nullable, but withGenerated_KMF_ID takes a non-null String, so only
     * assigning the property itself can clear it.
     */
    var generated_KMF_ID: String?
    fun withGenerated_KMF_ID(p: String): ContainerRoot

    /**
     * A lookup such as findNodesByID has a nullable result, so a key that matches no node comes
     * back as null rather than failing.
     */
    var nodes: List<ContainerNode>
    fun addNodes(nodesP: ContainerNode): ContainerRoot
    fun addAllNodes(nodesP: List<ContainerNode>): ContainerRoot
    fun removeNodes(nodesP: ContainerNode): ContainerRoot
    fun removeAllNodes(): ContainerRoot
    fun findNodesByID(key: String): ContainerNode?

    var repositories: List<Repository>
    fun addRepositories(repositoriesP: Repository): ContainerRoot
    fun addAllRepositories(repositoriesP: List<Repository>): ContainerRoot
    fun removeRepositories(repositoriesP: Repository): ContainerRoot
    fun removeAllRepositories(): ContainerRoot
    fun findRepositoriesByID(key: String): Repository?

    var groups: List<Group>
    fun addGroups(groupsP: Group): ContainerRoot
    fun addAllGroups(groupsP: List<Group>): ContainerRoot
    fun removeGroups(groupsP: Group): ContainerRoot
    fun removeAllGroups(): ContainerRoot
    fun findGroupsByID(key: String): Group?

    var packages: List<Package>
    fun addPackages(packagesP: Package): ContainerRoot
    fun addAllPackages(packagesP: List<Package>): ContainerRoot
    fun removePackages(packagesP: Package): ContainerRoot
    fun removeAllPackages(): ContainerRoot
    fun findPackagesByID(key: String): Package?

    var mBindings: List<MBinding>
    fun addMBindings(mBindingsP: MBinding): ContainerRoot
    fun addAllMBindings(mBindingsP: List<MBinding>): ContainerRoot
    fun removeMBindings(mBindingsP: MBinding): ContainerRoot
    fun removeAllMBindings(): ContainerRoot
    fun findMBindingsByID(key: String): MBinding?

    var hubs: List<Channel>
    /**
     * hubs holds Channels, and since Channel extends Instance, each hub carries its own name,
     * started flag, dictionary, fragment dictionaries and type definition.
     */
    fun addHubs(hubsP: Channel): ContainerRoot
    fun addAllHubs(hubsP: List<Channel>): ContainerRoot
    fun removeHubs(hubsP: Channel): ContainerRoot
    fun removeAllHubs(): ContainerRoot
    fun findHubsByID(key: String): Channel?
}

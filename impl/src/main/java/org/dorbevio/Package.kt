/*
 * Declares a named package that holds type definitions, deploy units and nested packages. Each of
 * these three lists has add, addAll, remove, removeAll and a lookup by one key string. Type
 * definitions can also be found by name and version, and deploy units by hashcode, name and
 * version.
 */
package org.dorbevio

import org.dorbevio.modeling.api.KMFContainer

/**
 * A named package of type definitions, deploy units and sub packages.
 */
interface Package : KMFContainer {

    var name: String?
    fun withName(p: String): Package

    var typeDefinitions: List<TypeDefinition>
    fun addTypeDefinitions(typeDefinitionsP: TypeDefinition): Package
    fun addAllTypeDefinitions(typeDefinitionsP: List<TypeDefinition>): Package
    fun removeTypeDefinitions(typeDefinitionsP: TypeDefinition): Package
    fun removeAllTypeDefinitions(): Package
    /**
     * Both name and version must be given, so two type definitions that share a name but differ in
     * version can each be found.
     */
    fun findTypeDefinitionsByNameVersion(name: String, version: String): TypeDefinition?
    fun findTypeDefinitionsByID(key: String): TypeDefinition?

    var deployUnits: List<DeployUnit>
    fun addDeployUnits(deployUnitsP: DeployUnit): Package
    fun addAllDeployUnits(deployUnitsP: List<DeployUnit>): Package
    fun removeDeployUnits(deployUnitsP: DeployUnit): Package
    fun removeAllDeployUnits(): Package
    fun findDeployUnitsByHashcodeNameVersion(hashcode: String, name: String, version: String): DeployUnit?
    fun findDeployUnitsByID(key: String): DeployUnit?

    var packages: List<Package>
    /**
     * Since packages holds the same type, packages nest inside one another to any depth, and each
     * level has its own lookups.
     */
    fun addPackages(packagesP: Package): Package
    fun addAllPackages(packagesP: List<Package>): Package
    fun removePackages(packagesP: Package): Package
    fun removeAllPackages(): Package
    fun findPackagesByID(key: String): Package?
}

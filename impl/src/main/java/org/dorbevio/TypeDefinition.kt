/*
 * Declares the type that instances are made of; ChannelType, GroupType, NodeType and PortType
 * extend it. It has a nullable name, version and abstract flag. It also holds lists of super
 * types, metadata Values and deploy units, and one nullable DictionaryType. Super types and deploy
 * units can each be found either by their composite key or by one key string.
 */
package org.dorbevio

import org.dorbevio.modeling.api.KMFContainer

/**
 * A type that instances are made of, keyed by name and version: its super types, meta data,
 * deploy units and dictionary type.
 */
interface TypeDefinition : KMFContainer {

    var name: String?
    fun withName(p: String): TypeDefinition

    var version: String?
    fun withVersion(p: String): TypeDefinition

    /**
     * abstract is a nullable Boolean, so it can be unset, true or false. withAbstract can set only
     * the last two.
     */
    var abstract: Boolean?
    fun withAbstract(p: Boolean): TypeDefinition

    /**
     * superTypes holds TypeDefinitions, so one type can build on several others, which can in turn
     * have their own super types. findSuperTypesByNameVersion needs both name and version to pick
     * one.
     */
    var superTypes: List<TypeDefinition>
    fun addSuperTypes(superTypesP: TypeDefinition): TypeDefinition
    fun addAllSuperTypes(superTypesP: List<TypeDefinition>): TypeDefinition
    fun removeSuperTypes(superTypesP: TypeDefinition): TypeDefinition
    fun removeAllSuperTypes(): TypeDefinition
    fun findSuperTypesByNameVersion(name: String, version: String): TypeDefinition?
    fun findSuperTypesByID(key: String): TypeDefinition?

    var metaData: List<Value>
    fun addMetaData(metaDataP: Value): TypeDefinition
    fun addAllMetaData(metaDataP: List<Value>): TypeDefinition
    fun removeMetaData(metaDataP: Value): TypeDefinition
    fun removeAllMetaData(): TypeDefinition
    fun findMetaDataByID(key: String): Value?

    var deployUnits: List<DeployUnit>
    fun addDeployUnits(deployUnitsP: DeployUnit): TypeDefinition
    fun addAllDeployUnits(deployUnitsP: List<DeployUnit>): TypeDefinition
    fun removeDeployUnits(deployUnitsP: DeployUnit): TypeDefinition
    fun removeAllDeployUnits(): TypeDefinition
    fun findDeployUnitsByHashcodeNameVersion(hashcode: String, name: String, version: String): DeployUnit?
    fun findDeployUnitsByID(key: String): DeployUnit?

    var dictionaryType: DictionaryType?
    fun withDictionaryType(ref: DictionaryType): TypeDefinition
}

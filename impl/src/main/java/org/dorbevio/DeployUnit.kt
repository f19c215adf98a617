/*
 * Declares a deployable unit with four nullable string attributes, a list of other DeployUnits it
 * requires, and a list of filter Values. Required libraries can be looked up by hashcode, name and
 * version together, or by one key string.
 */
package org.dorbevio

import org.dorbevio.modeling.api.KMFContainer

/**
 * A deployable unit, keyed by hashcode, name and version: where it is found, the libraries it
 * needs and its filters.
 */
interface DeployUnit : KMFContainer {

    var name: String?
    fun withName(p: String): DeployUnit

    var version: String?
    fun withVersion(p: String): DeployUnit

    var hashcode: String?
    fun withHashcode(p: String): DeployUnit

    var url: String?
    fun withUrl(p: String): DeployUnit

    var requiredLibs: List<DeployUnit>
    fun addRequiredLibs(requiredLibsP: DeployUnit): DeployUnit
    fun addAllRequiredLibs(requiredLibsP: List<DeployUnit>): DeployUnit
    fun removeRequiredLibs(requiredLibsP: DeployUnit): DeployUnit
    fun removeAllRequiredLibs(): DeployUnit
    /**
     * Because requiredLibs holds the same type, a unit's dependencies can chain through further
     * units. This lookup needs all three parts of the key at once.
     */
    fun findRequiredLibsByHashcodeNameVersion(hashcode: String, name: String, version: String): DeployUnit?
    fun findRequiredLibsByID(key: String): DeployUnit?

    var filters: List<Value>
    fun addFilters(filtersP: Value): DeployUnit
    fun addAllFilters(filtersP: List<Value>): DeployUnit
    fun removeFilters(filtersP: Value): DeployUnit
    fun removeAllFilters(): DeployUnit
    fun findFiltersByID(key: String): Value?
}

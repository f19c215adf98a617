/*
 * Declares a named set of network Values for a node. It uses explicit get and set functions
 * instead of properties, so Kotlin callers write getName() and getValues().
 */
package org.dorbevio

import org.dorbevio.modeling.api.KMFContainer

/**
 * A named set of network values of a node.
 */
interface NetworkInfo : KMFContainer {

    fun getName(): String?
    fun setName(iP: String?)
    fun withName(p: String): NetworkInfo

    fun getValues(): List<Value>
    fun setValues(valuesP: List<Value>)
    fun addValues(valuesP: Value): NetworkInfo
    fun addAllValues(valuesP: List<Value>): NetworkInfo
    fun removeValues(valuesP: Value): NetworkInfo
    fun removeAllValues(): NetworkInfo
    fun findValuesByID(key: String): Value?
}

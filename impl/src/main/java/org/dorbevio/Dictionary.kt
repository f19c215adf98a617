/*
 * Declares the values set on an instance. Its ID and value list are reached through explicit get
 * and set functions, so Kotlin callers must write getValues() rather than property syntax.
 */
package org.dorbevio

import org.dorbevio.modeling.api.KMFContainer

/**
 * The values set on an instance, keyed by generated_KMF_ID.
 */
interface Dictionary : KMFContainer {

    fun getGenerated_KMF_ID(): String?
    fun setGenerated_KMF_ID(iP: String?)
    fun withGenerated_KMF_ID(p: String): Dictionary

    fun getValues(): List<Value>
    fun setValues(valuesP: List<Value>)
    fun addValues(valuesP: Value): Dictionary
    fun addAllValues(valuesP: List<Value>): Dictionary
    fun removeValues(valuesP: Value): Dictionary
    fun removeAllValues(): Dictionary
    fun findValuesByID(key: String): Value?
}

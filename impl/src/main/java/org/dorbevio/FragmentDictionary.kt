/*
 * Declares the values that an instance sets for one fragment, which is identified by its nullable
 * name.
 */
package org.dorbevio

import org.dorbevio.modeling.api.KMFContainer

/**
 * The values set on an instance for one named fragment.
 */
interface FragmentDictionary : KMFContainer {

    var generated_KMF_ID: String?
    fun withGenerated_KMF_ID(p: String): FragmentDictionary

    var name: String?
    fun withName(p: String): FragmentDictionary

    /**
     * Unlike name and generated_KMF_ID above, the values are reached only through getValues and
     * setValues calls, not through a Kotlin property.
     */
    fun getValues(): List<Value>
    fun setValues(valuesP: List<Value>)
    fun addValues(valuesP: Value): FragmentDictionary
    fun addAllValues(valuesP: List<Value>): FragmentDictionary
    fun removeValues(valuesP: Value): FragmentDictionary
    fun removeAllValues(): FragmentDictionary
    fun findValuesByID(key: String): Value?
}

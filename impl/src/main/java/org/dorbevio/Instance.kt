/*
 * Declares what every node, component, group and channel shares. Each has a nullable name and
 * started flag, metadata Values, one Dictionary, a list of FragmentDictionaries and a link to the
 * TypeDefinition it is made of. The with-methods return Instance rather than the subtype.
 */
package org.dorbevio

import org.dorbevio.modeling.api.KMFContainer

/**
 * A named, startable instance of a type definition, with its dictionary, fragment dictionaries
 * and meta data.
 */
interface Instance : KMFContainer {

    var name: String?
    fun withName(p: String): Instance

    /**
     * started is a nullable Boolean, so it can be unset, true or false. withStarted can only set
     * it to true or false.
     */
    var started: Boolean?
    fun withStarted(p: Boolean): Instance

    var metaData: List<Value>
    fun addMetaData(metaDataP: Value): Instance
    fun addAllMetaData(metaDataP: List<Value>): Instance
    fun removeMetaData(metaDataP: Value): Instance
    fun removeAllMetaData(): Instance
    fun findMetaDataByID(key: String): Value?

    var dictionary: Dictionary?
    fun withDictionary(ref: Dictionary): Instance

    /**
     * withTypeDefinition takes a non-null reference, so only assigning the property can unlink the
     * instance from its type.
     */
    var typeDefinition: TypeDefinition?
    fun withTypeDefinition(ref: TypeDefinition): Instance

    var fragmentDictionary: List<FragmentDictionary>
    fun addFragmentDictionary(fragmentDictionaryP: FragmentDictionary): Instance
    fun addAllFragmentDictionary(fragmentDictionaryP: List<FragmentDictionary>): Instance
    fun removeFragmentDictionary(fragmentDictionaryP: FragmentDictionary): Instance
    fun removeAllFragmentDictionary(): Instance
    fun findFragmentDictionaryByID(key: String): FragmentDictionary?
}

package org.dorbevio

import org.dorbevio.modeling.api.KMFContainer

/**
 * The dictionary type of a type definition, keyed by generated_KMF_ID.
 */
interface DictionaryType : KMFContainer {

    var generated_KMF_ID: String?
    fun withGenerated_KMF_ID(p: String): DictionaryType
}

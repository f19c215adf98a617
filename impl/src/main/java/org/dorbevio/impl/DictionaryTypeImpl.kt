package org.dorbevio.impl

import org.dorbevio.DictionaryType
import org.dorbevio.util.Constants

/**
 * The dictionary type of a type definition, keyed by its generated_KMF_ID.
 */
class DictionaryTypeImpl : GeneratedIdElementImpl(Constants.org_dorbevio_DictionaryType), DictionaryType {

    override fun withGenerated_KMF_ID(p: String): DictionaryType {
        generated_KMF_ID = p
        return this
    }
}

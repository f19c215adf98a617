package org.dorbevio

import org.dorbevio.modeling.api.KMFContainer

/**
 * A binding of the model, keyed by generated_KMF_ID.
 */
interface MBinding : KMFContainer {

    var generated_KMF_ID: String?
    fun withGenerated_KMF_ID(p: String): MBinding
}

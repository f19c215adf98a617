package org.dorbevio

import org.dorbevio.modeling.api.KMFContainer

/**
 * A repository of the model, keyed by generated_KMF_ID.
 */
interface Repository : KMFContainer {

    var generated_KMF_ID: String?
    fun withGenerated_KMF_ID(p: String): Repository
}

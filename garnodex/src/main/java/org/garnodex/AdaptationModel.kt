package org.garnodex

import org.dorbevio.modeling.api.KMFContainer

/**
 * An adaptation model, keyed by its generated ID.
 */
interface AdaptationModel : KMFContainer {

    var generated_KMF_ID: String?
    fun withGenerated_KMF_ID(p: String): AdaptationModel
}

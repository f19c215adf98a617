package org.garnodex.impl

import org.dorbevio.impl.GeneratedIdElementImpl
import org.dorbevio.util.Constants
import org.garnodex.AdaptationModel

/**
 * An adaptation model, keyed by its generated ID.
 */
class AdaptationModelImpl : GeneratedIdElementImpl(Constants.org_garnodex_AdaptationModel), AdaptationModel {

    override fun withGenerated_KMF_ID(p: String): AdaptationModel {
        generated_KMF_ID = p
        return this
    }
}

package org.dorbevio.impl

import org.dorbevio.MBinding
import org.dorbevio.util.Constants

/**
 * A binding of the model, keyed by its generated_KMF_ID.
 */
class MBindingImpl : GeneratedIdElementImpl(Constants.org_dorbevio_MBinding), MBinding {

    override fun withGenerated_KMF_ID(p: String): MBinding {
        generated_KMF_ID = p
        return this
    }
}

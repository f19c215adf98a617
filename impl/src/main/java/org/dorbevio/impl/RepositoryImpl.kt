package org.dorbevio.impl

import org.dorbevio.Repository
import org.dorbevio.util.Constants

/**
 * A repository of the model, keyed by its generated_KMF_ID.
 */
class RepositoryImpl : GeneratedIdElementImpl(Constants.org_dorbevio_Repository), Repository {

    override fun withGenerated_KMF_ID(p: String): Repository {
        generated_KMF_ID = p
        return this
    }
}

package org.dorbevio.container

import org.dorbevio.modeling.api.KMFContainer
import org.dorbevio.modeling.api.util.ModelVisitor

/** Drops the cached path and key of each element that it reaches. */
object cleanCacheVisitor : ModelVisitor() {
    override fun visit(elem: KMFContainer, refNameInParent: String, parent: KMFContainer) {
        val elemImpl = elem as KMFContainerImpl
        elemImpl.path_cache = null
        elemImpl.key_cache = null
    }
}

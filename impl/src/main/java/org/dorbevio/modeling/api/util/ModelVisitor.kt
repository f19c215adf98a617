package org.dorbevio.modeling.api.util

import org.dorbevio.modeling.api.KMFContainer

/**
 * Receives each element that a visit reaches, with the reference it was reached by and the
 * element holding it. alreadyVisited keeps a deep visit of non-contained references from going
 * round a cycle.
 */
abstract class ModelVisitor {

    var alreadyVisited: MutableSet<KMFContainer>? = null

    open fun beginVisitElem(elem: KMFContainer) {}

    open fun endVisitElem(elem: KMFContainer) {}

    /** Returns false to skip the elements of this reference. */
    open fun beginVisitRef(refName: String, refType: String): Boolean = true

    open fun endVisitRef(refName: String) {}

    abstract fun visit(elem: KMFContainer, refNameInParent: String, parent: KMFContainer)
}

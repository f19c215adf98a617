package org.dorbevio.modeling.api.util

import org.dorbevio.modeling.api.KMFContainer

/**
 * Receives each attribute of an element: its value, its name and the element.
 */
interface ModelAttributeVisitor {
    fun visit(value: Any?, name: String, parent: KMFContainer)
}

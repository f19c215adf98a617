/*
 * Tells an event whether the changed feature is an attribute, a plain reference or a containment.
 */
package org.dorbevio.modeling.api.util

enum class ElementAttributeType {
    ATTRIBUTE, REFERENCE, CONTAINMENT
}

/*
 * Pairs a nullable name with a nullable string value; the with-methods set either one.
 */
package org.dorbevio

import org.dorbevio.modeling.api.KMFContainer

/**
 * A named value.
 */
interface Value : KMFContainer {

    var name: String?
    fun withName(p: String): Value

    var value: String?
    fun withValue(p: String): Value
}

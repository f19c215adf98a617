package org.garnodex

import org.dorbevio.modeling.api.KMFContainer

/**
 * One change to apply: its type, the node it targets and the model element it refers to.
 */
interface AdaptationPrimitive : KMFContainer {

    var primitiveType: String?
    fun withPrimitiveType(p: String): AdaptationPrimitive

    var targetNodeName: String?
    fun withTargetNodeName(p: String): AdaptationPrimitive

    var ref: Any?
    fun withRef(p: Any): AdaptationPrimitive

    var generated_KMF_ID: String?
    fun withGenerated_KMF_ID(p: String): AdaptationPrimitive
}

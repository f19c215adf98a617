/*
 * Declares a model element holding a list of adaptation primitives and an optional nextStep link,
 * so steps can form a chain. The mutators return a Step, which allows calls to be chained.
 */
package org.garnodex

import org.dorbevio.modeling.api.KMFContainer

interface Step : KMFContainer{

    /**
     * Generated ID
     */
    var generated_KMF_ID : String?

    fun withGenerated_KMF_ID (p: String) : Step

    /**
     * Adaptation primitives
     */
    var adaptations : List<AdaptationPrimitive>
    fun addAdaptations (adaptations: AdaptationPrimitive): Step
    fun addAllAdaptations (adaptations: List<AdaptationPrimitive>) : Step
    fun removeAdaptations (adaptations: AdaptationPrimitive) : Step
    fun removeAllAdaptations() : Step
    /**
     * The nullable result lets callers handle a key with no matching primitive.
     */
    fun findAdaptationsByID(key: String): AdaptationPrimitive?


    /**
     * Next step
     */
    var nextStep: Step?
    fun withNextStep(ref: Step): Step
}

package org.garnodex

import org.dorbevio.modeling.api.KMFContainer

/**
 * Creates the elements of the adaptation model, by type or by meta class name.
 */
interface GarnoDexFactory {

    fun getVersion(): String
    fun createAdaptationPrimitive(): AdaptationPrimitive
    fun createAdaptationModel(): AdaptationModel
    fun createStep(): Step
    fun createParallelStep(): ParallelStep
    fun createSequentialStep(): SequentialStep
    fun setRoot(elem: KMFContainer)
    fun create(metaClassName: String): KMFContainer?
}

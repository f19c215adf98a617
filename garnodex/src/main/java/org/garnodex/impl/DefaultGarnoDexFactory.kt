/*
 * Builds garnodex model elements, either through one creation method per type or by mapping a
 * meta-class name onto those same methods in create, and flags a given element as the model root.
 * Each creation method returns a new instance of the matching implementation class on every call,
 * so nothing is shared between results.
 */
package org.garnodex.impl

import org.dorbevio.container.KMFContainerImpl
import org.dorbevio.modeling.api.KMFContainer
import org.dorbevio.util.Constants
import org.garnodex.AdaptationModel
import org.garnodex.AdaptationPrimitive
import org.garnodex.GarnoDexFactory
import org.garnodex.ParallelStep
import org.garnodex.SequentialStep
import org.garnodex.Step

class DefaultGarnoDexFactory : GarnoDexFactory{

    override fun getVersion() : String {
        return "3.7.1"
    }

    override fun createAdaptationPrimitive() : AdaptationPrimitive {
        return AdaptationPrimitiveImpl()
    }

    override fun createAdaptationModel() : AdaptationModel {
        return AdaptationModelImpl()
    }

    override fun createStep() : Step {
        return StepImpl()
    }

    override fun createParallelStep() : ParallelStep {
        return ParallelStepImpl()
    }

    override fun createSequentialStep() : SequentialStep {
        return SequentialStepImpl()
    }

    // Marks the element as the model root, located at path "/"
    override fun setRoot(elem: KMFContainer){
        // The cast throws ClassCastException for any KMFContainer that is not a KMFContainerImpl,
        // before either field is set.
        val castedElm = elem as KMFContainerImpl
        castedElm.is_root = true
        castedElm.path_cache = "/"
    }

    override fun create(metaClassName: String) : KMFContainer? {
        // Each type matches either its org_garnodex_ constant or its CN_ constant, and
        // both build the same type.
        when (metaClassName) {
            Constants.org_garnodex_AdaptationPrimitive -> return createAdaptationPrimitive()
            Constants.CN_AdaptationPrimitive -> return createAdaptationPrimitive()
            Constants.org_garnodex_AdaptationModel -> return createAdaptationModel()
            Constants.CN_AdaptationModel -> return createAdaptationModel()
            Constants.org_garnodex_Step -> return createStep()
            Constants.CN_Step -> return createStep()
            Constants.org_garnodex_ParallelStep -> return createParallelStep()
            Constants.CN_ParallelStep -> return createParallelStep()
            Constants.org_garnodex_SequentialStep -> return createSequentialStep()
            Constants.CN_SequentialStep -> return createSequentialStep()
        }
        // Names match by exact string equality, so any other name, such as one in a different
        // letter case, falls through to null, and callers must check the result.
        return null
    }
}

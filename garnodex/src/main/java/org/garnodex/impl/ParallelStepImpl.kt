package org.garnodex.impl

import org.dorbevio.util.Constants
import org.garnodex.ParallelStep

/**
 * A step whose primitives may run at the same time, with the features of StepImpl.
 */
class ParallelStepImpl : StepImpl(), ParallelStep {

    override fun metaClassName(): String {
        return Constants.org_garnodex_ParallelStep
    }
}

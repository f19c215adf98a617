package org.garnodex.impl

import org.dorbevio.util.Constants
import org.garnodex.SequentialStep

/**
 * A step whose primitives run one after another, with the features of StepImpl. It is no
 * ParallelStep.
 */
class SequentialStepImpl : StepImpl(), SequentialStep {

    override fun metaClassName(): String {
        return Constants.org_garnodex_SequentialStep
    }
}

package org.garnodex

/**
 * A step whose primitives may run at the same time.
 */
interface ParallelStep : Step

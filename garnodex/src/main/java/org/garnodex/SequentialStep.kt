package org.garnodex

/**
 * A step whose primitives run one after another.
 */
interface SequentialStep : Step

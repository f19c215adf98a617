package org.dorbevio

/**
 * A component: an instance that a node holds.
 */
interface ComponentInstance : Instance

package org.dorbevio

/**
 * A group of nodes: an instance that a root holds and nodes belong to.
 */
interface Group : Instance

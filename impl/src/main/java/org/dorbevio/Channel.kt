package org.dorbevio

/**
 * A channel: an instance that a root holds among its hubs.
 */
interface Channel : Instance

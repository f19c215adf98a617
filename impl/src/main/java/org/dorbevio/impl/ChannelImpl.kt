package org.dorbevio.impl

import org.dorbevio.Channel
import org.dorbevio.util.Constants

/**
 * A channel: an instance that a root holds among its hubs.
 */
class ChannelImpl : InstanceImpl(), Channel {

    override fun metaClassName(): String {
        return Constants.org_dorbevio_Channel
    }
}

package org.dorbevio.impl

import org.dorbevio.ComponentInstance
import org.dorbevio.util.Constants

/**
 * A component: an instance that a node holds.
 */
class ComponentInstanceImpl : InstanceImpl(), ComponentInstance {

    override fun metaClassName(): String {
        return Constants.org_dorbevio_ComponentInstance
    }
}

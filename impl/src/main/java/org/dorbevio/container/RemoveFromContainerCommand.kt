package org.dorbevio.container

import org.dorbevio.modeling.api.KMFContainer
import org.dorbevio.modeling.api.util.ActionType

/**
 * Takes an element out of the reference of its container that holds it, as its container
 * recorded when it added the element.
 */
class RemoveFromContainerCommand(val container: KMFContainer, val mutatorType: ActionType, val refName: String, val element: Any?) {
    fun run() {
        container.reflexiveMutator(mutatorType, refName, element, false, true)
    }
}

package org.dorbevio.modeling.api.events

import org.dorbevio.modeling.api.KMFContainer
import org.dorbevio.modeling.api.util.ActionType
import org.dorbevio.modeling.api.util.ElementAttributeType

/**
 * One change of one element: what was done, to which attribute or reference, the new and the
 * previous value, the element and its path when the change was made.
 */
class ModelEvent(val sourcePath: String?, val type: ActionType, val elementAttributeType: ElementAttributeType, val elementAttributeName: String, val value: Any?, val previous_value: Any?, val source: KMFContainer?) {

    constructor(type: ActionType, elementAttributeType: ElementAttributeType, elementAttributeName: String, value: Any?, previous_value: Any?, source: KMFContainer?, sourcePath: String?) : this(sourcePath, type, elementAttributeType, elementAttributeName, value, previous_value, source)

    override fun toString(): String {
        return "ModelEvent[src:$sourcePath, type:$type, elementAttributeType:$elementAttributeType, elementAttributeName:$elementAttributeName, value:$value, previousValue:$previous_value]"
    }
}

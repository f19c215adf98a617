package org.dorbevio.modeling.api.trace

import org.dorbevio.modeling.api.util.ActionType

/**
 * One step that rebuilds or changes an element: the action, the path of the element it applies
 * to, the attribute or reference, and the target element's path or the attribute's new value.
 */
class ModelTrace(val action: ActionType, val srcPath: String, val refName: String, val objPath: String?, val content: String?, val typeName: String?) {

    override fun toString(): String {
        val target = if (objPath != null) "objPath:$objPath" else "content:$content"
        return "$action $srcPath.$refName $target" + (if (typeName != null) " type:$typeName" else "")
    }
}

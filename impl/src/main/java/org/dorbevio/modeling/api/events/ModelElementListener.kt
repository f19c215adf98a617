package org.dorbevio.modeling.api.events

/**
 * Receives the events that a model element, or a tree of them, fires on each change.
 */
interface ModelElementListener {
    fun elementChanged(evt: ModelEvent)
}

/*
 * Kinds of change carried by mutators, events and traces; RENEW_INDEX re-keys a renamed element.
 */
package org.dorbevio.modeling.api.util

enum class ActionType {
    SET, ADD, ADD_ALL, REMOVE, REMOVE_ALL, RENEW_INDEX
}

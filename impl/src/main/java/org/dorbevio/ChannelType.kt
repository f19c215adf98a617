package org.dorbevio

/**
 * The type of a channel, with the bounds on its bindings and fragments.
 */
interface ChannelType : TypeDefinition {

    fun getLowerBindings(): Int?
    fun setLowerBindings(iP: Int?)
    fun withLowerBindings(p: Int): ChannelType

    fun getUpperBindings(): Int?
    fun setUpperBindings(iP: Int?)
    fun withUpperBindings(p: Int): ChannelType

    fun getLowerFragments(): Int?
    fun setLowerFragments(iP: Int?)
    fun withLowerFragments(p: Int): ChannelType

    fun getUpperFragments(): Int?
    fun setUpperFragments(iP: Int?)
    fun withUpperFragments(p: Int): ChannelType
}

package org.dorbevio

/**
 * The type of a port, synchronous or not.
 */
interface PortType : TypeDefinition {

    fun getSynchrone(): Boolean?
    fun setSynchrone(iP: Boolean?)
    fun withSynchrone(p: Boolean): PortType
}

package org.dorbevio

/**
 * The type of a group.
 */
interface GroupType : TypeDefinition

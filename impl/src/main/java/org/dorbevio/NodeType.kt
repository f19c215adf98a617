package org.dorbevio

/**
 * The type of a node.
 */
interface NodeType : TypeDefinition

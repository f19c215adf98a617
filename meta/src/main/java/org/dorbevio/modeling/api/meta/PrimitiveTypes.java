package org.dorbevio.modeling.api.meta;

/**
 * The value types of meta attributes.
 */
public enum PrimitiveTypes {
    STRING,
    INT
}

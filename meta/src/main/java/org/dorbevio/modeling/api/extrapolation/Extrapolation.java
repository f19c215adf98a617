package org.dorbevio.modeling.api.extrapolation;

/**
 * How an attribute's value is carried between the points where it was set.
 */
public interface Extrapolation {
}

package org.dorbevio.modeling.api.abs;

import org.dorbevio.modeling.api.meta.Meta;

/**
 * Hands out a meta class only when called, so meta classes can point at each other.
 */
public interface LazyResolver {

    Meta meta();
}

package org.dorbevio.modeling.api.meta;

/**
 * An element of a meta description: a meta class or one of its features.
 */
public interface Meta {

    String name();

    int index();
}

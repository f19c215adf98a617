/*
 * An immutable description of one reference between meta classes. Target and origin are held as
 * resolvers and resolved again on every call, so two meta classes can refer to each other, or a
 * class to itself, even though neither has to exist when the reference is built.
 */
package org.dorbevio.modeling.api.abs;

import org.dorbevio.modeling.api.meta.Meta;
import org.dorbevio.modeling.api.meta.MetaReference;

public class AbstractMetaReference implements MetaReference {

    private final String name;
    private final int index;
    private final boolean contained;
    private final boolean single;
    private final LazyResolver target;
    private final String opposite;
    private final LazyResolver origin;

    public AbstractMetaReference(String name, int index, boolean contained, boolean single, LazyResolver target, String opposite, LazyResolver origin) {
        this.name = name;
        this.index = index;
        this.contained = contained;
        this.single = single;
        this.target = target;
        this.opposite = opposite;
        this.origin = origin;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public int index() {
        return index;
    }

    @Override
    public boolean contained() {
        return contained;
    }

    @Override
    public boolean single() {
        return single;
    }

    @Override
    public Meta target() {
        // Returns whatever the resolver yields at the time of the call, and nothing is cached
        // here.
        return target.meta();
    }

    @Override
    public String opposite() {
        return opposite;
    }

    @Override
    public Meta origin() {
        return origin.meta();
    }
}

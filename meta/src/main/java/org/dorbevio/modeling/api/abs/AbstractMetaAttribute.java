/*
 * An immutable description of one attribute of a meta class. It holds the name, position index,
 * precision, key flag, primitive type and extrapolation given to the constructor, and the
 * MetaAttribute getters return each of them unchanged.
 */
package org.dorbevio.modeling.api.abs;

import org.dorbevio.modeling.api.extrapolation.Extrapolation;
import org.dorbevio.modeling.api.meta.MetaAttribute;
import org.dorbevio.modeling.api.meta.PrimitiveTypes;

public class AbstractMetaAttribute implements MetaAttribute {

    private final String name;
    private final int index;
    private final int precision;
    private final boolean key;
    private final PrimitiveTypes type;
    private final Extrapolation extrapolation;

    /**
     * No argument is checked, so a null type or extrapolation is stored and later returned as
     * null.
     */
    public AbstractMetaAttribute(String name, int index, int precision, boolean key, PrimitiveTypes type, Extrapolation extrapolation) {
        this.name = name;
        this.index = index;
        this.precision = precision;
        this.key = key;
        this.type = type;
        this.extrapolation = extrapolation;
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
    public int precision() {
        return precision;
    }

    @Override
    public boolean key() {
        return key;
    }

    @Override
    public PrimitiveTypes type() {
        return type;
    }

    @Override
    public Extrapolation extrapolation() {
        return extrapolation;
    }
}

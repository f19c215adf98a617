/*
 * Adds the attribute's precision, key flag, value type and extrapolation to a meta element's name
 * and index.
 */
package org.dorbevio.modeling.api.meta;

import org.dorbevio.modeling.api.extrapolation.Extrapolation;

public interface MetaAttribute extends Meta {

    int precision();

    boolean key();

    PrimitiveTypes type();

    Extrapolation extrapolation();
}

package org.dorbevio.modeling.api.meta;

public interface MetaReference extends Meta {

    boolean contained();

    boolean single();

    /** The meta class that the reference points at. */
    Meta target();

    /** The name of the opposite reference, or null when there is none. */
    String opposite();

    /** The meta class that holds the reference. */
    Meta origin();
}

package org.dorbevio.modeling.api.meta;

public interface MetaOperation extends Meta {
}

/*
 * A base for meta classes that holds the name and index from the constructor. The ordered feature
 * list is supplied afterwards through init, and lookup by name works on that list.
 */
package org.dorbevio.modeling.api.abs;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.dorbevio.modeling.api.meta.Meta;

public abstract class AbstractMetaClass implements Meta {

    private final String name;
    private final int index;
    /**
     * Until init runs, the class has no features and metaByName returns null.
     */
    private List<Meta> metaElements = Collections.emptyList();

    protected AbstractMetaClass(String name, int index) {
        this.name = name;
        this.index = index;
    }

    /** Sets the features of this class, in their order. */
    protected void init(Meta[] metaElements) {
        // Cloning the array means later writes to the caller's array do not reach this list, and
        // the list itself cannot be changed.
        this.metaElements = Collections.unmodifiableList(Arrays.asList(metaElements.clone()));
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public int index() {
        return index;
    }

    public List<Meta> metaElements() {
        return metaElements;
    }

    /** The feature with this name, or null when there is none. */
    public Meta metaByName(String name) {
        // The scan is linear, and the first feature with a matching name wins. A null name matches
        // nothing.
        for (Meta meta : metaElements) {
            if (meta.name().equals(name)) {
                return meta;
            }
        }
        return null;
    }
}

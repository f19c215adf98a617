package org.dorbevio.modeling.api.extrapolation;

/**
 * A value holds as set until it is set again.
 */
public class DiscreteExtrapolation implements Extrapolation {

    private static final DiscreteExtrapolation INSTANCE = new DiscreteExtrapolation();

    public static DiscreteExtrapolation instance() {
        return INSTANCE;
    }

    private DiscreteExtrapolation() {
    }
}

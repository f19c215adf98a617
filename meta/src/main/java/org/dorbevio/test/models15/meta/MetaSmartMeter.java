/*
 * Describes the SmartMeter metaclass, which holds only name and consumption attributes and no
 * references; MetaConcentrator's meters reference resolves to it.
 */
package org.dorbevio.test.models15.meta;

import org.dorbevio.modeling.api.abs.AbstractMetaAttribute;
import org.dorbevio.modeling.api.abs.AbstractMetaClass;
import org.dorbevio.modeling.api.extrapolation.DiscreteExtrapolation;
import org.dorbevio.modeling.api.meta.Meta;
import org.dorbevio.modeling.api.meta.MetaAttribute;
import org.dorbevio.modeling.api.meta.PrimitiveTypes;

public class MetaSmartMeter extends AbstractMetaClass {

    private static MetaSmartMeter INSTANCE = null;

    /**
     * Creates the instance on first use; the static attributes are already set by then, because
     * class initialisation finishes before this static method runs.
     */
    public static MetaSmartMeter getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MetaSmartMeter();
        }
        return INSTANCE;
    }

    public static final MetaAttribute ATT_NAME = new AbstractMetaAttribute("name", 4, 0, false, PrimitiveTypes.STRING, DiscreteExtrapolation.instance());
    public static final MetaAttribute ATT_CONSUMPTION = new AbstractMetaAttribute("consumption", 5, 0, false, PrimitiveTypes.INT, DiscreteExtrapolation.instance());

    private MetaSmartMeter(){
        super("org.dorbevio.test.models15.SmartMeter",2);
        // Both attributes are passed to init in this order.
        Meta[] temp_all = {ATT_NAME,ATT_CONSUMPTION,};
        init(temp_all);
    }
}

/*
 * Describes the Concentrator metaclass: a single lazily created instance that holds name and
 * consumption attributes plus concentrators and meters references. The references name their
 * target and owning metaclasses through LazyResolver callbacks, so MetaConcentrator,
 * MetaSmartMeter and this class can refer to each other while their static fields are still being
 * set up. The private constructor hands all four members to init, so callers can reach the
 * instance only through getInstance.
 */
package org.dorbevio.test.models15.meta;

import org.dorbevio.modeling.api.abs.AbstractMetaAttribute;
import org.dorbevio.modeling.api.abs.AbstractMetaClass;
import org.dorbevio.modeling.api.abs.AbstractMetaReference;
import org.dorbevio.modeling.api.abs.LazyResolver;
import org.dorbevio.modeling.api.extrapolation.DiscreteExtrapolation;
import org.dorbevio.modeling.api.meta.Meta;
import org.dorbevio.modeling.api.meta.MetaAttribute;
import org.dorbevio.modeling.api.meta.MetaReference;
import org.dorbevio.modeling.api.meta.PrimitiveTypes;

public class MetaConcentrator extends AbstractMetaClass {

    private static MetaConcentrator INSTANCE = null;

    /**
     * Builds the instance on the first call and returns that same cached object on every later
     * call.
     */
    public static MetaConcentrator getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MetaConcentrator();
        }
        return INSTANCE;
    }

    public static final MetaAttribute ATT_NAME = new AbstractMetaAttribute("name", 4, 0, false, PrimitiveTypes.STRING, DiscreteExtrapolation.instance());
    public static final MetaAttribute ATT_CONSUMPTION = new AbstractMetaAttribute("consumption", 5, 0, false, PrimitiveTypes.INT, DiscreteExtrapolation.instance());
    /**
     * Both the target and the owner are MetaConcentrator, so concentrators can nest; getInstance
     * runs only when meta() is called.
     */
    public static final MetaReference REF_CONCENTRATORS = new AbstractMetaReference("concentrators", 6, true, false, new LazyResolver() {
        @Override
        public Meta meta(){
            return MetaConcentrator.getInstance();
        }
    }, null, new LazyResolver() {
        @Override
        public Meta meta(){
            return MetaConcentrator.getInstance();
        }
    });
    public static final MetaReference REF_METERS = new AbstractMetaReference("meters", 7, true, false, new LazyResolver() {
        @Override
        public Meta meta(){
            return MetaSmartMeter.getInstance();
        }
    }, null, new LazyResolver() {
        @Override
        public Meta meta(){
            return MetaConcentrator.getInstance();
        }
    });

    private MetaConcentrator(){
        super("org.dorbevio.test.models15.Concentrator",1);
        Meta[] temp_all = {ATT_NAME,ATT_CONSUMPTION,REF_CONCENTRATORS,REF_METERS,};
        init(temp_all);
    }
}

/*
 * Describes the SmartGrid metaclass, whose only member is a concentrators reference to
 * MetaConcentrator, exposed as one lazily created instance through getInstance.
 */
package org.dorbevio.test.models15.meta;

import org.dorbevio.modeling.api.abs.AbstractMetaClass;
import org.dorbevio.modeling.api.abs.AbstractMetaReference;
import org.dorbevio.modeling.api.abs.LazyResolver;
import org.dorbevio.modeling.api.meta.Meta;
import org.dorbevio.modeling.api.meta.MetaReference;

public class MetaSmartGrid extends AbstractMetaClass {

    private static MetaSmartGrid INSTANCE = null;

    public static MetaSmartGrid getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MetaSmartGrid();
        }
        return INSTANCE;
    }

    /**
     * Both resolvers wait to call getInstance until meta() is called, so MetaConcentrator is not
     * built while this field is being initialised.
     */
    public static final MetaReference REF_CONCENTRATORS = new AbstractMetaReference("concentrators", 4, true, false, new LazyResolver() {
        @Override
        public Meta meta(){
            return MetaConcentrator.getInstance();
        }
    }, null, new LazyResolver() {
        @Override
        public Meta meta(){
            return MetaSmartGrid.getInstance();
        }
    });

    private MetaSmartGrid(){
        super("org.dorbevio.test.models15.SmartGrid",0);
        // The array lists every member, in order, for init.
        Meta[] temp_all = {REF_CONCENTRATORS,};
        init(temp_all);
    }
}

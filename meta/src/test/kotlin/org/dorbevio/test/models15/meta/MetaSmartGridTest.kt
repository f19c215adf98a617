/*
 * Checks the meta description of the smart grid model. It covers class names and indices, the
 * order and indices of each class's features, attribute details, reference targets and origins
 * including a class that refers to itself, and lookup of a name that does not exist.
 */
package org.dorbevio.test.models15.meta

import org.dorbevio.modeling.api.extrapolation.DiscreteExtrapolation
import org.dorbevio.modeling.api.meta.MetaAttribute
import org.dorbevio.modeling.api.meta.MetaReference
import org.dorbevio.modeling.api.meta.PrimitiveTypes
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class MetaSmartGridTest {

    @Test
    fun describesTheSmartGridModel() {
        val grid = MetaSmartGrid.getInstance()
        val concentrator = MetaConcentrator.getInstance()
        val meter = MetaSmartMeter.getInstance()
        // The three meta classes carry indices 0, 1 and 2.
        assertEquals(listOf("org.dorbevio.test.models15.SmartGrid:0", "org.dorbevio.test.models15.Concentrator:1", "org.dorbevio.test.models15.SmartMeter:2"),
            listOf(grid, concentrator, meter).map { "${it.name()}:${it.index()}" })

        assertEquals(listOf("concentrators:4"), grid.metaElements().map { "${it.name()}:${it.index()}" })
        // In this model, Concentrator's features are numbered 4 to 7, with its two attributes
        // first and its two references after them. The only feature of SmartGrid also has index 4.
        assertEquals(listOf("name:4:STRING", "consumption:5:INT", "concentrators:6", "meters:7"),
            concentrator.metaElements().map { if (it is MetaAttribute) "${it.name()}:${it.index()}:${it.type()}" else "${it.name()}:${it.index()}" })
        assertEquals(listOf("name", "consumption"), meter.metaElements().map { it.name() })

        val name = meter.metaByName("name") as MetaAttribute
        assertEquals(PrimitiveTypes.STRING, name.type())
        assertEquals(false, name.key())
        assertEquals(0, name.precision())
        // The extrapolation is compared by identity with the shared discrete instance.
        assertSame(DiscreteExtrapolation.instance(), name.extrapolation())

        val toConcentrators = grid.metaByName("concentrators") as MetaReference
        assertSame(concentrator, toConcentrators.target())
        assertSame(grid, toConcentrators.origin())
        // Concentrator's concentrators reference points back at Concentrator, so its target and
        // origin resolve to the same object.
        val self = concentrator.metaByName("concentrators") as MetaReference
        assertSame(concentrator, self.target())
        assertSame(concentrator, self.origin())
        val meters = concentrator.metaByName("meters") as MetaReference
        assertSame(meter, meters.target())
        // The meters reference holds many contained meters and has no opposite.
        assertTrue(meters.contained() && !meters.single())
        assertNull(meters.opposite())

        // Asking for a name that is not a feature gives null, not an exception.
        assertNull(concentrator.metaByName("voltage"))
    }
}

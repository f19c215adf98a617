/*
 * Checks that the factory builds each of the five garnodex types from both its full and its short
 * meta class name, that each element reports the full name, and that an unknown name gives null.
 * It also checks a model's path before and after setRoot, and the reported version.
 */
package org.garnodex

import org.garnodex.impl.DefaultGarnoDexFactory
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DefaultGarnoDexFactoryTest {

    @Test
    fun `creates each type by full and by short name, sets the root and gives its version`() {
        val factory = DefaultGarnoDexFactory()
        for ((name, type) in listOf("AdaptationPrimitive" to AdaptationPrimitive::class, "AdaptationModel" to AdaptationModel::class,
                "Step" to Step::class, "ParallelStep" to ParallelStep::class, "SequentialStep" to SequentialStep::class)) {
            for (metaClassName in listOf("org.garnodex.$name", name)) {
                val elem = factory.create(metaClassName)!!
                assertTrue(type.isInstance(elem), metaClassName)
                assertEquals("org.garnodex.$name", elem.metaClassName())
            }
        }
        // A sequential or plain step must not also be a ParallelStep, which the instance checks
        // above would not catch.
        assertFalse(factory.create("SequentialStep") is ParallelStep)
        assertFalse(factory.create("Step") is ParallelStep)
        assertNull(factory.create("org.garnodex.Plan"))

        val model = factory.createAdaptationModel()
        assertEquals("", model.path())
        factory.setRoot(model)
        assertTrue(model.isRoot())
        assertEquals("/", model.path())
        assertEquals("3.7.1", factory.getVersion())
    }
}

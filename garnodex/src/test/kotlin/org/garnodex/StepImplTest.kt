/*
 * Exercises StepImpl and its parallel and sequential subclasses through the factory. The tests
 * cover chaining steps, re-keying after a rename, deletes that reach referrers, query selection,
 * reflective setting of a primitive's ref, listener events, and the guards on empty keys,
 * duplicate keys and read-only mode. Primitives come from the helper, and all of them target the
 * shared node.
 */
package org.garnodex

import org.dorbevio.modeling.api.events.ModelElementListener
import org.dorbevio.modeling.api.events.ModelEvent
import org.dorbevio.modeling.api.util.ActionType
import org.dorbevio.util.Constants
import org.garnodex.impl.DefaultGarnoDexFactory
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StepImplTest {

    private val factory = DefaultGarnoDexFactory()
    /**
     * node is an adaptation model used only as the object that every helper-built primitive refers
     * to.
     */
    private val node = factory.createAdaptationModel().withGenerated_KMF_ID("node0")

    private fun primitive(id: String, type: String) =
            factory.createAdaptationPrimitive().withGenerated_KMF_ID(id).withPrimitiveType(type).withTargetNodeName("node0").withRef(node)

    @Test
    fun `plans primitives in a parallel step chained to a sequential step`() {
        val add = primitive("add", "AddInstance")
        val start = primitive("start", "StartInstance")
        val parallel = factory.createParallelStep().addAdaptations(add).withNextStep(factory.createSequentialStep().addAdaptations(start))
        val sequential = parallel.nextStep!!
        assertEquals(listOf("AddInstance"), parallel.adaptations.map { it.primitiveType })
        assertEquals("node0", parallel.findAdaptationsByID("add")!!.targetNodeName)
        assertSame(node, add.ref)
        assertSame(start, sequential.findAdaptationsByID("start"))

        // The step's entry must move. StepImpl's RENEW_INDEX branch takes the old key "add",
        // removes it, and puts the primitive back under "add2".
        add.generated_KMF_ID = "add2"
        assertNull(parallel.findAdaptationsByID("add"))
        assertSame(add, parallel.findAdaptationsByID("add2"))

        // withNextStep recorded parallel as an inbound referrer of sequential, and delete
        // advertises REMOVE before clearing that map, so parallel's nextStep drops to null.
        sequential.delete()
        assertTrue(sequential.isDeleted())
        assertNull(parallel.nextStep)
        parallel.delete()
        assertEquals(emptyList<AdaptationPrimitive>(), parallel.adaptations)
    }

    @Test
    fun `selects primitives and the next step by query`() {
        val add = primitive("add", "AddInstance")
        val stop = primitive("stop", "StopInstance")
        val start = primitive("start", "StartInstance")
        val sequential = factory.createSequentialStep().addAdaptations(start)
        val step = factory.createParallelStep().addAdaptations(add).addAdaptations(stop).withNextStep(sequential)
        assertEquals(listOf(add), step.selectByQuery("adaptations[add]"))
        // Order over the primitives is not kept, so this result is compared as a set.
        assertEquals(setOf(add, stop), step.selectByQuery("adaptations[*]").toSet())
        assertEquals(listOf(stop), step.selectByQuery("adaptations[primitiveType=Stop*]"))
        assertEquals(listOf(sequential), step.selectByQuery("nextStep[*]"))
        // For this query, indexSubkeys is 8+1+2=11. The rest, "/adaptations[*]", loses its slash,
        // and that subquery runs on the matched next step.
        assertEquals(listOf(start), step.selectByQuery("nextStep[*]/adaptations[*]"))
        assertEquals(emptyList<Any>(), step.selectByQuery("nextStep[other]"))
        // With no '[', indexOf returns -1 and substring throws, so the catch leaves the result
        // empty. "adaptations[add" fails the same way, because indexOf(']') is -1.
        assertEquals(emptyList<Any>(), step.selectByQuery("adaptations"))
        assertEquals(emptyList<Any>(), step.selectByQuery("adaptations[add"))
    }

    @Test
    fun `a step chained anew keeps its new link when the step it left is deleted`() {
        val old = factory.createSequentialStep()
        val next = factory.createStep()
        // The second withNextStep adds step to next's referrers and removes it from old's, so
        // old's delete no longer reaches step.
        val step = factory.createParallelStep().withNextStep(old).withNextStep(next)
        old.delete()
        assertSame(next, step.nextStep)
    }

    @Test
    fun `a primitive set reflexively keeps the object it refers to`() {
        val p = primitive("p", "AddInstance")
        // Sets ref reflectively with setOpposite false. The null SET below must then clear it.
        p.reflexiveMutator(ActionType.SET, Constants.att_ref, node, false, true)
        assertSame(node, p.ref)
        p.reflexiveMutator(ActionType.SET, Constants.att_ref, null, false, true)
        assertNull(p.ref)
    }

    @Test
    fun `a deleted primitive leaves the step, and a change tells the step's listeners`() {
        val p = primitive("p", "AddInstance")
        val step = factory.createStep()
        val events = ArrayList<ModelEvent>()
        step.addModelElementListener(object : ModelElementListener {
            override fun elementChanged(evt: ModelEvent) {
                events.add(evt)
            }
        })
        step.addAdaptations(p)
        // The expected events are the step's ADD from addAdaptations and the REMOVE that
        // internal_removeAdaptations fires once the key is found.
        p.delete()
        assertEquals(emptyList<AdaptationPrimitive>(), step.adaptations)
        assertEquals(listOf(ActionType.ADD, ActionType.REMOVE), events.map { it.type })
        assertEquals(Constants.ref_adaptations, events[0].elementAttributeName)
        assertSame(p, events[0].value)
    }

    @Test
    fun `a step refuses a primitive without a key, keeps the first under a key, and refuses changes when read-only`() {
        val step = factory.createStep()
        // doAddAdaptations throws on an empty key before anything is stored.
        assertThrows(Exception::class.java) { step.addAdaptations(factory.createAdaptationPrimitive().withGenerated_KMF_ID("")) }
        val first = primitive("p", "AddInstance")
        // The second primitive shares key "p", so doAddAdaptations leaves the first in place and
        // adds no inbound reference.
        step.addAdaptations(first).addAdaptations(primitive("p", "StopInstance"))
        assertEquals(listOf(first), step.adaptations)
        step.setInternalReadOnly()
        // Each mutator checks isReadOnly before changing anything, so both calls must throw.
        assertThrows(Exception::class.java) { step.removeAdaptations(first) }
        assertThrows(Exception::class.java) { step.nextStep = factory.createStep() }
    }
}

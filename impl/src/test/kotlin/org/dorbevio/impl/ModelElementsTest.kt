/*
 * Tests for the model element classes. Each test builds its own tree under a fresh root and covers
 * adding, looking up by key or path, renaming keys and deleting. It also checks that group
 * membership stays the same from both sides and that setting a single containment replaces the old
 * child. The last test covers refusal of keyless members and of changes on read-only elements.
 */
package org.dorbevio.impl

import org.dorbevio.modeling.api.KMFContainer
import org.dorbevio.modeling.api.util.ModelVisitor
import org.dorbevio.util.Constants
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ModelElementsTest {

    /**
     * Every test starts from a new root, so no model state carries over from one test to another.
     */
    private fun root() = ContainerRootImpl().apply { is_root = true }

    /**
     * The result of withName is cast back to ContainerNodeImpl so the node's own add, find and
     * remove calls below can be used.
     */
    private fun node(name: String) = ContainerNodeImpl().withName(name) as ContainerNodeImpl

    @Test
    fun fillsReadsRenamesAndDeletesTheNewElements() {
        val root = root()
        val repo = RepositoryImpl().withGenerated_KMF_ID("r")
        val binding = MBindingImpl().withGenerated_KMF_ID("b")
        val hub = ChannelImpl().apply { name = "hub" }
        val group = GroupImpl().apply { name = "g" }
        val node = node("n")
        val comp = ComponentInstanceImpl().apply { name = "c" }
        // Each add returns the root, so all five top-level collections are filled in one chain.
        root.addRepositories(repo).addMBindings(binding).addHubs(hub).addGroups(group).addNodes(node)
        node.addComponents(comp)

        assertEquals(listOf(repo), root.repositories)
        assertEquals(listOf(binding), root.mBindings)
        assertSame(hub, root.findHubsByID("hub"))
        assertSame(group, root.findGroupsByID("g"))
        // The path walks from the root through the node keyed "n" to its component keyed "c".
        assertSame(comp, root.findByPath("/nodes[n]/components[c]"))
        assertEquals("/repositories[r]", repo.path())
        for (instance in listOf(hub, group, comp)) {
            // modelEquals gives false for a plain instance with the same name, so equality looks
            // at more than the key.
            assertFalse(instance.modelEquals(InstanceImpl().withName(instance.name!!)))
        }
        assertFalse(repo.modelEquals(MBindingImpl().withGenerated_KMF_ID("r")))

        // After a key changes, lookups find the element under the new key, and the old key finds
        // nothing.
        repo.generated_KMF_ID = "central"
        hub.name = "bus"
        comp.name = "web"
        assertSame(repo, root.findRepositoriesByID("central"))
        assertNull(root.findRepositoriesByID("r"))
        assertSame(hub, root.findHubsByID("bus"))
        assertSame(comp, node.findComponentsByID("web"))

        // Deleting each element takes it out of its parent's collection, and the component then
        // reports itself deleted.
        for (el in listOf(repo, binding, hub, group, comp)) {
            el.delete()
        }
        assertTrue(root.repositories.isEmpty() && root.mBindings.isEmpty() && root.hubs.isEmpty() && root.groups.isEmpty())
        assertTrue(node.components.isEmpty() && comp.isDeleted())
    }

    @Test
    fun groupMembershipIsKeptOnBothSides() {
        val root = root()
        val n1 = node("n1")
        val n2 = node("n2")
        val group = GroupImpl().apply { name = "g" }
        root.addNodes(n1).addNodes(n2).addGroups(group)

        // Membership is added once from the node side and once from the group side, and both show
        // up on both sides.
        n1.addGroups(group)
        group.addSubNodes(n2)
        assertEquals(setOf(n1, n2), group.subNodes.toSet())
        assertEquals(listOf(group), n2.groups)
        n2.name = "n3"
        assertSame(n2, group.findSubNodesByID("n3"))
        // The wildcard selects every sub node of group g.
        assertEquals(setOf(n1, n2), root.select("groups[g]/subNodes[*]").toSet())
        val seen = ArrayList<String>()
        group.visitNotContained(object : ModelVisitor() {
            override fun beginVisitElem(elem: KMFContainer) { seen.add("begin") }
            override fun endVisitElem(elem: KMFContainer) { seen.add("end") }
            override fun visit(elem: KMFContainer, refNameInParent: String, parent: KMFContainer) { seen.add(refNameInParent) }
        })
        // Two sub nodes give exactly two visits, named after the reference, between one begin and
        // one end.
        assertEquals(listOf("begin", "subNodes", "subNodes", "end"), seen)

        group.removeSubNodes(n1)
        n2.removeGroups(group)
        assertTrue(n1.groups.isEmpty() && group.subNodes.isEmpty())

        // Deleting the group clears the back references on both nodes and removes the group from
        // the root.
        group.addAllSubNodes(listOf(n1, n2))
        group.delete()
        assertTrue(n1.groups.isEmpty() && n2.groups.isEmpty() && group.subNodes.isEmpty() && root.groups.isEmpty())
    }

    @Test
    fun typeDefinitionDictionaryTypeIsSetReplacedAndDeleted() {
        val type = TypeDefinitionImpl().withName("t").withVersion("1")
        val first = DictionaryTypeImpl()
        val second = DictionaryTypeImpl()

        // Setting a new single child detaches the old one. Deleting the detached child afterwards
        // leaves the current one in place.
        type.withDictionaryType(first)
        assertSame(type, first.eContainer())
        type.dictionaryType = second
        assertNull(first.eContainer())
        assertSame(type, second.eContainer())
        first.delete()
        assertSame(second, type.dictionaryType)
        second.delete()
        assertNull(type.dictionaryType)
    }

    @Test
    fun refusesKeylessMembersAndChangesWhenReadOnly() {
        val group = GroupImpl()
        val node = node("n")
        // A node without a name has an empty key and is refused, and the error message is
        // Constants.EMPTY_KEY.
        val error = assertThrows(Exception::class.java) { group.addSubNodes(ContainerNodeImpl()) }
        assertEquals(Constants.EMPTY_KEY, error.message)

        val repo = RepositoryImpl()
        group.setInternalReadOnly()
        repo.setInternalReadOnly()
        assertThrows(Exception::class.java) { group.addSubNodes(node) }
        assertThrows(Exception::class.java) { repo.generated_KMF_ID = "x" }
        // The failed add changed neither side of the membership.
        assertTrue(node.groups.isEmpty() && group.subNodes.isEmpty())
    }
}

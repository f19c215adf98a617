/*
 * Exercises the deployment model implementations through JUnit 5: containment, plain references
 * and their opposites, re-keying on rename, cascading delete, listeners, read-only state,
 * reflective access, paths and queries, comparison, traces and key checks. Each test builds fresh
 * elements through root() and node(), so no state is shared between tests. Several assertions fix
 * exact paths, key formats and the order of visits and traces, so a change to those formats or
 * orders shows up here.
 */
package org.dorbevio.impl

import org.dorbevio.modeling.api.KMFContainer
import org.dorbevio.modeling.api.events.ModelElementListener
import org.dorbevio.modeling.api.events.ModelEvent
import org.dorbevio.modeling.api.util.ActionType
import org.dorbevio.modeling.api.util.ModelAttributeVisitor
import org.dorbevio.modeling.api.util.ModelVisitor
import org.dorbevio.util.Constants
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DeploymentModelTest {

    /**
     * Marking is_root is what makes path() give "/" and gives the elements below it paths starting
     * at "/".
     */
    private fun root() = ContainerRootImpl().apply { is_root = true }

    private fun node(name: String) = ContainerNodeImpl().withName(name) as ContainerNodeImpl

    @Test
    fun buildsAModelByContainment() {
        val root = root()
        val node = node("n1")
        val pack = PackageImpl().withName("p")
        val types = listOf(NodeTypeImpl(), ChannelTypeImpl(), PortTypeImpl(), GroupTypeImpl(), TypeDefinitionImpl())
            .mapIndexed { i, t -> t.withName("t$i").withVersion("1") }
        val unit = DeployUnitImpl().withName("du").withVersion("1").withHashcode("h")
        pack.addAllTypeDefinitions(types).addDeployUnits(unit)
        // The add and with methods return the receiver, which is what lets these calls chain.
        root.addNodes(node).addPackages(pack)
        node.addNetworkInformation(NetworkInfoImpl().withName("lan"))
            .addMetaData(ValueImpl().withName("owner").withValue("me"))
            .withDictionary(DictionaryImpl())
            .addFragmentDictionary(FragmentDictionaryImpl().withName("frag"))

        assertSame(node, root.findNodesByID("n1"))
        assertEquals(listOf(pack), root.packages)
        assertEquals(5, pack.typeDefinitions.size)
        // Type definitions are found by name and version together, and deploy units by hashcode,
        // name and version.
        assertSame(types[1], pack.findTypeDefinitionsByNameVersion("t1", "1"))
        assertSame(unit, pack.findDeployUnitsByHashcodeNameVersion("h", "du", "1"))
        assertEquals("me", node.findMetaDataByID("owner")!!.value)
        assertEquals("lan", node.findNetworkInformationByID("lan")!!.getName())
        assertSame(node, node.findFragmentDictionaryByID("frag")!!.eContainer())
        assertSame(node, node.dictionary!!.eContainer())
        // getRefInParent names the containment reference that the element sits in.
        assertEquals(Constants.ref_typeDefinitions, types[0].getRefInParent())

        val other = PackageImpl().withName("other")
        // Adding a contained element to another holder moves it: pack drops from five types to
        // four and the container becomes other.
        other.addTypeDefinitions(types[0])
        assertEquals(4, pack.typeDefinitions.size)
        assertSame(other, types[0].eContainer())
    }

    @Test
    fun keepsNonContainedReferences() {
        val base = TypeDefinitionImpl().withName("base").withVersion("1")
        val unit = DeployUnitImpl().withName("du").withVersion("1")
        val lib = DeployUnitImpl().withName("lib").withVersion("2")
        val type = NodeTypeImpl().withName("nt").withVersion("1")
        type.addSuperTypes(base).addDeployUnits(unit)
        unit.addRequiredLibs(lib)
        val host = node("host")
        val guest = node("guest").withTypeDefinition(type)

        // hosts is not containment: through the opposite side the guest gains host as its host,
        // yet it has no container.
        host.addHosts(guest)
        assertSame(host, guest.host)
        assertSame(type, guest.typeDefinition)
        assertSame(base, type.findSuperTypesByNameVersion("base", "1"))
        assertEquals(listOf(unit), type.deployUnits)
        assertEquals(listOf(lib), unit.requiredLibs)
        assertNull(guest.eContainer())

        val other = node("other")
        // Setting the host from the guest side also removes the guest from the former host's
        // hosts.
        guest.withHost(other)
        assertEquals(emptyList<Any>(), host.hosts)
        assertEquals(listOf(guest), other.hosts)
        // Deleting the former host does not touch the guest, which no longer points to it.
        host.delete()
        assertSame(other, guest.host)
        // Removing from the hosts side clears the guest's single-valued host.
        other.removeHosts(guest)
        assertNull(guest.host)

        val replacement = NodeTypeImpl().withName("nt2").withVersion("1")
        guest.typeDefinition = replacement
        // After the replacement, deleting the old type leaves the guest's typeDefinition
        // untouched.
        type.delete()
        assertSame(replacement, guest.typeDefinition)
    }

    @Test
    fun renameReindexesInContainerAndReferrers() {
        val root = root()
        val pack = PackageImpl().withName("p")
        val type = NodeTypeImpl().withName("nt").withVersion("1")
        pack.addTypeDefinitions(type)
        root.addPackages(pack)
        val node = node("n").withTypeDefinition(type)
        val sub = TypeDefinitionImpl().withName("sub").withVersion("1").addSuperTypes(type)
        // A path joins each containment reference with the element's key in brackets: a
        // single-attribute key stands bare, and a composite one appears as name=value pairs.
        assertEquals("/packages[p]/typeDefinitions[name=nt,version=1]", type.path())

        // Both renames must re-key the type in its package and in sub's superTypes, re-key the
        // package in root, and clear cached paths, as the assertions below check.
        type.name = "renamed"
        pack.name = "q"
        assertSame(type, pack.findTypeDefinitionsByNameVersion("renamed", "1"))
        // The old key must stop finding anything once the entry has moved.
        assertNull(pack.findTypeDefinitionsByNameVersion("nt", "1"))
        assertSame(type, sub.findSuperTypesByNameVersion("renamed", "1"))
        assertSame(type, node.typeDefinition)
        assertSame(pack, root.findPackagesByID("q"))
        assertEquals("/packages[q]/typeDefinitions[name=renamed,version=1]", type.path())
    }

    @Test
    fun deleteTakesChildrenAndLinksAlong() {
        val root = root()
        val pack = PackageImpl().withName("p")
        val type = NodeTypeImpl().withName("nt").withVersion("1")
        val meta = ValueImpl().withName("k")
        type.addMetaData(meta)
        pack.addTypeDefinitions(type)
        root.addPackages(pack)
        val node = node("n").withTypeDefinition(type)
        root.addNodes(node)
        val dictionaryType = DictionaryTypeImpl()
        type.dictionaryType = dictionaryType

        // Deletion cascades down containment, so the type, its metaData and its dictionaryType are
        // deleted too, while the node's plain typeDefinition reference is cleared and the node
        // itself is not deleted.
        pack.delete()
        assertTrue(pack.isDeleted() && type.isDeleted() && meta.isDeleted() && dictionaryType.isDeleted())
        assertEquals(emptyList<Any>(), root.packages)
        assertNull(node.typeDefinition)
        assertNull(type.eContainer())
    }

    @Test
    fun listenersReceiveTheEvents() {
        val root = root()
        val node = node("n")
        root.addNodes(node)
        val own = ArrayList<ModelEvent>()
        val tree = ArrayList<ModelEvent>()
        node.addModelElementListener(object : ModelElementListener {
            override fun elementChanged(evt: ModelEvent) { own.add(evt) }
        })
        val treeListener = object : ModelElementListener {
            override fun elementChanged(evt: ModelEvent) { tree.add(evt) }
        }
        root.addModelTreeListener(treeListener)

        // One SET reaches the node's own listener, and the root's tree listener receives it as
        // well.
        node.started = true
        assertEquals(1, own.size)
        assertEquals(ActionType.SET, own[0].type)
        assertEquals(Constants.att_started, own[0].elementAttributeName)
        assertEquals(true, own[0].value)
        // sourcePath is the node's path under root at the time of the change.
        assertEquals("/nodes[n]", own[0].sourcePath)
        assertSame(node, own[0].source)
        assertEquals(1, tree.size)

        root.removeModelTreeListener(treeListener)
        node.name = "m"
        assertEquals(1, tree.size)
        // A rename fires SET then RENEW_INDEX on the element itself, and nothing reaches the
        // removed tree listener.
        assertEquals(listOf(ActionType.SET, ActionType.RENEW_INDEX), own.drop(1).map { it.type })
    }

    @Test
    fun replacingACollectionReportsTheOldContents() {
        val previous = ArrayList<Any?>()
        val listener = object : ModelElementListener {
            override fun elementChanged(evt: ModelEvent) { previous.add(evt.previous_value) }
        }
        fun value(name: String) = ValueImpl().withName(name)
        val channelType = ChannelTypeImpl().withName("c").withVersion("1").addSuperTypes(TypeDefinitionImpl().withName("old").withVersion("1"))
        val node = node("n").addNetworkInformation(NetworkInfoImpl().withName("old"))
        val info = NetworkInfoImpl().withName("lan").addValues(value("old"))
        val instance = InstanceImpl().withName("i").addMetaData(value("old")).addFragmentDictionary(FragmentDictionaryImpl().withName("old"))
        val unit = DeployUnitImpl().withName("du").addRequiredLibs(DeployUnitImpl().withName("old")).addFilters(value("old"))
        val dictionary = DictionaryImpl().addValues(value("old"))
        for (element in listOf(channelType, node, info, instance, unit, dictionary)) {
            element.addModelElementListener(listener)
        }

        // Each assignment replaces a whole collection and fires one event here, carrying the old
        // contents as previous_value.
        channelType.superTypes = listOf(TypeDefinitionImpl().withName("new").withVersion("1"))
        node.networkInformation = listOf(NetworkInfoImpl().withName("new"))
        info.setValues(listOf(value("new")))
        instance.metaData = listOf(value("new"))
        instance.fragmentDictionary = listOf(FragmentDictionaryImpl().withName("new"))
        unit.requiredLibs = listOf(DeployUnitImpl().withName("new"))
        unit.filters = listOf(value("new"))
        dictionary.setValues(listOf(value("new")))
        // previous_value is a map keyed by the old elements' keys; cutting at ",version" turns
        // "name=old,version=1" into "name=old".
        val oldKeys = previous.map { (it as Map<*, *>).keys.map { key -> key.toString().substringBefore(",version") } }
        // Each map holds one key, in assignment order: composite keys list their name=value pairs,
        // the deploy unit's starting with hashcode although none was set, and single-attribute
        // keys stand bare.
        assertEquals(listOf("name=old", "old", "old", "old", "old", "hashcode=,name=old", "old", "old").map { listOf(it) }, oldKeys)
    }

    @Test
    fun droppedElementsNoLongerReachTheirOldHolder() {
        fun value(name: String) = ValueImpl().withName(name)
        val unit = DeployUnitImpl().withName("du")
        val oldLib = DeployUnitImpl().withName("lib")
        val oldFilter = value("f")
        unit.addRequiredLibs(oldLib).addFilters(oldFilter)
        unit.removeAllRequiredLibs().removeAllFilters()
        val newLib = DeployUnitImpl().withName("lib")
        val newFilter = value("f")
        unit.addRequiredLibs(newLib).addFilters(newFilter)
        // A new element with the same key as a dropped one must survive the dropped one's
        // deletion, so removeAll has to unlink the old element from the unit.
        oldLib.delete()
        oldFilter.delete()
        assertEquals(listOf(newLib), unit.requiredLibs)
        assertEquals(listOf(newFilter), unit.filters)

        val dictionary = DictionaryImpl()
        val cleared = value("k")
        val replaced = value("v")
        dictionary.addValues(cleared).removeAllValues().addValues(value("k"))
        cleared.delete()
        dictionary.addValues(replaced)
        // setValues replaces the value named replaced, so deleting it later leaves the new value
        // under key "v" in place.
        dictionary.setValues(listOf(value("k"), value("v")))
        replaced.delete()
        assertEquals(setOf("k", "v"), dictionary.getValues().map { it.name }.toSet())
    }

    @Test
    fun readOnlyElementsRefuseChanges() {
        val root = root()
        val node = node("n")
        root.addNodes(node)
        // Only the node is read-only: its rename throws, while its container still accepts new
        // nodes.
        node.setInternalReadOnly()
        assertThrows(Exception::class.java) { node.name = "m" }
        root.addNodes(node("free"))

        val pack = PackageImpl().withName("p")
        val type = TypeDefinitionImpl().withName("t").withVersion("1")
        pack.addTypeDefinitions(type)
        root.addPackages(pack)
        // The recursive setter reaches the type two levels down and sets both flags.
        root.setRecursiveReadOnly()
        assertTrue(type.isReadOnly() && type.isRecursiveReadOnly())
        val error = assertThrows(Exception::class.java) { type.withAbstract(true) }
        assertEquals(Constants.READ_ONLY_EXCEPTION, error.message)
        // Removing children counts as a change of the read-only package, so it throws too.
        assertThrows(Exception::class.java) { pack.removeAllTypeDefinitions() }
    }

    @Test
    fun reflectiveAccess() {
        val root = root()
        val node = node("n")
        // A reflective ADD with setOpposite and fireEvents true acts as addNodes.
        root.reflexiveMutator(ActionType.ADD, Constants.ref_nodes, node, true, true)
        node.reflexiveMutator(ActionType.SET, Constants.att_name, "m", true, true)
        // The reflective rename re-keys the node in root, so it is found under "m".
        assertSame(node, root.findByID(Constants.ref_nodes, "m"))
        assertNull(root.findByID("unknown", "m"))
        assertEquals(Constants.org_dorbevio_ContainerNode, node.metaClassName())

        val attributes = HashMap<String, Any?>()
        node.visitAttributes(object : ModelAttributeVisitor {
            override fun visit(value: Any?, name: String, parent: KMFContainer) { attributes[name] = value }
        })
        assertEquals("m", attributes[Constants.att_name])

        node.addMetaData(ValueImpl().withName("a")).withHost(node("h"))
        val reached = ArrayList<String>()
        root.deepVisitContained(object : ModelVisitor() {
            override fun visit(elem: KMFContainer, refNameInParent: String, parent: KMFContainer) { reached.add(refNameInParent) }
        })
        // Only contained elements are reached, each reported with its containment reference; the
        // host node h is not among them.
        assertEquals(listOf(Constants.ref_nodes, Constants.ref_metaData), reached)
        reached.clear()
        node.deepVisitNotContained(object : ModelVisitor() {
            override fun visit(elem: KMFContainer, refNameInParent: String, parent: KMFContainer) { reached.add(refNameInParent) }
        })
        // From the node, only its host is reached through a non-contained reference, and its
        // metaData is skipped.
        assertEquals(listOf(Constants.ref_host), reached)
    }

    @Test
    fun pathsAndQueries() {
        val root = root()
        val pack = PackageImpl().withName("p")
        val unit = DeployUnitImpl().withName("du").withVersion("1.0").withHashcode("h")
        pack.addDeployUnits(unit).addPackages(PackageImpl().withName("sub"))
        root.addPackages(pack).addNodes(node("n1")).addNodes(node("n2")).addNodes(node("x"))

        assertEquals("/", root.path())
        // Deploy unit keys list hashcode, name and version in that order.
        assertEquals("/packages[p]/deployUnits[hashcode=h,name=du,version=1.0]", unit.path())
        assertSame(unit, root.findByPath(unit.path()))
        assertNull(root.findByPath("/packages[none]/deployUnits[x]"))
        // An element with no container has an empty path.
        assertEquals("", node("alone").path())

        // A bare pattern is matched against each key, with '*' standing for any text: n1 and n2
        // match, x does not.
        assertEquals(setOf("n1", "n2"), root.select("nodes[n*]").map { it.internalGetKey() }.toSet())
        assertEquals(3, root.select("nodes[*]").size)
        // All attribute tests must hold; the '.' in "1.*" is literal, so "1.0" matches.
        assertEquals(listOf(unit), root.select("packages[p]/deployUnits[name=du,version=1.*]"))
        assertEquals(emptyList<Any>(), root.select("nodes[name=n*,started=true]"))
        // A leading '/' is accepted, and each segment filters the elements reached by the segment
        // before it.
        assertEquals(listOf("sub"), root.select("/packages[*]/packages[*]").map { it.internalGetKey() })
        // A segment without brackets selects nothing.
        assertEquals(emptyList<Any>(), root.select("nodes"))
    }

    @Test
    fun comparesAndTraces() {
        fun model(abstract: Boolean): ContainerRootImpl {
            val root = root()
            val pack = PackageImpl().withName("p")
            pack.addTypeDefinitions(TypeDefinitionImpl().withName("t").withVersion("1").withAbstract(abstract))
            return root.addPackages(pack) as ContainerRootImpl
        }
        val a = model(false)
        val b = model(false)
        val c = model(true)
        // modelEquals compares the packages alone and ignores abstract on their types, while
        // deepModelEquals descends and sees the difference.
        assertTrue(a.packages[0].modelEquals(c.packages[0]))
        assertTrue(a.packages[0].deepModelEquals(b.packages[0]))
        assertFalse(a.packages[0].deepModelEquals(c.packages[0]))

        val left = TypeDefinitionImpl().withName("t").withVersion("1").addSuperTypes(TypeDefinitionImpl().withName("s").withVersion("1"))
        val right = TypeDefinitionImpl().withName("t").withVersion("2").addSuperTypes(TypeDefinitionImpl().withName("r").withVersion("1"))
        // Default flags give the full diff toward right: version set, r added and s removed; the
        // reference traces print nothing after the reference name.
        val diff = left.createTraces(right, false, false, false, false).map { "${it.action} ${it.refName} ${it.content ?: it.objPath}" }
        assertEquals(setOf("SET version 2", "ADD superTypes ", "REMOVE superTypes "), diff.toSet())
        // Merge mode keeps only the SET and the ADD, dropping the removal of s.
        val merge = left.createTraces(right, false, true, false, false).map { it.action }
        assertEquals(listOf(ActionType.SET, ActionType.ADD), merge)
        // The intersection of references alone is empty, as no supertype is shared.
        val inter = left.createTraces(right, true, false, true, false)
        assertEquals(emptyList<Any>(), inter)
        // The intersection of attributes lists those with equal values: name and abstract, but not
        // the differing version.
        assertEquals(listOf(Constants.att_name, Constants.att_abstract), left.createTraces(right, true, false, false, true).map { it.refName })

        val traces = left.toTraces(true, true)
        // toTraces lists the attributes in the order name, abstract, version, then the superTypes
        // reference.
        assertEquals(listOf(Constants.att_name, Constants.att_abstract, Constants.att_version, Constants.ref_superTypes), traces.map { it.refName })
    }

    @Test
    fun keysAndMutationsAreChecked() {
        val root = root()
        // A node without a name has no key, so it is refused with EMPTY_KEY.
        val error = assertThrows(Exception::class.java) { root.addNodes(ContainerNodeImpl()) }
        assertEquals(Constants.EMPTY_KEY, error.message)
        val first = node("n")
        // A second node with an existing key is skipped: the first stays and the count remains
        // one.
        root.addNodes(first).addNodes(node("n"))
        assertSame(first, root.findNodesByID("n"))
        assertEquals(1, root.nodes.size)

        // A reference name that the root does not hold throws.
        assertThrows(Exception::class.java) { root.reflexiveMutator(ActionType.ADD, "unknown", first, true, true) }
        // SET is not a mutation of the nodes list, so it throws UNKNOWN_MUTATION_TYPE_EXCEPTION
        // followed by the action name.
        val unknown = assertThrows(Exception::class.java) { root.reflexiveMutator(ActionType.SET, Constants.ref_nodes, first, true, true) }
        assertEquals(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + ActionType.SET, unknown.message)
    }
}

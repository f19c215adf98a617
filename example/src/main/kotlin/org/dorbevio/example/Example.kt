/*
 * Runs the modeling library's jobs on one small deployment model and prints each result. A root
 * container gets a package, a node type with a deploy unit, two nodes, a channel, a group and a
 * repository. Later steps reuse that same tree for listeners, lookups, queries, reflective
 * changes, comparison, deletion and read-only mode, so their order matters: the rename comes
 * before the deletes, and read-only comes after the tree's last change. The last part builds a
 * garnodex adaptation plan that refers to the renamed server node.
 */
package org.dorbevio.example

import org.dorbevio.impl.ChannelImpl
import org.dorbevio.impl.ComponentInstanceImpl
import org.dorbevio.impl.ContainerNodeImpl
import org.dorbevio.impl.ContainerRootImpl
import org.dorbevio.impl.DeployUnitImpl
import org.dorbevio.impl.DictionaryImpl
import org.dorbevio.impl.GroupImpl
import org.dorbevio.impl.NodeTypeImpl
import org.dorbevio.impl.PackageImpl
import org.dorbevio.impl.RepositoryImpl
import org.dorbevio.impl.TypeDefinitionImpl
import org.dorbevio.impl.ValueImpl
import org.dorbevio.modeling.api.KMFContainer
import org.dorbevio.modeling.api.events.ModelElementListener
import org.dorbevio.modeling.api.events.ModelEvent
import org.dorbevio.modeling.api.meta.MetaAttribute
import org.dorbevio.modeling.api.meta.MetaReference
import org.dorbevio.modeling.api.util.ActionType
import org.dorbevio.modeling.api.util.ModelVisitor
import org.dorbevio.test.models15.meta.MetaConcentrator
import org.dorbevio.test.models15.meta.MetaSmartGrid
import org.dorbevio.util.Constants
import org.garnodex.AdaptationPrimitive
import org.garnodex.Step
import org.garnodex.impl.DefaultGarnoDexFactory

/** Builds a small deployment model and prints what each of the library's jobs returns. */
fun main() {
    val root = ContainerRootImpl().apply { is_root = true }
    val pack = PackageImpl().withName("platform")
    val nodeType = NodeTypeImpl().withName("JavaNode").withVersion("1.0")
    val unit = DeployUnitImpl().withName("runtime").withVersion("1.0").withHashcode("a1")
    nodeType.addSuperTypes(TypeDefinitionImpl().withName("Node").withVersion("1.0")).addDeployUnits(unit)
    pack.addTypeDefinitions(nodeType).addDeployUnits(unit)
    val server = ContainerNodeImpl().apply { name = "server"; typeDefinition = nodeType }
    val guest = ContainerNodeImpl().apply { name = "guest" }
    server.addMetaData(ValueImpl().withName("site").withValue("lab")).withDictionary(DictionaryImpl())
    root.addPackages(pack).addNodes(server).addNodes(guest)
    // The link is made from server's side, and the next print reads it back through guest.host.
    server.addHosts(guest)
    val cluster = GroupImpl().apply { name = "cluster" }
    root.addHubs(ChannelImpl().apply { name = "bus" }).addGroups(cluster).addRepositories(RepositoryImpl().withGenerated_KMF_ID("central"))
    server.addComponents(ComponentInstanceImpl().apply { name = "web"; typeDefinition = nodeType })
    cluster.addSubNodes(server).addSubNodes(guest)
    println("containment: nodes ${root.nodes.map { it.name!! }.sorted()}, type ${pack.findTypeDefinitionsByNameVersion("JavaNode", "1.0")?.name}, site ${server.findMetaDataByID("site")?.value}")
    println("references: server's type ${server.typeDefinition?.name}, guest's host ${guest.host?.name}")
    println("new elements: ${root.findHubsByID("bus")?.path()}, ${root.findRepositoriesByID("central")?.path()}, ${server.findComponentsByID("web")?.path()}, cluster ${cluster.subNodes.map { it.name!! }.sorted()}, guest's groups ${guest.groups.map { it.name!! }}")

    // The listener is added after the build, so events holds only changes made from here on,
    // starting with the rename.
    val events = ArrayList<ModelEvent>()
    root.addModelTreeListener(object : ModelElementListener {
        override fun elementChanged(evt: ModelEvent) { events.add(evt) }
    })
    // The lookup below asks for the new name "main", and the event list printed next shows what
    // the rename reported.
    server.name = "main"
    println("rename: ${root.findNodesByID("main")?.path()}, guest's host ${guest.host?.name}")
    println("events: ${events.map { "${it.type} ${it.elementAttributeName}" }}")

    // findByPath gets the unit's own path, and the result is compared with ===, so true means the
    // very same object.
    println("paths: ${unit.path()} -> found ${root.findByPath(unit.path()) === unit}")
    println("select nodes[*]: ${root.select("nodes[*]").map { it.internalGetKey()!! }.sorted()}, packages[*]/typeDefinitions[name=Java*]: ${root.select("packages[*]/typeDefinitions[name=Java*]").map { it.path() }}")

    // Adds a node named "spare" by reference name instead of through addNodes. As in StepImpl's
    // reflexiveMutator, the two true flags are setOpposite and fireEvents.
    root.reflexiveMutator(ActionType.ADD, Constants.ref_nodes, ContainerNodeImpl().withName("spare"), true, true)
    val reached = ArrayList<String>()
    root.deepVisitContained(object : ModelVisitor() {
        override fun visit(elem: KMFContainer, refNameInParent: String, parent: KMFContainer) { reached.add("${elem.metaClassName()}:${elem.internalGetKey()}") }
    })
    println("reflective: ${root.findByID(Constants.ref_nodes, "spare")?.metaClassName()}, visit reaches ${reached.size} elements")

    // copy matches nodeType's name but has version 2.0 and none of its supertypes or deploy units.
    val copy = TypeDefinitionImpl().withName("JavaNode").withVersion("2.0")
    println("compare: modelEquals ${nodeType.modelEquals(copy)}, diff ${nodeType.createTraces(copy, false, false, false, false)}")
    println("traces: ${copy.toTraces(true, true)}")

    guest.delete()
    println("delete: nodes ${root.nodes.map { it.name!! }.sorted()}, main hosts ${server.hosts.size}, cluster ${cluster.subNodes.map { it.name!! }}")

    root.setRecursiveReadOnly()
    // The outcome becomes the printed text: "accepted" if the setter returns, or the exception's
    // message if it throws.
    val refused = try { server.name = "other"; "accepted" } catch (e: Exception) { e.message }
    println("read-only: $refused")

    val grid = MetaSmartGrid.getInstance()
    println("meta: ${grid.name()} (${grid.index()}) -> ${(grid.metaByName("concentrators") as MetaReference).target().name()}")
    for (m in MetaConcentrator.getInstance().metaElements()) when (m) {
        is MetaAttribute -> println("  ${m.name()}:${m.index()}:${m.type()}")
        is MetaReference -> println("  ${m.name()}:${m.index()} -> ${m.target().name()}")
    }

    val f = DefaultGarnoDexFactory()
    // create returns a nullable result for a meta class name. setRoot then marks the new model as
    // root before its path is printed.
    val model = f.create("org.garnodex.AdaptationModel")!!.also { f.setRoot(it) }
    // ref takes any object, so the primitive points at server from the other model library.
    val add = f.createAdaptationPrimitive().withGenerated_KMF_ID("add").withPrimitiveType("AddInstance").withTargetNodeName("main").withRef(server)
    val plan = f.createParallelStep().addAdaptations(add).withNextStep(f.createSequentialStep().addAdaptations(f.createAdaptationPrimitive().withGenerated_KMF_ID("start").withPrimitiveType("StartInstance")))
    println("garnodex ${f.getVersion()}: root ${model.path()}, plan ${plan.selectByQuery("adaptations[*]").map { (it as AdaptationPrimitive).primitiveType }} then ${plan.selectByQuery("nextStep[*]").map { (it as Step).adaptations.map { p -> p.primitiveType } }}")
    // The rename happens after the primitive is in the plan. The lookup below relies on the step's
    // RENEW_INDEX branch moving the entry from key "add" to "add2".
    add.generated_KMF_ID = "add2"
    // StepImpl's delete advertises REMOVE to its inbound referrers, plan among them, and the print
    // shows plan.nextStep afterwards.
    plan.nextStep!!.delete()
    println("plan after rename and delete: ${plan.findAdaptationsByID("add2")?.targetNodeName}, next step ${plan.nextStep}")
}

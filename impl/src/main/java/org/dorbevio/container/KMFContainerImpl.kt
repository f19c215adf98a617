package org.dorbevio.container

import java.util.HashMap
import org.dorbevio.impl.DorbevioResolverCacheInternal
import org.dorbevio.modeling.api.KMFContainer
import org.dorbevio.modeling.api.events.ModelElementListener
import org.dorbevio.modeling.api.events.ModelEvent
import org.dorbevio.modeling.api.trace.ModelTrace
import org.dorbevio.modeling.api.util.ActionType
import org.dorbevio.modeling.api.util.ModelAttributeVisitor
import org.dorbevio.modeling.api.util.ModelVisitor

/**
 * The state that every model element keeps, and the behaviour that all of them share: the place
 * in the containment tree, inbound references, read-only state, events, paths and queries,
 * comparison, traces and visiting. Each element class holds the state and the features of its
 * own meta class.
 */
interface KMFContainerImpl : KMFContainer {

    var internal_eContainer: KMFContainer?
    var internal_containmentRefName: String?
    var internal_unsetCmd: RemoveFromContainerCommand?
    var internal_readOnlyElem: Boolean
    var internal_recursive_readOnlyElem: Boolean
    var internal_inboundReferences: HashMap<KMFContainer, Set<String>>
    var internal_deleteInProgress: Boolean
    var internal_is_deleted: Boolean
    var is_root: Boolean
    var internal_modelElementListeners: List<ModelElementListener>?
    var internal_modelTreeListeners: List<ModelElementListener>?
    var path_cache: String?
    var key_cache: String?

    override fun eContainer(): KMFContainer? = internal_eContainer

    override fun getRefInParent(): String? = internal_containmentRefName

    override fun isRoot(): Boolean = is_root

    override fun isDeleted(): Boolean = internal_is_deleted

    override fun isReadOnly(): Boolean = internal_readOnlyElem

    override fun isRecursiveReadOnly(): Boolean = internal_recursive_readOnlyElem

    override fun setInternalReadOnly() {
        internal_readOnlyElem = true
    }

    override fun setInternalRecursiveReadOnly() {
        internal_recursive_readOnlyElem = true
    }

    /** Freezes this element and everything it contains. */
    override fun setRecursiveReadOnly() {
        if (internal_recursive_readOnlyElem) {
            return
        }
        setInternalRecursiveReadOnly()
        deepVisitContained(object : ModelVisitor() {
            override fun visit(elem: KMFContainer, refNameInParent: String, parent: KMFContainer) {
                elem.setInternalRecursiveReadOnly()
                elem.setInternalReadOnly()
            }
        })
        setInternalReadOnly()
    }

    /**
     * Records the container, the command that takes this element out of it and the reference
     * that holds it. An element that still sits in another place is first taken out of it by its
     * old command, which is cleared before it runs.
     */
    fun setEContainer(container: KMFContainer?, unsetCmd: RemoveFromContainerCommand?, refNameInParent: String?) {
        val previousCmd = internal_unsetCmd
        if (container != null && previousCmd != null && (container != internal_eContainer || refNameInParent != internal_containmentRefName)) {
            internal_unsetCmd = null
            previousCmd.run()
        }
        internal_eContainer = container
        internal_unsetCmd = unsetCmd
        internal_containmentRefName = refNameInParent
        path_cache = null
        visit(cleanCacheVisitor, true, true, false)
    }

    fun addInboundReference(referrer: KMFContainer, refName: String) {
        internal_inboundReferences.put(referrer, (internal_inboundReferences.get(referrer) ?: emptySet()) + refName)
    }

    fun removeInboundReference(referrer: KMFContainer, refName: String) {
        val refs = (internal_inboundReferences.get(referrer) ?: return) - refName
        if (refs.isEmpty()) {
            internal_inboundReferences.remove(referrer)
        } else {
            internal_inboundReferences.put(referrer, refs)
        }
    }

    /**
     * Tells each element that refers to this one: REMOVE makes it drop this element (value) from
     * each such reference, RENEW_INDEX makes it index this element again, value being the old key.
     */
    fun advertiseInboundRefs(action: ActionType, value: Any?) {
        for ((referrer, refNames) in HashMap(internal_inboundReferences)) {
            for (refName in refNames.toList()) {
                referrer.reflexiveMutator(action, refName, value, false, action != ActionType.RENEW_INDEX)
            }
        }
    }

    fun fireModelEvent(evt: ModelEvent) {
        internal_modelElementListeners?.forEach { it.elementChanged(evt) }
        fireModelEventOnTree(evt)
    }

    /** Tells the tree listeners of this element and of each of its containers up to the root. */
    fun fireModelEventOnTree(evt: ModelEvent) {
        internal_modelTreeListeners?.forEach { it.elementChanged(evt) }
        (eContainer() as? KMFContainerImpl)?.fireModelEventOnTree(evt)
    }

    override fun addModelElementListener(lst: ModelElementListener) {
        internal_modelElementListeners = (internal_modelElementListeners ?: emptyList()) + lst
    }

    override fun removeModelElementListener(lst: ModelElementListener) {
        internal_modelElementListeners = internal_modelElementListeners?.minus(lst)
    }

    override fun removeAllModelElementListeners() {
        internal_modelElementListeners = null
    }

    override fun addModelTreeListener(lst: ModelElementListener) {
        internal_modelTreeListeners = (internal_modelTreeListeners ?: emptyList()) + lst
    }

    override fun removeModelTreeListener(lst: ModelElementListener) {
        internal_modelTreeListeners = internal_modelTreeListeners?.minus(lst)
    }

    override fun removeAllModelTreeListeners() {
        internal_modelTreeListeners = null
    }

    /**
     * The root's path is "/"; a contained element's is its container's path followed by
     * refName[key]. An element outside any tree has the empty path.
     */
    override fun path(): String {
        path_cache?.let { return it }
        val container = eContainer()
        if (container == null) {
            return if (is_root) "/" else ""
        }
        val parentPath = container.path()
        if (parentPath == "") {
            return ""
        }
        path_cache = parentPath.removeSuffix("/") + "/" + getRefInParent() + "[" + internalGetKey() + "]"
        return path_cache!!
    }

    /** Walks the refName[key] segments of the path from this element. */
    override fun findByPath(query: String): KMFContainer? {
        var current: KMFContainer? = this
        for (segment in query.split('/')) {
            if (segment == "") {
                continue
            }
            val open = segment.indexOf('[')
            if (open <= 0 || !segment.endsWith("]") || current == null) {
                return null
            }
            current = current.findByID(segment.substring(0, open), segment.substring(open + 1, segment.length - 1))
        }
        return current
    }

    override fun select(query: String): List<KMFContainer> {
        return selectByQuery(query).filterIsInstance<KMFContainer>()
    }

    override fun selectByQuery(query: String): List<Any> {
        val result = ArrayList<Any>()
        internal_selectByQuery(query, result)
        return result
    }

    /**
     * Reads the first refName[filter] segment of the query, selects the elements of that reference
     * that the filter keeps (the element of that key, else those DorbevioResolverCacheInternal.filter
     * keeps) and hands the rest of the query to each of them. A malformed query selects nothing.
     */
    fun internal_selectByQuery(query: String, result: MutableList<Any>) {
        val trimmed = query.removePrefix("/")
        val open = trimmed.indexOf('[')
        val close = trimmed.indexOf(']', open)
        if (open <= 0 || close < 0) {
            return
        }
        val refName = trimmed.substring(0, open)
        val queryID = trimmed.substring(open + 1, close).removePrefix("{").removeSuffix("}")
        val subquery = trimmed.substring(close + 1).removePrefix("/")
        val found = findByID(refName, queryID)
        val selected = if (found != null) listOf(found) else DorbevioResolverCacheInternal.filter(queryID, referencedBy(refName))
        for (elem in selected) {
            if (subquery == "") {
                result.add(elem)
            } else {
                (elem as KMFContainerImpl).internal_selectByQuery(subquery, result)
            }
        }
    }

    /** The elements that this element holds or refers to under one reference. */
    private fun referencedBy(refName: String): List<KMFContainer> {
        val elems = ArrayList<KMFContainer>()
        visitReferences(object : ModelVisitor() {
            override fun visit(elem: KMFContainer, refNameInParent: String, parent: KMFContainer) {
                if (refNameInParent == refName) {
                    elems.add(elem)
                }
            }
        })
        return elems
    }

    /** Hands a reached element to the visitor and, when recursive, visits it in turn. */
    fun internal_visit(visitor: ModelVisitor, internalElem: KMFContainer?, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean, refName: String) {
        if (internalElem == null) {
            return
        }
        if (nonContainedReference && recursive) {
            val visited = visitor.alreadyVisited ?: HashSet<KMFContainer>().also { visitor.alreadyVisited = it }
            if (!visited.add(internalElem)) {
                return
            }
        }
        visitor.visit(internalElem, refName, this)
        if (recursive) {
            internalElem.visit(visitor, recursive, containedReference, nonContainedReference)
        }
    }

    override fun visitContained(visitor: ModelVisitor) {
        visit(visitor, false, true, false)
    }

    override fun visitNotContained(visitor: ModelVisitor) {
        visit(visitor, false, false, true)
    }

    override fun visitReferences(visitor: ModelVisitor) {
        visit(visitor, false, true, true)
    }

    override fun deepVisitContained(visitor: ModelVisitor) {
        visit(visitor, true, true, false)
    }

    override fun deepVisitNotContained(visitor: ModelVisitor) {
        visitor.alreadyVisited = hashSetOf(this)
        visit(visitor, true, false, true)
    }

    override fun deepVisitReferences(visitor: ModelVisitor) {
        visitor.alreadyVisited = hashSetOf(this)
        visit(visitor, true, true, true)
    }

    /** The same meta class and equal attributes. */
    override fun modelEquals(similarObj: KMFContainer?): Boolean {
        return similarObj != null && similarObj.metaClassName() == metaClassName() && attributesOf(similarObj) == attributesOf(this)
    }

    /** modelEquals for this element and for everything that it contains, matched by path. */
    override fun deepModelEquals(similarObj: KMFContainer?): Boolean {
        if (!modelEquals(similarObj)) {
            return false
        }
        val mine = containedByPath(this)
        val theirs = containedByPath(similarObj!!)
        return mine.keys == theirs.keys && mine.all { (path, elem) -> elem.modelEquals(theirs.get(path)) }
    }

    /** A set trace for each attribute, an add trace for each element referred to. */
    override fun toTraces(attributes: Boolean, references: Boolean): List<ModelTrace> {
        val traces = ArrayList<ModelTrace>()
        if (attributes) {
            for ((name, value) in attributesOf(this)) {
                traces.add(ModelTrace(ActionType.SET, path(), name, null, value?.toString(), null))
            }
        }
        if (references) {
            for ((refName, elem) in referencesOf(this)) {
                traces.add(ModelTrace(ActionType.ADD, path(), refName, elem.path(), null, elem.metaClassName()))
            }
        }
        return traces
    }

    /**
     * What turns this element into similarObj: sets for the attributes that differ and adds and
     * removes for the references (diff); the same without removes (merge); or what both share
     * (inter).
     */
    override fun createTraces(similarObj: KMFContainer?, isInter: Boolean, isMerge: Boolean, onlyReferences: Boolean, onlyAttributes: Boolean): List<ModelTrace> {
        val traces = ArrayList<ModelTrace>()
        val other = similarObj ?: return traces
        if (!onlyReferences) {
            val mine = attributesOf(this)
            for ((name, value) in attributesOf(other)) {
                val shared = mine.containsKey(name) && mine.get(name) == value
                if (isInter == shared && (!isMerge || value != null)) {
                    traces.add(ModelTrace(ActionType.SET, path(), name, null, value?.toString(), null))
                }
            }
        }
        if (!onlyAttributes) {
            val mine = referencesOf(this).associateBy { (refName, elem) -> refName + "[" + elem.internalGetKey() + "]" }
            val theirs = referencesOf(other).associateBy { (refName, elem) -> refName + "[" + elem.internalGetKey() + "]" }
            for ((id, ref) in theirs) {
                if (isInter == mine.containsKey(id)) {
                    traces.add(ModelTrace(ActionType.ADD, path(), ref.first, ref.second.path(), null, ref.second.metaClassName()))
                }
            }
            if (!isInter && !isMerge) {
                for ((id, ref) in mine) {
                    if (!theirs.containsKey(id)) {
                        traces.add(ModelTrace(ActionType.REMOVE, path(), ref.first, ref.second.path(), null, null))
                    }
                }
            }
        }
        return traces
    }

    private fun attributesOf(elem: KMFContainer): Map<String, Any?> {
        val values = LinkedHashMap<String, Any?>()
        elem.visitAttributes(object : ModelAttributeVisitor {
            override fun visit(value: Any?, name: String, parent: KMFContainer) {
                values.put(name, value)
            }
        })
        return values
    }

    private fun referencesOf(elem: KMFContainer): List<Pair<String, KMFContainer>> {
        val refs = ArrayList<Pair<String, KMFContainer>>()
        elem.visitReferences(object : ModelVisitor() {
            override fun visit(elem: KMFContainer, refNameInParent: String, parent: KMFContainer) {
                refs.add(Pair(refNameInParent, elem))
            }
        })
        return refs
    }

    /** Everything that elem contains, by its path below elem. */
    private fun containedByPath(elem: KMFContainer): Map<String, KMFContainer> {
        val paths = HashMap<KMFContainer, String>()
        paths.put(elem, "")
        elem.deepVisitContained(object : ModelVisitor() {
            override fun visit(elem: KMFContainer, refNameInParent: String, parent: KMFContainer) {
                paths.put(elem, paths.get(parent) + "/" + refNameInParent + "[" + elem.internalGetKey() + "]")
            }
        })
        return paths.entries.associate { (e, p) -> p to e }
    }
}

/*
 * Elements are indexed in their holders by internalGetKey and located by path, while
 * reflexiveMutator and findByID give name-based access to each feature; that name-based access is
 * how opposite sides and re-indexing reach one another.
 */
package org.dorbevio.modeling.api

import org.dorbevio.modeling.api.events.ModelElementListener
import org.dorbevio.modeling.api.trace.ModelTrace
import org.dorbevio.modeling.api.util.ActionType
import org.dorbevio.modeling.api.util.ModelAttributeVisitor
import org.dorbevio.modeling.api.util.ModelVisitor

/**
 * What every model element offers: its place in the containment tree, look-ups, reflective
 * access, listeners, read-only state, comparison, traces and visiting.
 */
interface KMFContainer {

    fun eContainer(): KMFContainer?
    fun getRefInParent(): String?
    fun isRoot(): Boolean
    fun isDeleted(): Boolean
    fun delete()
    /**
     * The tests show "/" for a root and an empty path for an element with no container.
     */
    fun path(): String
    fun internalGetKey(): String?
    fun metaClassName(): String

    /**
     * A read-only element throws READ_ONLY_EXCEPTION on a change; setRecursiveReadOnly also
     * reaches contained elements, as the tests check.
     */
    fun isReadOnly(): Boolean
    fun isRecursiveReadOnly(): Boolean
    fun setInternalReadOnly()
    fun setInternalRecursiveReadOnly()
    fun setRecursiveReadOnly()

    /**
     * setOpposite false keeps the other side from calling back, and fireEvents false mutates
     * without notifying listeners; the implementations shown throw on a reference name they do not
     * hold.
     */
    fun reflexiveMutator(mutationType: ActionType, refName: String, value: Any?, setOpposite: Boolean, fireEvents: Boolean)
    /**
     * Returns null for an unknown relation rather than throwing, as reflectiveAccess checks.
     */
    fun findByID(relationName: String, idP: String): KMFContainer?
    fun findByPath(query: String): KMFContainer?
    fun select(query: String): List<KMFContainer>
    fun selectByQuery(query: String): List<Any>

    fun addModelElementListener(lst: ModelElementListener)
    fun removeModelElementListener(lst: ModelElementListener)
    fun removeAllModelElementListeners()
    fun addModelTreeListener(lst: ModelElementListener)
    fun removeModelTreeListener(lst: ModelElementListener)
    fun removeAllModelTreeListeners()

    fun modelEquals(similarObj: KMFContainer?): Boolean
    fun deepModelEquals(similarObj: KMFContainer?): Boolean
    fun createTraces(similarObj: KMFContainer?, isInter: Boolean, isMerge: Boolean, onlyReferences: Boolean, onlyAttributes: Boolean): List<ModelTrace>
    fun toTraces(attributes: Boolean, references: Boolean): List<ModelTrace>

    fun visit(visitor: ModelVisitor, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean)
    fun visitAttributes(visitor: ModelAttributeVisitor)
    fun visitContained(visitor: ModelVisitor)
    fun visitNotContained(visitor: ModelVisitor)
    fun visitReferences(visitor: ModelVisitor)
    fun deepVisitContained(visitor: ModelVisitor)
    fun deepVisitNotContained(visitor: ModelVisitor)
    fun deepVisitReferences(visitor: ModelVisitor)
}

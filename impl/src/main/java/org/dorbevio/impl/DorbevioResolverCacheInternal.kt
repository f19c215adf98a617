package org.dorbevio.impl

import org.dorbevio.modeling.api.KMFContainer
import org.dorbevio.modeling.api.util.ModelAttributeVisitor

/**
 * The filter of a query segment: "*" keeps every element, "attr=value,attr=value" keeps those
 * whose attributes match every test, anything else keeps those whose key matches. A '*' in a
 * value or a key stands for any text.
 */
object DorbevioResolverCacheInternal {

    fun filter(queryID: String, elements: Collection<Any?>): List<Any> {
        val candidates = elements.filterIsInstance<KMFContainer>()
        if (queryID == "*") {
            return candidates
        }
        if (!queryID.contains('=')) {
            return candidates.filter { matches(queryID, it.internalGetKey()) }
        }
        val tests = queryID.split(',').map { it.substringBefore('=').trim() to it.substringAfter('=').trim() }
        return candidates.filter { elem ->
            val attributes = HashMap<String, Any?>()
            elem.visitAttributes(object : ModelAttributeVisitor {
                override fun visit(value: Any?, name: String, parent: KMFContainer) {
                    attributes.put(name, value)
                }
            })
            tests.all { (name, pattern) -> attributes.containsKey(name) && matches(pattern, attributes.get(name)?.toString()) }
        }
    }

    private fun matches(pattern: String, value: String?): Boolean {
        if (value == null) {
            return false
        }
        return Regex(pattern.split('*').joinToString(".*") { Regex.escape(it) }).matches(value)
    }
}

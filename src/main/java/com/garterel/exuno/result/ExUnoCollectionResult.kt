/*
 * Collects resources and parent-child relationships in insertion order, with no check for
 * duplicates. Each lookup filters by type on every call. toString lists every resource, then each
 * relationship as two ids joined by an arrow.
 */
package com.garterel.exuno.result

import com.garterel.exuno.common.ToStringUtils

/**
 * The resources and relationships that one collection found.
 */
class ExUnoCollectionResult : ICollectionResult {

    private val resources = ArrayList<IResource>()
    private val relationships = ArrayList<IRelationship>()

    /**
     * Builds a fresh list on each call, empty when no resource has the type, so changing the list
     * leaves this result untouched.
     */
    override fun getResourcesOfType(type: String): ArrayList<IResource> = ArrayList(resources.filter { it.type == type })

    fun addResource(resource: IResource) {
        resources += resource
    }

    fun addResources(resources: Collection<IResource>) {
        this.resources += resources
    }

    fun addRelationships(relationships: Collection<IRelationship>) {
        this.relationships += relationships
    }

    /**
     * The relationship reads its ids from the resources later, so metrics changed after this call
     * still show.
     */
    fun addParentChildRelationship(parent: IResource, child: IResource) {
        relationships += ExUnoRelationship(parent, child)
    }

    override fun toString(): String = buildString {
        appendLine(ToStringUtils.fullHeader("Collection Result"))
        appendLine("${resources.size} resource(s), ${relationships.size} relationship(s)")
        resources.forEach { appendLine().appendLine(it) }
        appendLine().append(ToStringUtils.sectionHeader("Relationships"))
        relationships.forEach { relationship ->
            val (one, two) = relationship.resourceIds
            append("\n  $one -> $two")
        }
    }

}

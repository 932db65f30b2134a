/*
 * Adds shorthand views of a relationship's two resource IDs and types.
 */
package com.garterel.exuno.result

internal inline val IRelationship.resourceIds: Pair<String, String> get() = resourceOneId to resourceTwoId

/**
 * When both ends share a type, the set has one element.
 */
internal inline val IRelationship.resourceTypes: Set<String> get() = setOf(resourceOneType, resourceTwoType)

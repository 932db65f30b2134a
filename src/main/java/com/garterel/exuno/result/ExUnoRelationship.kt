package com.garterel.exuno.result

/**
 * Relates [resourceOne], the parent, to [resourceTwo], the child. The ids are read from the
 * resources when asked for.
 */
class ExUnoRelationship(private val resourceOne: IResource, private val resourceTwo: IResource) : IRelationship {

    override val resourceOneId: String get() = resourceOne.uniqueId
    override val resourceTwoId: String get() = resourceTwo.uniqueId
    override val resourceOneType: String get() = resourceOne.type
    override val resourceTwoType: String get() = resourceTwo.type

    override fun toString(): String = resourceIds.let { (one, two) -> "$one -> $two" }

}

package com.garterel.exuno.definition

import com.garterel.exuno.common.ToStringUtils

/**
 * A collection result definition; this one describes no resource types.
 */
class CollectionResultDefinition : ICollectionResultDefinition {

    override fun toString(): String = ToStringUtils.fullHeader("Collection Result Definition") + "\n  (no resource types described)"

}

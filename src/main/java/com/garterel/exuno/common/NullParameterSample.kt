/*
 * Keeps non-null resources in a private list, and skips a null resource with a logged warning.
 */
package com.garterel.exuno.common

import com.garterel.exuno.result.IResource

internal class NullParameterSample {

    private val resources = mutableListOf<IResource>()

    fun addResource(resource: IResource?) = whenParameterNotNull(resource, "resource", "resource not added to collection") {
        resources += it
    }

}

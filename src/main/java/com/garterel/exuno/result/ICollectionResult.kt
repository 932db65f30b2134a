/*
 * What collection returns: resources looked up by their type string.
 */
package com.garterel.exuno.result

interface ICollectionResult {
    fun getResourcesOfType(type: String): ArrayList<IResource>
}

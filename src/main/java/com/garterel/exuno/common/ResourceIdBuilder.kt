/*
 * Holds a private message stating that the resource ID format is internal.
 */
package com.garterel.exuno.common

private const val ID_FORMAT_IS_INTERNAL = "The format of Ex Uno resource IDs is standardized and its implementation details should not be of interest to consumers"

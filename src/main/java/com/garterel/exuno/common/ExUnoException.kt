package com.garterel.exuno.common

/**
 * The failure of a Data Collector's work. Java callers see it as a checked exception.
 */
open class ExUnoException @JvmOverloads constructor(message: String?, cause: Throwable? = null) : Exception(message, cause)

package com.garterel.exuno.common

/**
 * Thrown by a fatal error definition; [type] is the type of that definition.
 */
class FatalExUnoException(val type: String?, message: String?) : ExUnoException(message)

package com.garterel.exuno.definition.errors

import com.garterel.exuno.common.ExUnoErrorData
import com.garterel.exuno.common.ExUnoErrorSeverity
import com.garterel.exuno.common.FatalExUnoException
import com.garterel.exuno.definition.ErrorDefinition
import com.garterel.exuno.logging.ExUnoLogger

/**
 * An error definition with fatal severity. Failing with it stops the Data Collector's execution
 * by throwing a [FatalExUnoException].
 */
open class FatalErrorDefinition(type: String?, typeLabel: String?) : ErrorDefinition(type, typeLabel) {

    /**
     * Set in init so every instance, subclasses included, starts with fatal severity whatever the
     * constructor arguments are.
     */
    init {
        severity = ExUnoErrorSeverity.FATAL
    }

    /**
     * Fails the Data Collection execution with a message.
     */
    @Deprecated(
        message = "Please use the compiler-friendly failExecution() instead",
        replaceWith = ReplaceWith("failExecution(message)")
    )
    /**
     * Declared as Unit, so the compiler can't tell callers it never returns; failExecution returns
     * Nothing instead.
     */
    open fun failCollection(message: String?) {
        throw FatalExUnoException(type, message)
    }

    /**
     * Fails the Data Collection execution with a message.
     */
    fun failExecution(message: String): Nothing = throw FatalExUnoException(type, message)

    /**
     * A fatal error expects at most one entry: only the first text is used, and extra entries are
     * just logged. With no entries a generic message is returned.
     */
    override fun buildMessage(errorData: Collection<ExUnoErrorData>): String {
        if (errorData.size > 1) {
            ExUnoLogger.get()?.let { logger ->
                if (logger.isErrorEnabled) {
                    logger.error("Received an unexpected amount of error data (${errorData.size}) for fatal error type `$typeLabel`.")
                }
            }
        }
        return errorData.firstOrNull()?.text ?: "A fatal exception occurred during collection."
    }

}

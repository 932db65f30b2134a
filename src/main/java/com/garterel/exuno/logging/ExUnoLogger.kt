package com.garterel.exuno.logging

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The Ex Uno log, through SLF4J: the binding on the class path decides where it goes.
 */
object ExUnoLogger {

    private val logger: Logger = LoggerFactory.getLogger("com.garterel.exuno")

    @JvmStatic
    fun get(): Logger? = logger

    @JvmStatic
    fun trace(message: String?) = logger.trace(message)

    @JvmStatic
    fun debug(message: String?) = logger.debug(message)

    @JvmStatic
    fun debug(message: String?, throwable: Throwable?) = logger.debug(message, throwable)

    @JvmStatic
    fun warn(message: String?) = logger.warn(message)

    @JvmStatic
    fun error(message: String?) = logger.error(message)

    @JvmStatic
    fun error(message: String?, throwable: Throwable?) = logger.error(message, throwable)

}

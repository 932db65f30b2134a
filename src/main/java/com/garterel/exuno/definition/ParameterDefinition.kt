package com.garterel.exuno.definition

/**
 * One parameter of the connection info: required and shown in the clear unless said otherwise.
 */
open class ParameterDefinition(val key: String, val label: String) {

    var required = true
        private set

    var sensitive = false
        private set

    fun asOptional(): ParameterDefinition = apply { required = false }

    fun asSensitive(): ParameterDefinition = apply { sensitive = true }

    /**
     * What is wrong with a given, non-blank value, or null when it is right.
     */
    internal open fun problemWith(value: String): String? = null

    override fun toString(): String =
        "$key ($label)" + (if (required) ", required" else ", optional") + (if (sensitive) ", sensitive" else "")

}

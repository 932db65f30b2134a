package com.garterel.exuno.definition

/**
 * A port parameter: a value passes when it is a port number, 1 to 65535.
 */
class PortParameterDefinition(key: String, label: String) : ParameterDefinition(key, label) {

    override fun problemWith(value: String): String? =
        if (value.all(Char::isDigit) && value.toIntOrNull() in 1..65535) null else "'$value' is not a port number (1 to 65535)"

}

package com.garterel.exuno.request

/**
 * The settings of one connection, by key, as the host takes them from the user.
 */
class ConnectionInfo {

    private val values = LinkedHashMap<String, String?>()

    fun add(key: String, value: String?) {
        values[key] = value
    }

    fun get(key: String): String? = values[key]

    /**
     * True when the key holds a value, blank or not.
     */
    fun has(key: String): Boolean = values[key] != null

}

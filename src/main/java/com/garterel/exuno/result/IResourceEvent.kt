/*
 * Something that happened to a resource, with type, label, optional severity, message and time.
 */
package com.garterel.exuno.result

import java.util.Date

interface IResourceEvent {

    enum class Severity {
        INFO,
        DEBUG,
        WARNING,
        CRITICAL,
        SERIOUS
    }

    val type: String
    val typeLabel: String
    val severity: Severity?
    val message: String
    val timestamp: Date
}

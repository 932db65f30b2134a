/*
 * An immutable resource event; toString prints severity, label, an ISO-8601 instant and the
 * message.
 */
package com.garterel.exuno.result

import java.util.Date

class ExUnoEvent(
    override val type: String,
    override val typeLabel: String,
    override val severity: IResourceEvent.Severity?,
    override val message: String,
    override val timestamp: Date
) : IResourceEvent {

    override fun toString(): String = "$severity $typeLabel at ${timestamp.toInstant()}: $message"

}

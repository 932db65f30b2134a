/*
 * Checks a host name against the forms that the accept methods switch on, each of which stores a
 * predicate under a readable name in insertion order. A value passes when any stored predicate
 * accepts it; otherwise the message joins every stored name with "or". With no accept method
 * called nothing is stored, so every value fails.
 */
package com.garterel.exuno.definition

/**
 * A host name parameter: a value passes when it has one of the accepted forms.
 */
class HostnameParameterDefinition(key: String, label: String) : ParameterDefinition(key, label) {

    private val accepted = LinkedHashMap<String, (String) -> Boolean>()

    fun acceptIpv4(): HostnameParameterDefinition = apply { accepted["an IPv4 address"] = ::isIpv4 }

    fun acceptIpv6(): HostnameParameterDefinition = apply { accepted["an IPv6 address"] = ::isIpv6 }

    fun acceptShortName(): HostnameParameterDefinition = apply { accepted["a short name"] = { isLabel(it) } }

    fun acceptFqdn(): HostnameParameterDefinition = apply {
        accepted["a fully qualified domain name"] = { value ->
            value.removeSuffix(".").split('.').let { labels -> labels.size > 1 && labels.all(::isLabel) && !labels.last().all(Char::isDigit) }
        }
    }

    override fun problemWith(value: String): String? =
        if (accepted.values.any { it(value) }) null
        else "'$value' is not ${accepted.keys.joinToString(" or ")}"

    override fun toString(): String = super.toString() + ", accepts " + accepted.keys.joinToString(", ")

    private companion object {
        fun isLabel(value: String) = value.length in 1..63 && LABEL.matches(value)

        fun isIpv4(value: String): Boolean =
            value.split('.').let { parts -> parts.size == 4 && parts.all { it.length in 1..3 && it.all(Char::isDigit) && it.toInt() <= 255 } }

        // Allows at most one ::, and a trailing IPv4 part counts as two groups; the width must be
        // under 8 with :: (::1 gives 1) or exactly 8 without it.
        fun isIpv6(value: String): Boolean {
            val halves = value.split("::")
            if (halves.size > 2) return false
            val groups = halves.flatMap { half -> if (half.isEmpty()) emptyList() else half.split(':') }
            val lastIsIpv4 = groups.isNotEmpty() && isIpv4(groups.last())
            val hexGroups = if (lastIsIpv4) groups.dropLast(1) else groups
            val width = hexGroups.size + if (lastIsIpv4) 2 else 0
            return hexGroups.all { it.length in 1..4 && it.all { c -> c.isDigit() || c.lowercaseChar() in 'a'..'f' } } &&
                if (halves.size == 2) width < 8 else width == 8
        }

        val LABEL = Regex("[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?")
    }

}

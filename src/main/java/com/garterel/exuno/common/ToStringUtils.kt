package com.garterel.exuno.common

/**
 * In fullHeader the dash rules match the section header's length: name "A" gives "--- A ---" (9
 * characters) between two 9-dash lines, joined by "\n" with no trailing newline.
 */
object ToStringUtils {

    /**
     * A simple decoration for a [name]. For example, `sectionHeader` might be used when writing output for a
     * `Resource` in `toString` implementations:
     * ```
     * override fun toString(): String = buildString {
     *     appendln(ToStringUtils.sectionHeader(RESOURCE_ATTRIBUTES))
     *     appendAttributes()
     *     appendln()
     *     appendln(ToStringUtils.sectionHeader(RESOURCE_GROUPS))
     *     appendResourceGroups()
     * }
     * ```
     */
    @JvmStatic
    fun sectionHeader(name: String): String = "--- $name ---"

    /**
     * Builds a full header that includes lines for [sectionHeader] output. This may be useful for initial objects like [Resource] instances:
     * ```
     * override fun toString(): String = buildString {
     *     appendln(ToStringUtils.fullHeader(RESOURCE_TITLE))
     *     appendResourceAttributes()
     *     appendln()
     *     appendln(ToStringUtils.sectionHeader(RESOURCE_GROUPS))
     *     appendResourceGroups()
     * }
     * ```
     */
    @JvmStatic
    fun fullHeader(name: String): String =
        sectionHeader(name)
                .let { sectionHeader -> "-".repeat(sectionHeader.length).run { arrayOf(this, sectionHeader, this) } }
                .joinToString(separator = "\n")

}

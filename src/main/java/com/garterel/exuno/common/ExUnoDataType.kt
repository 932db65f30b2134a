/*
 * Kinds of value the metric tables in Constants give each entry.
 */
package com.garterel.exuno.common

enum class ExUnoDataType {
    INTEGER,
    FLOAT,
    BOOLEAN,
    COUNTER,
    ENUM,
    DELIMITED_STRING,
    STRING
}

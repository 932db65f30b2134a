/*
 * Supplies a fresh synchronized, empty list to hold error data.
 */
package com.garterel.exuno.common

import java.util.Collections
import java.util.function.Function

internal object ErrorDataSupplier : Function<String, Collection<ExUnoErrorData>> {

    /**
     * The errorType argument is ignored, and each call builds a new list.
     */
    override fun apply(errorType: String): Collection<ExUnoErrorData> = Collections.synchronizedList(mutableListOf<ExUnoErrorData>())

}

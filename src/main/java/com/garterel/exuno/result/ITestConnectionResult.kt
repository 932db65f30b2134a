package com.garterel.exuno.result

interface ITestConnectionResult {

    /**
     * True when a critical result failed; a failed optional result does not count.
     */
    fun failed(): Boolean
}

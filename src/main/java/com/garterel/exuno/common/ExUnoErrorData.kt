package com.garterel.exuno.common

/**
 * One occurrence of an error, with the text that tells of it.
 */
class ExUnoErrorData(val text: String?)

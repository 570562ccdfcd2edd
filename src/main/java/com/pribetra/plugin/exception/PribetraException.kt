package com.pribetra.plugin.exception

/**
 * Raised when no id source yields an id. Unchecked, so sources may throw it without declaring it.
 */
class PribetraException : RuntimeException()

package com.example.qiwan.sdk.base.config

/**
 * Absolute URLs of the H5 pages on the configured host.
 */
object ApiPath {
    /** Privacy policy. */
    @JvmStatic
    fun policyIdeal(): String = Configurator.getInstance().urlWrapper("/policy.html")

    /** Terms of service. */
    @JvmStatic
    fun serviceIdeal(): String = Configurator.getInstance().urlWrapper("/service.html")

    /** Registration agreement. */
    @JvmStatic
    fun registerProtocol(): String = Configurator.getInstance().urlWrapper("/register.html")
}

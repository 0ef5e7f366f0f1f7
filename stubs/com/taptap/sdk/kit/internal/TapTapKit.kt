/*
 * Stand-in for the TapTap SDK kit's settings (not the real SDK): which server the kit's HTTP
 * client talks to and whether it runs against the test environment. Both are settings read from
 * system properties; the base URL defaults to the local stub server.
 */
package com.taptap.sdk.kit.internal

object TapTapKit {
    /** Base URL of every request the kit sends (system property "taptap.kit.baseUrl"). */
    val baseUrl: String
        get() = System.getProperty("taptap.kit.baseUrl", "http://127.0.0.1:18631")

    /** True when the kit runs against the test environment (system property "taptap.kit.rnd"). */
    fun isRND(): Boolean = java.lang.Boolean.getBoolean("taptap.kit.rnd")
}

/*
 * Stand-in for the TapTap SDK kit's JSON setup (not the real SDK): one kotlinx.serialization Json
 * that skips unknown keys, so server answers may carry more fields than the beans name.
 */
package com.taptap.sdk.kit.internal.json

import kotlinx.serialization.json.Json

object TapJson {
    val json: Json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
        explicitNulls = false
    }
}

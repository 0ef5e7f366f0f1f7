/*
 * Decodes a JSON element into a reified type with the shared TapJson configuration. A null element
 * gives null, and any decode exception is logged and also gives null.
 */
package com.taptap.payment.protocol.utils

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.serializer

@OptIn(ExperimentalSerializationApi::class)
object TapJsonUtils {
    inline fun <reified T> decodeFromJsonElement(element: JsonElement?): T? {
        try {
            return element?.let {
                // The serializer is looked up for nullable T, so a JSON null decodes to null.
                TapJson.json.decodeFromJsonElement<T?>(
                    TapJson.json.serializersModule.serializer(),
                    element
                )
            }
        } catch (ex: Exception) {
            TapLogger.loge("TapJson", throwable = ex)
            return null
        }
    }
}

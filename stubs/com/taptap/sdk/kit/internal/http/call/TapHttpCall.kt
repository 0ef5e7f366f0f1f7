/*
 * Stand-in for the TapTap SDK kit's call (not the real SDK): sends the request on the IO
 * dispatcher, reads the answer as a TapHttpResponse envelope and hands it to the parser. IO
 * failures (and answers that are no envelope) are failed Results with an IOException.
 */
package com.taptap.sdk.kit.internal.http.call

import com.taptap.sdk.kit.internal.bean.TapHttpResponse
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.http.param.AbsTapHttpParam
import com.taptap.sdk.kit.internal.json.TapJson
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject

class TapHttpCall<T>(
    private val param: AbsTapHttpParam<*>,
    private val parser: TapHttpParser<T>,
    private val retry: TapHttpRetry,
) {
    suspend fun enqueueResult(): Result<T> = withContext(Dispatchers.IO) {
        var failure: IOException? = null
        repeat(retry.times + 1) {
            try {
                return@withContext parser.parse(execute())
            } catch (e: IOException) {
                failure = e
            }
        }
        Result.failure(failure!!)
    }

    private fun execute(): TapHttpResponse<JsonObject> {
        param.http.client.newCall(param.toRequest()).execute().use { response ->
            val text = response.body()?.string().orEmpty()
            return try {
                TapJson.json.decodeFromString(TapHttpResponse.serializer(JsonObject.serializer()), text)
            } catch (e: Exception) {
                throw IOException("HTTP ${response.code()}: $text", e)
            }
        }
    }
}

/*
 * Stand-in for the TapTap SDK kit's response handler (not the real SDK): gives the call's Result
 * for a response it handles (a failure), or null to leave a successful response to the parser.
 */
package com.taptap.sdk.kit.internal.http.hanlder

import com.taptap.sdk.kit.internal.bean.TapHttpResponse
import kotlinx.serialization.json.JsonObject

interface ITapHttpResponseHandler<T> {
    fun handleResponse(response: TapHttpResponse<JsonObject>?): Result<T>?
}

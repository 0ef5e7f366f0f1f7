/*
 * Stand-in for the TapTap SDK kit's response envelope (not the real SDK): every answer of the
 * server is {"success": true|false, "data": ...}; a failed answer's data is a TapHttpResponseError.
 */
package com.taptap.sdk.kit.internal.bean

import kotlinx.serialization.Serializable

@Serializable
class TapHttpResponse<T>(
    val success: Boolean? = null,
    val data: T? = null,
)

@Serializable
class TapHttpResponseError(
    val code: Int? = null,
    val error: String? = null,
    val msg: String? = null,
)

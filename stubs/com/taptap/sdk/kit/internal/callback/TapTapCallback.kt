/*
 * Stand-in for the TapTap SDK kit's callback (not the real SDK).
 */
package com.taptap.sdk.kit.internal.callback

import com.taptap.sdk.kit.internal.exception.TapTapException

interface TapTapCallback<T> {
    fun onSuccess(result: T)

    fun onCancel() {}

    fun onFail(exception: TapTapException)
}

/*
 * Stand-in for the TapTap SDK kit's exceptions (not the real SDK).
 */
package com.taptap.sdk.kit.internal.exception

open class TapTapException(message: String?) : Exception(message)

class TapSdkNotInitializedException(message: String?) : TapTapException(message)

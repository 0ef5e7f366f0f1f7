/*
 * Stand-in for the TapTap SDK kit's retry policy (not the real SDK): how many more times a call
 * is sent after an IO failure. NoneRetry sends it once.
 */
package com.taptap.sdk.kit.internal.http.hanlder

abstract class TapHttpRetry(val times: Int) {
    class NoneRetry : TapHttpRetry(0)
}

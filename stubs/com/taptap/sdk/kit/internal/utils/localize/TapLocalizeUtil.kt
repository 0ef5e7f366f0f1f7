/*
 * Stand-in for the TapTap SDK kit's localisation helper (not the real SDK): the kit sets no
 * language of its own here, so the context keeps the device's locale.
 */
package com.taptap.sdk.kit.internal.utils.localize

import android.content.Context

object TapLocalizeUtil {
    fun wrapperContext(base: Context?): Context? = base
}

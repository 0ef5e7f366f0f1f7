/*
 * Stand-in for the TapTap SDK's service injection (not the real SDK): the first service of a type,
 * or null when none is listed.
 */
package com.taptap.sdk.servicemanager.utils

import com.taptap.sdk.servicemanager.ServiceManager

object ServiceManagerComponent {
    inline fun <reified T : Any> injectOrNull(): Lazy<T?> = lazy { ServiceManager.getServices(T::class.java).firstOrNull() }
}

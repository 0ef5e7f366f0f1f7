/*
 * Stand-in for the TapTap SDK's service manager (not the real SDK): the implementations of an
 * interface are the classes listed in META-INF/services/<interface> (java.util.ServiceLoader),
 * each made once.
 */
package com.taptap.sdk.servicemanager

import java.util.ServiceLoader
import java.util.concurrent.ConcurrentHashMap

object ServiceManager {
    private val services = ConcurrentHashMap<Class<*>, List<Any>>()

    @Suppress("UNCHECKED_CAST")
    fun <T> getServices(clazz: Class<T>): List<T> =
        services.getOrPut(clazz) { ServiceLoader.load(clazz, clazz.classLoader).toList() as List<Any> } as List<T>
}

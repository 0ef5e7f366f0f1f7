/*
 * Stand-in for the TapTap SDK's service marker (not the real SDK): marks an implementation that
 * ServiceManager hands out; it is listed under META-INF/services/<interface>.
 */
package com.taptap.sdk.servicemanager.annotation

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Service

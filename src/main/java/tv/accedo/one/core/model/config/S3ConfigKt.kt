/*
 * Keeps only integrations whose activeForFeatures contains ANALYTICS, keys unchanged.
 */
@file:JvmName("S3ConfigKt")

package tv.accedo.one.core.model.config

val Map<String, Integration>.analytics: Map<String, Integration>
    get() = filter { integration -> integration.value.activeForFeatures.contains("ANALYTICS") }

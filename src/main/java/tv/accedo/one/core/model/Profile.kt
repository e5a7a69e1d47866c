/*
 * Holds a serializable user profile with free-form attribute and preference maps and a nested
 * device location, all defaulted so any can be absent. The email is derived lazily from the
 * attributes.
 */
package tv.accedo.one.core.model

import app.extensions.AnySerializer
import kotlinx.serialization.Serializable

@Serializable
data class Profile(
    val attributes: Map<String, @Serializable(AnySerializer::class) Any> = emptyMap(),
    val preferences: Map<String, @Serializable(AnySerializer::class) Any> = emptyMap(),
    val device: Device = Device(),
) {
    // Value of the first attribute whose key matches "email" ignoring case
    val email by lazy {
        // Computed once on first access. It is null when no key matches, otherwise the matched
        // value's string form.
        attributes.keys.firstOrNull { it.equals("email", ignoreCase = true) }?.let { attributes[it].toString() }
    }

    @Serializable
    data class Device(
        val location: Location = Location(),
    ) {
        /**
         * Each code defaults to an empty string when not supplied.
         */
        @Serializable
        data class Location(
            val countryCode: String = "",
            val regionCode: String = "",
            val metroCode: String = "",
        )
    }
}

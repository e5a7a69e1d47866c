/*
 * Defines a sealed, serializable advertisement model with type name constants and a serializers
 * module that maps type discriminators to its subclasses.
 */
package tv.accedo.one.core.model.content

import kotlinx.serialization.Serializable
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass

@Serializable
sealed class Advertisement {
    /**
     * Every subclass must supply a label.
     */
    abstract val label: String

    companion object {
        const val TYPE_GENERIC = "GENERIC"
        const val TYPE_VAST_1 = "VAST_1"
        const val TYPE_VAST_2 = "VAST_2"
        const val TYPE_VAST_3 = "VAST_3"
        const val TYPE_VAST_4 = "VAST_4"
        const val TYPE_VMAP = "VMAP"
        const val TYPE_GOOGLE_IMA_DAI = "GOOGLE_IMA_DAI"
        /**
         * Holds only the four VAST version names, in version order; VMAP, generic and IMA DAI
         * names are not included.
         */
        val VAST_TYPES = listOf(TYPE_VAST_1, TYPE_VAST_2, TYPE_VAST_3, TYPE_VAST_4)

        // Unknown type discriminators fall back to the VAST/VMAP serializer
        val serializersModule = SerializersModule {
            polymorphic(Advertisement::class) {
                subclass(AdvertisementGeneric::class)
                subclass(AdvertisementGoogleImaDai::class)
                // AdvertisementVastVmap is not registered as a subclass here, so this default is
                // its only route in this module.
                defaultDeserializer { AdvertisementVastVmap.serializer() }
            }
        }
    }
}

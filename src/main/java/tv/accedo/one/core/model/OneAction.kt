/*
 * Roots a sealed, parcelable action hierarchy whose JSON subtype is picked by the "kind" field
 * instead of the default type discriminator.
 */
package tv.accedo.one.core.model

import android.os.Parcelable
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic

@Serializable
@JsonClassDiscriminator("kind")
sealed class OneAction : Parcelable {
    /**
     * Takes effect only once registered in the decoding Json instance's serializersModule.
     */
    companion object {
        // Unrecognised "kind" values fall back to OneActionUnknown
        val serializersModule = SerializersModule {
            polymorphic(OneAction::class) {
                defaultDeserializer { OneActionUnknown.serializer() }
            }
        }
    }
}

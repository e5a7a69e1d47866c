/*
 * Holds one element of an authentication form as a data model. It can be decoded with
 * kotlinx.serialization and passed between Android components as a Parcelable. writeToParcel and
 * CREATOR must handle the same fields in the same order. Each nested list goes out as a count
 * followed by its elements, so changing one side alone shifts every later read. The nested Value
 * and Validation classes follow the same pattern and are written inline by the outer object.
 */
package tv.accedo.one.core.model.components

import android.os.Parcel
import android.os.Parcelable
import app.extensions.AnySerializer
import kotlinx.serialization.Serializable

/**
 * defaultValue is typed Any and decoded through AnySerializer, so its runtime type depends on the
 * input. On the parcel side it goes through writeValue and readValue, which accept only types that
 * Parcel can marshal.
 */
@Serializable
public data class AuthDisplayComponent(
    public val type: String = TYPE_UNKNOWN,
    public val variant: String = VARIANT_TEXT,
    public val key: String = "",
    public val label: String = "",
    public val placeholder: String = "",
    @Serializable(with = AnySerializer::class) public val defaultValue: Any = "",
    public val required: Boolean = false,
    public val description: String = "",
    public val values: List<Value> = emptyList(),
    public val validations: List<Validation> = emptyList()
) : Parcelable {
    public companion object {
        public const val TYPE_INPUT: String = "input"
        public const val TYPE_TEXT: String = "text"
        public const val TYPE_IMAGE: String = "image"
        public const val TYPE_UNKNOWN: String = "unknown"

        public const val VARIANT_EMAIL: String = "email"
        public const val VARIANT_PASSWORD: String = "password"
        public const val VARIANT_SELECT: String = "select"
        public const val VARIANT_CHECKBOX: String = "checkbox"
        public const val VARIANT_TEXT: String = "text"

        @JvmField
        public val CREATOR: Parcelable.Creator<AuthDisplayComponent> =
            object : Parcelable.Creator<AuthDisplayComponent> {
                // Reads fields in exactly the order writeToParcel writes them. The !! calls rely
                // on every string having been written from a non-nullable property. readValue
                // resolves defaultValue's class with this class's loader.
                override fun createFromParcel(parcel: Parcel): AuthDisplayComponent =
                    AuthDisplayComponent(
                        type = parcel.readString()!!,
                        variant = parcel.readString()!!,
                        key = parcel.readString()!!,
                        label = parcel.readString()!!,
                        placeholder = parcel.readString()!!,
                        defaultValue = parcel.readValue(AuthDisplayComponent::class.java.classLoader)!!,
                        required = parcel.readInt() != 0,
                        description = parcel.readString()!!,
                        values =
                        List(parcel.readInt()) {
                            // List(n) runs this block n times in index order, and each call
                            // consumes one Value from the parcel. For example, a count of 2 reads
                            // two key/value string pairs.
                            Value.CREATOR.createFromParcel(parcel)
                        },
                        validations =
                        List(parcel.readInt()) {
                            Validation.CREATOR.createFromParcel(parcel)
                        }
                    )

                override fun newArray(size: Int): Array<AuthDisplayComponent?> = arrayOfNulls(size)
            }
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(type)
        out.writeString(variant)
        out.writeString(key)
        out.writeString(label)
        out.writeString(placeholder)
        out.writeValue(defaultValue)
        // Writes the Boolean as 1 or 0, and the reader treats any nonzero int as true.
        out.writeInt(if (required) 1 else 0)
        out.writeString(description)
        // The count goes first so the reader's List(size) knows how many elements follow. An empty
        // list writes only 0.
        out.writeInt(values.size)
        for (value in values) {
            // Writes the element straight into the same parcel with no type header, so the reader
            // must call Value.CREATOR at exactly this position.
            value.writeToParcel(out, flags)
        }
        out.writeInt(validations.size)
        for (validation in validations) {
            validation.writeToParcel(out, flags)
        }
    }

    /**
     * Both properties lack defaults, so a decoded entry must supply key and value.
     */
    @Serializable
    public data class Value(
        val key: String,
        val value: String
    ) : Parcelable {
        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<Value> =
                object : Parcelable.Creator<Value> {
                    override fun createFromParcel(parcel: Parcel): Value = Value(parcel.readString()!!, parcel.readString()!!)

                    override fun newArray(size: Int): Array<Value?> = arrayOfNulls(size)
                }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(key)
            out.writeString(value)
        }
    }

    /**
     * Every property has a default, so decoding accepts a validation with any subset of fields.
     */
    @Serializable
    public data class Validation(
        val message: String = "",
        val regexp: String = "",
        val match: String = "",
        val remote: Boolean = false
    ) : Parcelable {
        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<Validation> =
                object : Parcelable.Creator<Validation> {
                    // The arguments are positional and must stay in the order message, regexp,
                    // match, remote, matching writeToParcel below.
                    override fun createFromParcel(parcel: Parcel): Validation = Validation(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt() != 0
                    )

                    override fun newArray(size: Int): Array<Validation?> = arrayOfNulls(size)
                }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(message)
            out.writeString(regexp)
            out.writeString(match)
            out.writeInt(if (remote) 1 else 0)
        }
    }
}

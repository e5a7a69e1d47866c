/*
 * Builds an Android Bundle from key/value pairs, sized to the pair count, by testing each value's
 * runtime type and calling the matching typed put method. The order of the when branches matters:
 * scalars and specific reference types come first, object arrays are split by their element class
 * through reflection, and Serializable is tried late as a catch-all. A value that fits no branch
 * throws IllegalArgumentException naming the key. If a key is repeated, the later pair overwrites
 * the earlier one.
 */
package app.bundles

import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.util.Size
import android.util.SizeF
import java.io.Serializable

public fun bundleOf(vararg pairs: Pair<String, Any?>): Bundle = Bundle(pairs.size).apply {
    for ((key, value) in pairs) {
        when (value) {
            null -> putString(key, null) // Any nullable type will suffice.

            // Scalars
            is Boolean -> putBoolean(key, value)
            is Byte -> putByte(key, value)
            is Char -> putChar(key, value)
            is Double -> putDouble(key, value)
            is Float -> putFloat(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Short -> putShort(key, value)

            // References
            is Bundle -> putBundle(key, value)
            is CharSequence -> putCharSequence(key, value)
            is Parcelable -> putParcelable(key, value)

            // Scalar arrays
            is BooleanArray -> putBooleanArray(key, value)
            is ByteArray -> putByteArray(key, value)
            is CharArray -> putCharArray(key, value)
            is DoubleArray -> putDoubleArray(key, value)
            is FloatArray -> putFloatArray(key, value)
            is IntArray -> putIntArray(key, value)
            is LongArray -> putLongArray(key, value)
            is ShortArray -> putShortArray(key, value)

            // Reference arrays
            is Array<*> -> {
                // The element class comes from the array's declared type, not its contents, so an
                // empty Array<String> still reports String. As an example, arrayOf<Any>("a")
                // reports Object, which matches none of the checks below and so throws.
                val componentType = value::class.java.componentType!!
                when {
                    // Parcelable is tested first. String must come before CharSequence because
                    // String is itself a CharSequence, and putStringArray keeps the narrower
                    // String[] type.
                    Parcelable::class.java.isAssignableFrom(componentType) -> {
                        @Suppress("UNCHECKED_CAST") // Checked by reflection.
                        putParcelableArray(key, value as Array<Parcelable>)
                    }
                    String::class.java.isAssignableFrom(componentType) -> {
                        @Suppress("UNCHECKED_CAST") // Checked by reflection.
                        putStringArray(key, value as Array<String>)
                    }
                    CharSequence::class.java.isAssignableFrom(componentType) -> {
                        @Suppress("UNCHECKED_CAST") // Checked by reflection.
                        putCharSequenceArray(key, value as Array<CharSequence>)
                    }
                    // Arrays of boxed or other Serializable elements, such as Array<Int> with
                    // element class Integer, are stored whole as one Serializable object.
                    Serializable::class.java.isAssignableFrom(componentType) -> {
                        putSerializable(key, value)
                    }
                    else -> {
                        // The error names the element class rather than the array class, so the
                        // message points at the unsupported element type.
                        val valueType = componentType.canonicalName
                        throw IllegalArgumentException("Illegal value array type $valueType" +
                            " for key \"$key\"")
                    }
                }
            }

            // Last resort. Also we must check this after Array<*> as all arrays are
            // serializable.
            is Serializable -> putSerializable(key, value)

            is IBinder -> putBinder(key, value)
            is Size -> putSize(key, value)
            is SizeF -> putSizeF(key, value)

            else -> {
                // This branch is reached only when a non-null value matched none of the branches
                // above, including Serializable.
                val valueType = value.javaClass.canonicalName
                throw IllegalArgumentException("Illegal value type $valueType for key \"$key\"")
            }
        }
    }
}

/*
 * Turns a BlurHash string into an opaque bitmap. The first characters give the grid of cosine
 * components and their scale, and the rest give one base color and the component coefficients.
 * Each pixel sums those coefficients weighted by cosines, mixing in linear light before converting
 * back to sRGB.
 */
package blurhash

import android.graphics.Bitmap
import android.graphics.Color
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.withSign

/**
 * Decodes a BlurHash string (the compact image placeholder format) into a small bitmap.
 */
object BlurHashDecoder {

    private const val CHARS =
        "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz#$%*+,-.:;=?@[]^_{|}~"

    /** A [width] x [height] bitmap of [blurHash], or null when the string is not a valid hash. */
    fun decode(blurHash: String?, width: Int, height: Int, punch: Float = 1f): Bitmap? {
        if (blurHash == null || blurHash.length < 6 || width <= 0 || height <= 0) return null
        val sizeFlag = decode83(blurHash, 0, 1)
        // A size flag of 21 gives numX = 21 % 9 + 1 = 4 and numY = 21 / 9 + 1 = 3, twelve
        // components in all.
        val numX = sizeFlag % 9 + 1
        val numY = sizeFlag / 9 + 1
        // Four header characters plus two per component, so a 4 x 3 grid needs 4 + 24 = 28
        // characters; any other length yields null.
        if (blurHash.length != 4 + 2 * numX * numY) return null
        val maxAc = (decode83(blurHash, 1, 2) + 1) / 166f
        val colors = Array(numX * numY) { i ->
            if (i == 0) {
                val value = decode83(blurHash, 2, 6)
                floatArrayOf(srgbToLinear(value shr 16), srgbToLinear((value shr 8) and 255), srgbToLinear(value and 255))
            } else {
                val value = decode83(blurHash, 4 + i * 2, 6 + i * 2)
                val scale = maxAc * punch
                // Three base-19 digits, one per channel; a digit d becomes (d - 9) / 9, squared
                // with its sign kept. Example: 6669 = 18*361 + 9*19 + 0 gives scale, 0 and -scale.
                floatArrayOf(
                    signedPow2((value / 361 - 9) / 9f) * scale,
                    signedPow2((value / 19 % 19 - 9) / 9f) * scale,
                    signedPow2((value % 19 - 9) / 9f) * scale
                )
            }
        }
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                var r = 0f
                var g = 0f
                var b = 0f
                for (j in 0 until numY) {
                    for (i in 0 until numX) {
                        // Each pixel visits every component, so the cost grows with width * height
                        // * numX * numY.
                        val basis = (cos(PI * x * i / width) * cos(PI * y * j / height)).toFloat()
                        val color = colors[j * numX + i]
                        r += color[0] * basis
                        g += color[1] * basis
                        b += color[2] * basis
                    }
                }
                pixels[y * width + x] = Color.rgb(linearToSrgb(r), linearToSrgb(g), linearToSrgb(b))
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    /**
     * Reads text[from until to] as a base-83 number, most significant character first; for
     * example, characters at alphabet indices 1 then 2 give 1 * 83 + 2 = 85.
     */
    private fun decode83(text: String, from: Int, to: Int): Int =
        (from until to).fold(0) { acc, index -> acc * 83 + CHARS.indexOf(text[index]) }

    private fun signedPow2(value: Float) = value.pow(2f).withSign(value)

    private fun srgbToLinear(value: Int): Float {
        val v = value / 255f
        return if (v <= 0.04045f) v / 12.92f else ((v + 0.055f) / 1.055f).pow(2.4f)
    }

    private fun linearToSrgb(value: Float): Int {
        val v = value.coerceIn(0f, 1f)
        return if (v <= 0.0031308f) (v * 12.92f * 255 + 0.5f).toInt()
        else ((1.055f * v.pow(1 / 2.4f) - 0.055f) * 255 + 0.5f).toInt()
    }
}

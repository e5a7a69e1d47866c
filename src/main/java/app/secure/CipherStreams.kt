/*
 * Wraps streams so that bytes pass through AES in CBC mode with PKCS5 padding. createIv supplies a
 * fresh random 16-byte IV for each write. Reading needs the same key, ivKey and stored IV that
 * were used for writing, because cipher derives the key and the final IV in the same way in both
 * directions.
 */
package app.secure

import java.io.InputStream
import java.io.OutputStream
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES/CBC streams for SecureFileStorage: the key is the 32-character key string, the IV is the
 * file's stored random IV mixed with the IV key.
 */
object CipherStreams {

    fun createIv(): ByteArray = ByteArray(16).also { SecureRandom().nextBytes(it) }

    fun createInputStream(key: String, ivKey: String, iv: ByteArray, input: InputStream) =
        CipherInputStream(input, cipher(Cipher.DECRYPT_MODE, key, ivKey, iv))

    fun createOutputStream(key: String, ivKey: String, iv: ByteArray, output: OutputStream) =
        CipherOutputStream(output, cipher(Cipher.ENCRYPT_MODE, key, ivKey, iv))

    private fun cipher(mode: Int, key: String, ivKey: String, iv: ByteArray): Cipher {
        // Each IV byte is XORed with a character code of ivKey, with ivKey repeated when it is
        // shorter than 16; an empty ivKey throws on the modulo.
        val mixedIv = ByteArray(16) { (iv[it].toInt() xor ivKey[it % ivKey.length].code).toByte() }
        return Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
            // The key string's bytes are cut or zero-padded to exactly 32, so AES always runs with
            // a 256-bit key.
            init(mode, SecretKeySpec(key.toByteArray().copyOf(32), "AES"), IvParameterSpec(mixedIv))
        }
    }
}

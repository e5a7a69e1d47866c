/*
 * Stores serializable objects as encrypted files in an app-private folder, one file per key. write
 * turns a value into JSON with the shared PageResponseParser.json settings, writes it through an
 * object stream over a cipher stream, and puts a fresh 16-byte IV at the front of the file. read
 * runs the same chain in reverse. Both hold the same Mutex while they work on the IO dispatcher,
 * so reads and writes on one instance never overlap. A failure deletes the key's file: read then
 * throws StorageException, while write only logs the error.
 */
package app.secure

import android.content.Context
import app.extensions.base64Encode
import app.extensions.md5Hex
import logging.Logger
import parser.PageResponseParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.decodeFromStream
import kotlinx.serialization.json.encodeToStream
import kotlinx.serialization.serializer
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import kotlin.reflect.KType

class SecureFileStorage(context: Context, folder: String = "localCache"):
    CacheStore {
    /**
     * Both values depend only on the package name, so every instance in the app, whatever its
     * folder, passes the same key and ivKey to CipherStreams.
     */
    private val key: String = "S${context.packageName}".md5Hex()
    private val ivKey = context.packageName.md5Hex()
    private val directory = String.format("%s/%s", context.filesDir.absolutePath, folder)
    private val mutex = Mutex()

    /**
     * Asynchronously deserializes an object of type T stored under the given key.
     */
    @Suppress("IMPLICIT_CAST_TO_ANY")
    override suspend fun <T : Any> read(key: String, kType: KType): T =
        mutex.withLock {
            // The lock stays held during the blocking IO. delete is a plain function, so calling
            // it inside never tries to take the non-reentrant Mutex again.
            withContext(Dispatchers.IO) {
                val path = fileName(key)
                var returnValue: Any? = null
                var objectInputStream: ObjectInputStream? = null
                var cipherInputStream: CipherInputStream? = null
                var inputStream: FileInputStream? = null

                try {
                    Logger.debug("READ '$kType' from file '$directory/$path'")
                    // The file starts with the 16-byte IV.
                    val iv = ByteArray(16)
                    inputStream = FileInputStream(String.format("%s/%s", directory, path))
                    inputStream.read(iv, 0, iv.size)
                    // The this@ qualifier is needed because the parameter key hides the cipher key
                    // field.
                    cipherInputStream = CipherStreams.createInputStream(this@SecureFileStorage.key, ivKey, iv, inputStream)
                    // This constructor reads the stream header written by the ObjectOutputStream
                    // constructor in write, so the JSON bytes follow right after it.
                    objectInputStream = ObjectInputStream(cipherInputStream)
                    returnValue = PageResponseParser.json.decodeFromStream(serializer(kType), objectInputStream)
                    // The cast is unchecked because of type erasure, so a type mismatch shows up
                    // only when the caller uses the value.
                    returnValue as T
                } catch (e: Exception) {
                    Logger.warn("Unable to READ '$kType' from file '$directory/$path'. Deleting key.")
                    // Any failure, a missing file included, removes the entry, so exists then
                    // returns false.
                    delete(key)
                    throw CacheStore.StorageException("Saved object of type '$kType' for key '$key' not found.", e)
                } finally {
                    // The streams close from the outermost in, and every close is attempted even
                    // if an earlier one fails.
                    closeQuietly(objectInputStream)
                    closeQuietly(cipherInputStream)
                    closeQuietly(inputStream)
                }
            }
        }

    /**
     * Checks only that the file is present. It neither takes the mutex nor looks at the contents.
     */
    override suspend fun exists(key: String): Boolean {
        return File(directory, fileName(key)).exists()
    }

    /**
     * Asynchronously serializes an object under the given key.
     */
    override suspend fun write(key: String, serializable: Any, kType: KType) =
        mutex.withLock {
            withContext(Dispatchers.IO) {
                val path = fileName(key)
                var objectOutputStream: ObjectOutputStream? = null
                var cipherOutputStream: CipherOutputStream? = null
                var outputStream: FileOutputStream? = null

                try {
                    Logger.debug("WRITE '$kType' to file '$directory/$path'")
                    val file = File(directory)
                    if (!file.exists()) {
                        file.mkdir()
                    }

                    // The IV is stored in front of the encrypted data.
                    val iv = CipherStreams.createIv()
                    outputStream = FileOutputStream(File(directory, path))
                    // The first 16 IV bytes go into the file unencrypted, matching the 16 bytes
                    // that read takes before decrypting.
                    outputStream.write(iv, 0, 16)
                    cipherOutputStream = CipherStreams.createOutputStream(this@SecureFileStorage.key, ivKey, iv, outputStream)
                    objectOutputStream = ObjectOutputStream(cipherOutputStream)
                    PageResponseParser.json.encodeToStream(serializer(kType), serializable, objectOutputStream)
                    outputStream.fd.sync()
                } catch (e: Exception) {
                    Logger.error(e, "Unable to WRITE '$kType' to file '$directory/$path'. Deleting key.")
                    // The error is not rethrown, so write returns Unit either way.
                    delete(key)
                } finally {
                    closeQuietly(objectOutputStream)
                    closeQuietly(cipherOutputStream)
                    closeQuietly(outputStream)
                }
            }
            Unit
        }

    /**
     * Errors are logged instead of thrown, so the remaining streams still close.
     */
    private fun closeQuietly(closeable: Closeable?) {
        if (closeable != null) {
            try {
                closeable.close()
            } catch (e: Exception) {
                Logger.exception(e)
            }

        }
    }

    fun delete(key: String) {
        val file = File(directory, fileName(key))

        if (file.exists()) {
            file.delete()
        }
    }

    /**
     * Generates a file name from the key.
     */
    fun fileName(key: String) =  "_${key.base64Encode(10)}"
}

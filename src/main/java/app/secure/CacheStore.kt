/*
 * Stores and loads values under string keys, each described by a KType so a serializer can be
 * found for it. The reified extensions pass the full static type, type arguments included. The
 * KClass overloads wrap the class in a ClassType that has no type arguments, so they suit only
 * non-generic classes. contains simply delegates to exists.
 */
package app.secure

import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.KTypeProjection
import kotlin.reflect.typeOf

/**
 * A persistent key/value store of serializable objects; SecureFileStorage keeps them as encrypted
 * files.
 */
interface CacheStore {

    suspend fun <T : Any> read(key: String, kType: KType): T

    suspend fun exists(key: String): Boolean

    suspend fun write(key: String, serializable: Any, kType: KType)

    suspend fun contains(key: String): Boolean = exists(key)

    suspend fun <T : Any> get(key: String, kClass: KClass<T>): T = read(key, ClassType(kClass))

    suspend fun <T : Any> put(key: String, value: T, kClass: KClass<T>) = write(key, value, ClassType(kClass))

    class StorageException(message: String, cause: Throwable?) : Exception(message, cause)

    /** The type of a class without type arguments, as the serializer lookup reads it. */
    private class ClassType(override val classifier: KClass<*>) : KType {
        // With no arguments, a List class would be described as a list with no element type.
        override val arguments: List<KTypeProjection> = emptyList()
        override val isMarkedNullable: Boolean = false
        override val annotations: List<Annotation> = emptyList()
    }
}

suspend inline fun <reified T : Any> CacheStore.get(key: String): T = read(key, typeOf<T>())

suspend inline fun <reified T : Any> CacheStore.put(key: String, value: T) = write(key, value, typeOf<T>())

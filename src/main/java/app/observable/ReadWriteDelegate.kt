package app.observable

import kotlin.reflect.KProperty

/**
 * Delegate for a property that can be both written and read.
 */
interface ReadWriteDelegate<in T, V> {
    /**
     * T is contravariant, so a delegate for Any? serves any owner.
     */
    fun setValue(thisRef: T, property: KProperty<*>, value: V)
    fun getValue(thisRef: T, property: KProperty<*>): V
}

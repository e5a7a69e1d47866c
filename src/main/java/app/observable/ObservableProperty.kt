package app.observable

import kotlin.reflect.KProperty

abstract class ObservableProperty<V>(initialValue: V) : ReadWriteDelegate<Any?, V> {

    /**
     * Current value of the delegated property.
     */
    var value = initialValue

    /** Stores the new value unless [beforeChange] vetoes it, then calls [afterChange]. */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: V) {
        // Captured before the overwrite so afterChange receives the previous value.
        val old = this.value
        // A veto returns before storing, so value stays unchanged and afterChange is not called.
        if (!beforeChange(property, old, value)) return
        this.value = value
        // Runs even when the new value equals the old one.
        afterChange(property, old, value)
    }

    /** Returns the current value. */
    override fun getValue(thisRef: Any?, property: KProperty<*>): V {
        return value
    }

    /**
     * Override this to implement veto-able changes.
     * Return false to veto the change.
     */
    open fun beforeChange(property: KProperty<*>, oldValue: V, newValue: V): Boolean {
        return true
    }

    /**
     * Override this to implement post-change notification.
     */
    open fun afterChange(property: KProperty<*>, oldValue: V, newValue: V) {}

    override fun toString() = "ObservableProperty(value=$value)"
}

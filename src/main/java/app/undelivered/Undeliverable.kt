/*
 * Base for handlers that process an affected value; toString shows class name and identity hash.
 */
package app.undelivered

public abstract class Undeliverable {

    public abstract fun process(affected: Any?): Any?

    override fun toString(): String {
        return this::class.java.simpleName + "@" + Integer.toHexString(System.identityHashCode(this))
    }

}

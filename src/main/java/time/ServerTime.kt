/*
 * Stores only the offset, so later readings advance with the device clock.
 */
package time

/**
 * The backend's clock as last seen in a response's Date header (ServerConfig records it), kept as
 * an offset from the device clock.
 */
object ServerTime {
    @Volatile
    private var offsetMillis: Long? = null

    fun update(serverMillis: Long) {
        // Example: server 10000, device 9000 gives offset 1000; with the device at 9500,
        // currentTimeMillis() returns 10500.
        offsetMillis = serverMillis - System.currentTimeMillis()
    }

    /** Null until a server time has been seen. */
    fun currentTimeMillis(): Long? = offsetMillis?.let { System.currentTimeMillis() + it }
}

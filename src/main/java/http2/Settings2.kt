/*
 * Stores up to ten integer settings by id, with a bitmask recording which ids were set. The set
 * method records values, merge copies another instance's set ids over this one, and the typed
 * getters fall back to fixed defaults when their bit is clear.
 */
package http2

class Settings2 {
    // Bit n is set when values[n] holds a value.
    @JvmField
    var presentFlags: Int = 0

    @JvmField
    val values: IntArray = IntArray(10)

    /**
     * Reads the array directly without checking presentFlags, so an unset id returns 0.
     */
    fun get(id: Int): Int {
        return this.values[id]!!
    }

    fun headerTableSize(): Int {
        // Mask 2 is 1 shl 1, so this tests whether id 1 was set.
        return if ((2 and this.presentFlags) != 0) {
            this.values[1]!!
        } else -1
    }

    fun initialWindowSize(): Int {
        // Mask 128 is 1 shl 7, matching values[7]; likewise 16 and 32 below test ids 4 and 5.
        return if ((this.presentFlags and 128) != 0) {
            this.values[7]!!
        } else {
            65535
        }
    }

    fun maxConcurrentStreams(): Int {
        return if ((this.presentFlags and 16) != 0) {
            this.values[4]!!
        } else {
            Integer.MAX_VALUE
        }
    }

    fun maxFrameSize(defaultValue: Int): Int {
        return if ((this.presentFlags and 32) != 0) {
            this.values[5]!!
        } else {
            defaultValue
        }
    }

    fun isSet(id: Int): Boolean {
        return (this.presentFlags and (1 shl id)) != 0
    }

    fun merge(other: Settings2) {
        // Only ids that are set in other overwrite this object; unset ones leave the current
        // values unchanged.
        for (i in 0..9) {
            if (other.isSet(i)) {
                this.set(i, other.get(i))
            }
        }
    }

    fun set(id: Int, value: Int): Settings2 {
        // Ids outside 0 to 9 are silently ignored, but this is still returned so calls can be
        // chained.
        if (id >= 0) {
            if (id < values.size) {
                this.presentFlags = presentFlags or (1 shl id)
                this.values[id] = value
            }
        }
        return this
    }

    fun size(): Int {
        // For example, if ids 1 and 7 are set, the flags are 130 and the count is 2.
        return Integer.bitCount(this.presentFlags)
    }

    companion object
}

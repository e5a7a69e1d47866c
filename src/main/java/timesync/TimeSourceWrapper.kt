/*
 * Pairs a TimeSource with its CacheData as one value that has data-class equality.
 */
package timesync

import sync.CacheData
import sync.TimeSource

data class TimeSourceWrapper(val timeSource: TimeSource, val cache: CacheData)

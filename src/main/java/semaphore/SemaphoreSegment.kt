package semaphore

import undelivered.Segment
import java.util.concurrent.atomic.AtomicReferenceArray
import kotlin.coroutines.CoroutineContext

/**
 * A linked-list segment whose slots array holds SEGMENT_SIZE entries, indexed from 0 up to
 * maxSlots.
 */
internal class SemaphoreSegment(id: Long, prev: SemaphoreSegment?, pointers: Int)
    : Segment<SemaphoreSegment>(id, prev, pointers) {

    val slots = AtomicReferenceArray<Any?>(maxSlots)

    override val maxSlots: Int get() = SEGMENT_SIZE

    /**
     * The slot is marked CANCELLED before onSlotCleaned counts it, so the segment is removed once
     * every slot is cancelled.
     */
    override fun onCancellation(index: Int, cause: Throwable?, context: CoroutineContext) {
        // Clean the slot
        slots[index] = CANCELLED
        // Remove this segment if needed
        onSlotCleaned()
    }

    override fun toString(): String = "SemaphoreSegment[id=$id, hashCode=${hashCode()}]"
}

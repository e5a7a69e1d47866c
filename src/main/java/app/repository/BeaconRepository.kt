/*
 * Keeps progress beacon events in memory, one per object id from the event payload, and mirrors
 * the whole map to persistent storage under the single key "beacons". Construction starts a
 * background load that merges stored beacons into the map. Each changing method first joins that
 * load, then edits the map and rewrites the full map to storage. getRecentBeacons reads the map as
 * it stands, without waiting for the load.
 */
package app.repository

import app.extensions.createIsoFormat
import app.extensions.sliceSafely
import logging.Logger
import app.secure.CacheStore
import app.secure.get
import app.secure.put
import app.userdata.UserDataStore
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tv.accedo.one.core.model.content.BeaconEvent
import java.util.Date
import java.util.UUID

class BeaconRepository(
    private val userDataStore: UserDataStore,
    private val persistentStorage: CacheStore
) {

    private val beacons: MutableMap<String, BeaconEvent> = mutableMapOf()

    private val loading: Job

    // load beacons
    init {
        // Loading runs in the background. Each change joins it first, so a save never overwrites
        // stored beacons not yet loaded.
        loading = GlobalScope.launch {
            try {
                if (persistentStorage.contains("beacons")) {
                    beacons.putAll(
                        persistentStorage.get<Map<String, BeaconEvent>>(
                            "beacons"
                        )
                    )
                }
                Logger.debug("Beacons loaded: $beacons")
            } catch (e: CacheStore.StorageException) {
                Logger.error(e)
            }
        }
    }

    /**
     * A missing or null objectId becomes the empty string, so all such events share one entry and
     * each replaces the last.
     */
    private fun getObjectId(event: BeaconEvent) = event.payload["objectId"] as String? ?: ""

    /**
     * Stores a copy of the map taken at call time, so the stored value does not change with later
     * edits to the live map.
     */
    private suspend fun saveBeacons() = persistentStorage.put("beacons", beacons.toMap())

    suspend fun updateBeacon(progressEvent: Map<String, Any>) {
        loading.join()
        val requestUUID = UUID.randomUUID().toString()
        val timestamp = createIsoFormat().format(Date().time)
        val actor = userDataStore.getUser().userId

        val beaconEvent = BeaconEvent(
            requestUUID,
            timestamp,
            accessToken = actor,
            payload = progressEvent
        )

        val objectId = getObjectId(beaconEvent)
        // Replaces any earlier event for the same object, so only the latest progress per object
        // is kept and later sent.
        beacons[objectId] = beaconEvent
        saveBeacons()

        Logger.debug("Beacon updated $beaconEvent")
    }

    suspend fun deleteBeacons(beaconsToDelete: List<BeaconEvent>) {
        loading.join()
        // Only the events given are removed, so a newer event stored under the same key since
        // stays to be sent; storage is rewritten only if something was removed.
        if (beacons.values.removeAll(beaconsToDelete.toSet())) {
            saveBeacons()
        }
    }

    suspend fun removeExpiredBeacons(maxEventAge: Long) {
        loading.join()
        val filteredBeacons = beacons.filter {
            // Drops events older than maxEventAge milliseconds, with the current time read for
            // each entry; with maxEventAge 60000 and a current time of 1000000, timestamps below
            // 940000 are removed.
            it.value.timestampMillis < Date().time - maxEventAge
        }

        // Storage is rewritten only when at least one beacon was actually removed.
        if (beacons.keys.removeAll(filteredBeacons.keys)) {
            saveBeacons()
        }
    }

    fun getRecentBeacons(maxElementCount: Int): List<BeaconEvent> {
        // Order follows the map's insertion order, and a replaced key keeps its original position,
        // so the earliest objects come first.
        return beacons.values.toList().sliceSafely(0, maxElementCount)
    }
}

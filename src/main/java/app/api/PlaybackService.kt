/*
 * Declares playback endpoints, each using a caller-supplied URL through @Url and an Authorization
 * header. They fetch playback or download descriptors, interrupt or resume playback, and post
 * beacons. Calls with no return type signal success only by completing, and a non-2xx status
 * surfaces as an exception from the suspending call.
 */
package app.api

import kotlinx.serialization.json.JsonObject
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url
import tv.accedo.one.core.model.content.BeaconEvent
import tv.accedo.one.core.model.content.DownloadDescriptor
import tv.accedo.one.core.model.content.PlaybackDescriptor

interface PlaybackService {

    @GET
    suspend fun getPlayback(@Url playbackUrl: String,
                            @Header("Authorization") token: String) : PlaybackDescriptor

    @POST
    suspend fun interruptPlayback(@Url interruptUrl: String,
                                  @Header("Authorization") token: String,
                                  @Body body: JsonObject)

    @POST
    suspend fun resumePlayback(@Url resumeUrl: String,
                               @Header("Authorization") token: String)

    @GET
    suspend fun getDownload(@Url downloadUrl: String,
                            @Header("Authorization") token: String) : DownloadDescriptor

    @POST
    suspend fun sendBeacon(@Url beaconUrl: String,
                           @Header("Authorization") token: String,
                           @Body body: JsonObject)

    /**
     * Sends several BeaconEvent objects as one request body, whereas sendBeacon sends a single
     * JsonObject.
     */
    @POST
    suspend fun sendBeacons(@Url beaconUrl: String,
                            @Header("Authorization") token: String,
                            @Body body: List<BeaconEvent>)
}

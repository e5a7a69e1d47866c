/*
 * Wraps authenticated playback calls: every method fetches an access token, sends it as a Bearer
 * header through PlaybackService and catches any exception. Descriptor, resume and batch calls
 * return a NetworkResult built by responseHandler. Interrupt and single-progress calls only log
 * failures and return nothing. Nothing is kept between calls, so the token is fetched again each
 * time.
 */
package app.repository

import app.api.NetworkResponseHandler
import app.api.NetworkResult
import app.api.PlaybackService
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import tv.accedo.one.core.model.content.BeaconEvent
import tv.accedo.one.core.model.content.DownloadDescriptor
import tv.accedo.one.core.model.content.PlaybackDescriptor
import logging.Logger

/**
 * A repository class to get playback data
 * @param responseHandler  wraps responses and handles exceptions
 * @param playbackService api interface used to fetch playback
 * @param authRepository provides the token sent as bearer authorization
 * @see NetworkResult
 * @see PlaybackService
 *
 * */
class PlaybackRepository (private val responseHandler: NetworkResponseHandler,
                          private val playbackService: PlaybackService,
                          private val authRepository: AuthRepository) {

    suspend fun getDownloadDescriptor(downloadUrl: String): NetworkResult<DownloadDescriptor> {
        return  try {
            // The token fetch sits inside the try, so a failure to get a token becomes a handled
            // error result rather than an exception reaching the caller.
            val token = authRepository.getAccessToken()
            val response = playbackService.getDownload(downloadUrl, "Bearer $token")
            responseHandler.success(response)
        } catch (ex: Exception) {
            Logger.error(ex)
            responseHandler.handleException(ex)
        }
    }


    suspend fun getPlaybackDescriptor(playbackUrl: String): NetworkResult<PlaybackDescriptor> {
         return try {
            val token = authRepository.getAccessToken()
            val response = playbackService.getPlayback(playbackUrl, "Bearer $token")
            responseHandler.success(response)
        } catch (ex: Exception) {
            Logger.error(ex)
            responseHandler.handleException(ex)
        }
    }

    suspend fun sendPlaybackInterrupt(interruptUrl: String, positionSeconds: Int) {
        try {
            val token = authRepository.getAccessToken()
            // The body holds a single "progress" field in seconds; for example, positionSeconds 90
            // sends {"progress":90}.
            val payload = buildJsonObject { put("progress", positionSeconds) }
            playbackService.interruptPlayback(interruptUrl, "Bearer $token", payload)
        } catch (ex: Exception) {
            // Failures are only logged, so callers cannot tell whether the interrupt reached the
            // server.
            Logger.error(ex)
        }
    }

    suspend fun sendPlaybackResume(resumeUrl: String): NetworkResult<Any> {
        return try {
            val token = authRepository.getAccessToken()
            playbackService.resumePlayback(resumeUrl, "Bearer $token")
            // The service's return value is dropped; success is reported with Unit once the call
            // returns without throwing.
            responseHandler.success(Unit)
        } catch (ex: Exception) {
            Logger.error(ex)
            responseHandler.handleException(ex)
        }
    }

    suspend fun updatePlaybackProgress(beaconUrl: String, seconds: Int) {
        try {
            val token = authRepository.getAccessToken()
            // Uses the same payload shape as the interrupt call, but posts it to the beacon URL.
            val payload = buildJsonObject {
                put ("progress", seconds)
            }
            playbackService.sendBeacon(beaconUrl, "Bearer $token", payload)
        } catch (ex: Exception) {
            Logger.error(ex)
        }
    }

    suspend fun updatePlaybackProgressBatch(beaconUrl: String, beacons: List<BeaconEvent>): NetworkResult<Unit> {
        return try {
            val token = authRepository.getAccessToken()
            // The whole list goes in one request, and an empty list is still sent.
            playbackService.sendBeacons(beaconUrl, "Bearer $token",  beacons)
            responseHandler.success(Unit)
        } catch (ex: Exception) {
            Logger.error(ex)
            responseHandler.handleException(ex)
        }
    }
}

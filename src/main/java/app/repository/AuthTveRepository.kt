/*
 * Loads the list of TV providers and runs TV authentication through AuthService, wrapping each
 * outcome in a NetworkResult via responseHandler. Any exception is logged and turned into a result
 * by handleException, so it does not propagate. When the auth reply carries MetaSuccess, the user
 * is stored, profile, favorites and playback progress are refreshed through UserRepository, and
 * then an intent is sent with deeplinkReceiver.
 */
package app.repository

import android.app.Application
import app.api.AuthService
import app.api.NetworkResponseHandler
import app.api.NetworkResult
import app.extensions.ViewUtils
import app.extensions.buildAnalyticsPayload
import app.extensions.sendAmazonIntent
import logging.Logger
import app.userdata.UserDataStore
import javax.inject.Provider
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import tv.accedo.one.core.model.components.AuthResponse
import tv.accedo.one.core.model.tve.MetaSuccess
import tv.accedo.one.core.model.tve.Mvpd
import tv.accedo.one.core.model.tve.TveAuthResponse

class AuthTveRepository(
    private val application: Application,
    private val deeplinkReceiver: String,
    private val authService: AuthService,
    private val userDataStore: UserDataStore,
    private val userRepository: Provider<UserRepository>,
    private val responseHandler: NetworkResponseHandler
) {

    /**
     * Get list of the TV provider
     */
    suspend fun getProviderList(): NetworkResult<List<Mvpd>> {
        return try {
            val response = authService.getTveMvpds()
            responseHandler.success(response.mvpds)
        } catch (ex: Exception) {
            Logger.logException(ex)
            responseHandler.handleException(ex)
        }
    }

    /**
     * Generate TVE authentication response.
     */
    suspend fun getTveAuthResponse(
        providerId: String? = null,
        authorizationCode: String? = null
    ): NetworkResult<TveAuthResponse> {
        return try {
            val payload = buildJsonObject {
                put("deviceInfo", application.buildAnalyticsPayload())
                put("networkInfo", ViewUtils.networkInfo(application))
                // mvpdId and authorizationCode are only added when non-null, so a call with no
                // arguments sends only device and network info.
                providerId?.let { put("mvpdId", providerId) }
                authorizationCode?.let { put("authorizationCode", authorizationCode) }
            }
            val response = authService.authenticateTve(payload)
            val meta = response._meta
            // Any other meta type skips storing the user and sending the intent, but the response
            // is still returned as success, so callers must check _meta themselves.
            if (meta is MetaSuccess) {
                // If this throws, the intent is not sent and the catch block returns a handled
                // exception.
                processAuthResponse(meta.auth)
                application.sendAmazonIntent(true, true, deeplinkReceiver)
            }
            responseHandler.success(response)
        } catch (ex: Exception) {
            Logger.logException(ex)
            responseHandler.handleException(ex)
        }
    }

    /**
     * Store user's metadata and fetch user's data after successful log in
     */
    private suspend fun processAuthResponse(authResponse: AuthResponse) {
        userDataStore.setUser(authResponse)
        // Provider.get() resolves the repository only here, at call time.
        userRepository.get().apply {
            getProfile()
            refreshFavorites()
            refreshPlaybackProgress()
        }
    }
}

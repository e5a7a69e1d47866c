/*
 * Manages the app's session: it gets anonymous tokens, refreshes user tokens, logs in, registers,
 * runs the second-screen code flow, logs out and syncs a user's content after sign-in. Tokens are
 * read from and written to userDataStore, and the two token-fetching paths share tokenMutex, so
 * only one greet or refresh request runs at a time. Most public calls turn failures into a
 * NetworkResult through responseHandler instead of throwing. After sign-in, syncUserContent
 * fetches the profile and then clears stale downloads, refreshes favorites and progress, and
 * revalidates purchases, in that order.
 */
package app.repository

import android.app.Application
import app.api.AuthService
import app.api.NetworkResponseHandler
import app.api.NetworkResult
import tk.ElementFactory
import app.extensions.buildAnalyticsPayload
import app.extensions.buildConnectionTypePayload
import app.extensions.hasEnabledTveAccount
import app.extensions.sendAmazonIntent
import javax.inject.Provider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import logging.Logger
import parser.AppPreferences
import retrofit2.HttpException
import tv.accedo.one.core.databinding.EmptyBindingElement
import tv.accedo.one.core.datastore.AuthState
import tv.accedo.one.core.model.components.AuthenticationComponent
import tv.accedo.one.core.model.prinetia.SecondScreenConfig
import tv.accedo.one.core.model.prinetia.SecondScreenStatusResponse
import tv.accedo.one.core.plugins.interfaces.DownloadManager
import app.userdata.BillingDataStore
import app.userdata.UserDataStore

/**
 * This class bundles and manages data related to authentication with the user.
 */
class AuthRepository(
    private val application: Application,
    private val responseHandler: NetworkResponseHandler,
    private val networkTimeProvider: Provider<Long>,
    private val deeplinkReceiver: String,
    private val authService: AuthService,
    private val configRepository: ConfigRepository,
    private val userDataStore: UserDataStore,
    private val userRepository: Provider<UserRepository>,
    private val billingDataStore: BillingDataStore,
    private val billingRepository: Provider<BillingRepository>,
    private val downloadManager: Provider<DownloadManager>,
    private val oneParser: AppPreferences,
) {

    /**
     * Non-reentrant lock shared by getAnonymousToken and getFreshToken; code holding it must not
     * call either of them again, or it suspends forever waiting on itself.
     */
    private val tokenMutex = Mutex()

    /**
     * Returns the stored anonymous token, or greets the backend for a new one and stores it; force
     * skips the stored value, which refreshAnonymousToken relies on.
     */
    internal suspend fun getAnonymousToken(force: Boolean): String {
        tokenMutex.withLock {
            // An empty access token means no anonymous token has been stored yet.
            return if (force || userDataStore.user.accessToken.isEmpty()) {
                // The greet body carries only device and network info, since no user credentials
                // exist yet.
                val authResponse = authService.greet(
                    buildJsonObject {
                        put("deviceInfo", application.buildAnalyticsPayload())
                        put("networkInfo", application.buildConnectionTypePayload())
                    },
                ).token

                userDataStore.setAnonymousUser(authResponse)
                authResponse
            } else {
                userDataStore.user.accessToken
            }
        }
    }

    // Returns the current access token, refreshing it first when forced or expired; guarded by the token mutex.
    private suspend fun getFreshToken(force: Boolean = false): String {
        tokenMutex.withLock {
            // Without force, a token still valid at the network-provided time is returned with no
            // request at all.
            if (!force && !userDataStore.user.isExpired(networkTimeProvider.get())) {
                return userDataStore.user.accessToken
            }

            return try {
                val body = authService.refreshToken(
                    buildJsonObject {
                        put("deviceInfo", application.buildAnalyticsPayload())
                        put("networkInfo", application.buildConnectionTypePayload())
                        put("refreshToken", userDataStore.user.refreshToken)
                    },
                )
                val authResponse = body.metadata.authResponse
                // A successful HTTP reply can still report failure in its metadata, so that case
                // is thrown as an exception and callers such as refreshUserToken report an error
                // instead of silently storing nothing.
                if (body.metadata.type != "success" || authResponse == null) {
                    throw IllegalStateException("Auth response didn't contain a user. Message: ${body.metadata.message}")
                }
                userDataStore.setUser(authResponse)
                authResponse.token
            } catch (t: HttpException) {
                // A 4xx reply, for example 401 for a rejected refresh token, drops the local
                // session, while a 5xx is only rethrown; remoteLogout = false keeps logout from
                // calling getAccessToken, which could re-enter this held mutex.
                if (t.code() in 400..499) {
                    logout(remoteLogout = false)
                }
                throw t
            }
        }
    }

    /**
     * Chooses the token source from the stored auth state: a logged-out user with no token gets an
     * anonymous one, and an expired logged-in user gets a refresh. In every other case the stored
     * token is returned as is.
     */
    suspend fun getAccessToken(): String {
        val authState = userDataStore.authState
        val user = userDataStore.user

        when (authState) {
            AuthState.LOGGED_OUT -> if (user.accessToken.isEmpty()) {
                return getAnonymousToken(false)
            }

            AuthState.LOGGED_IN -> if (user.isExpired(networkTimeProvider.get())) {
                return getFreshToken()
            }
        }
        return user.accessToken
    }

    /**
     * Polls a second-screen code with the anonymous token; once the flow is reported completed, it
     * fetches validation.statusUrl, stores the credentials found there and returns that second
     * response instead of the first.
     */
    suspend fun getSecondScreenStatusResponse(
        validation: SecondScreenConfig.Validation,
        code: String,
    ): NetworkResult<SecondScreenStatusResponse> = try {
        val token = getAnonymousToken(false)

        val authResponse = authService.getSecondScreenCodeStatus("Bearer $token", code)

        val authStatus = authResponse.status

        if (authStatus == SecondScreenStatusResponse.SecondScreenAuthStatus.FLOW_COMPLETED) {
            Logger.info("Second screen status seems completed. Let's get the completed credentials via status URL.")
            // Second screen auth seems to be completed, we'll have to get the credentials via the status URL.
            val statusResponse = authService.fetchSecondScreenStatus(validation.statusUrl)

            val statusResult = statusResponse.result
            // Credentials are stored only when the final status is completed and a result is
            // present; otherwise the status response is still returned as success, with only a
            // warning logged.
            if (statusResponse.status == SecondScreenStatusResponse.SecondScreenAuthStatus.FLOW_COMPLETED &&
                statusResult != null
            ) {
                userDataStore.setUser(statusResult.authDetails)
                Logger.info("Completed second screen flow credentials have been successfully set.")
            } else {
                Logger.warn("Missing results or the final status isn't marked as completed in second screen login.")
            }
            responseHandler.success(statusResponse)
        } else {
            responseHandler.success(authResponse)
        }
    } catch (e: Exception) {
        Logger.error(e)
        responseHandler.handleException(e)
    }

    /**
     * Requests a new second-screen authentication code, sending device and network info with the
     * anonymous token as bearer.
     */
    suspend fun prineTia(): NetworkResult<SecondScreenConfig> = try {
        val configBody = buildJsonObject {
            put("deviceInfo", application.buildAnalyticsPayload())
            put("networkInfo", application.buildConnectionTypePayload())
            put("requestType", "AUTHENTICATION")
        }

        val token = getAnonymousToken(false)

        responseHandler.success(authService.createSecondScreenCode("Bearer $token", configBody))
    } catch (e: Exception) {
        Logger.error(e)
        responseHandler.handleException(e)
    }

    /**
     * Logs the user in with the supplied login request parameters.
     */
    suspend fun login(loginRequestParams: Map<String, JsonPrimitive>): NetworkResult<AuthenticationComponent> {
        return try {
            // The caller's params are nested under values, next to the device and network info
            // that every auth request here sends.
            val body = buildJsonObject {
                put("deviceInfo", application.buildAnalyticsPayload())
                put("networkInfo", application.buildConnectionTypePayload())
                putJsonObject("values") {
                    loginRequestParams.forEach { (k, v) ->
                        put(k, v)
                    }
                }
            }

            val response = authService.loginWithCredentials(body)

            val loginResponse = response.metadata.authResponse
            // The user is stored only for a success type with an auth response; other replies are
            // still returned as success so the caller can read their metadata.
            if (response.metadata.type == "success" && loginResponse != null) {
                userDataStore.setUser(loginResponse)
            }
            responseHandler.success(response)
        } catch (e: HttpException) {
            Logger.error(e)
            // HTTP errors go to handleHttpException so the server's error metadata reaches the
            // caller as an AuthenticationException.
            handleHttpException(e)
        } catch (e: Exception) {
            Logger.error(e)
            responseHandler.handleException(e)
        }
    }

    suspend fun clearLocalSession() {
        // Sends the app intent with its first flag false, the opposite of what syncUserContent
        // sends after sign-in.
        application.sendAmazonIntent(false, true, deeplinkReceiver)
        // clear purchase data for the last logged in user before resetting local data
        billingDataStore.clear(userDataStore.user.userId)

        // Runs after the billing clear, because the billing data is keyed by the user id this call
        // removes.
        userDataStore.clearUserData()
    }

    suspend fun logout(
        remoteLogout: Boolean = true,
    ): NetworkResult<Boolean> {
        return try {
            // The remote call is made only when requested and the config enables a TVE account;
            // otherwise the logout is purely local.
            if (remoteLogout && configRepository.getS3ConfigOrDefault().hasEnabledTveAccount()) {
                val token = getAccessToken()

                authService.logout("Bearer $token")
            }
            // Publishes a userLogoutHappened flag under app through EmptyBindingElement once the
            // remote step succeeded or was skipped.
            EmptyBindingElement.addElement(ElementFactory.create("app", mapOf("userLogoutHappened" to true)))
            NetworkResult.Success(true)
        } catch (e: Exception) {
            Logger.error(e)
            responseHandler.handleException(e)
        } finally {
            // Clean all user-related objects
            clearLocalSession()
        }
    }

    suspend fun refreshToken(): NetworkResult<String> {
        // Force-refreshes whichever token matches the current auth state and reports the outcome
        // as a NetworkResult.
        return when (userDataStore.authState) {
            AuthState.LOGGED_OUT -> refreshAnonymousToken()
            AuthState.LOGGED_IN -> refreshUserToken()
        }
    }

    suspend fun register(registerRequestParams: Map<String, JsonPrimitive>): NetworkResult<AuthenticationComponent> {
        return try {
            // Built the same way as the login body, with the params nested under values.
            val body = buildJsonObject {
                put("deviceInfo", application.buildAnalyticsPayload())
                put("networkInfo", application.buildConnectionTypePayload())
                putJsonObject("values") {
                    registerRequestParams.forEach { (k, v) ->
                        put(k, v)
                    }
                }
            }

            val response = authService.register(body)

            val registerResponse = response.metadata.authResponse
            // As in login, only a success type with an auth response replaces the stored user.
            if (response.metadata.type == "success" && registerResponse != null) {
                userDataStore.setUser(registerResponse)
            }

            responseHandler.success(response)
        } catch (e: HttpException) {
            Logger.error(e)
            handleHttpException(e)
        } catch (e: Exception) {
            Logger.error(e)
            responseHandler.handleException(e)
        }
    }

    // Parses the error body into an authentication error, falling back to the HTTP exception itself.
    private suspend fun handleHttpException(httpException: HttpException): NetworkResult<AuthenticationComponent> {
        return try {
            // A missing response or error body throws on the !! and, like a body that fails to
            // decode, falls back to reporting the original HTTP exception.
            val response = httpException.response()!!.errorBody()!!.string()
            val error = oneParser.json.decodeFromString(AuthenticationComponent.serializer(), response).metadata
            responseHandler.handleException(AuthenticationException(error))
        } catch (e: Exception) {
            responseHandler.handleException(httpException)
        }
    }

    suspend fun sendResetLink(resetPasswordRequestParams: Map<String, JsonPrimitive>): NetworkResult<AuthenticationComponent> {
        return try {
            // The reset params are sent as a flat object, without the device and network info that
            // login and register add.
            val body = buildJsonObject {
                resetPasswordRequestParams.forEach { (k, v) ->
                    put(k, v)
                }
            }

            val response = authService.resetPassword(body)
            responseHandler.success(response)
        } catch (e: HttpException) {
            Logger.error(e)
            handleHttpException(e)
        } catch (e: Exception) {
            Logger.error(e)
            responseHandler.handleException(e)
        }
    }

    suspend fun refreshAnonymousToken(): NetworkResult<String> {
        return try {
            // Forces a new anonymous token even when one is stored; any failure becomes an error
            // result.
            val results = getAnonymousToken(force = true)
            responseHandler.success(results)
        } catch (e: Exception) {
            responseHandler.handleException(e)
        }
    }

    suspend fun refreshUserToken(): NetworkResult<String> {
        return try {
            // Forces a refresh; a 4xx during it has already cleared the local session before the
            // error is returned here.
            val access = getFreshToken(true)
            responseHandler.success(access)
        } catch (e: Exception) {
            responseHandler.handleException(e)
        }
    }

    /**
     * Fetches the profile of the logged in user and then refreshes user-related data:
     * downloads of a previous user, user generated contents and past purchases.
     */
    suspend fun syncUserContent(isNewUser: Boolean = false): NetworkResult<*> {
        Logger.info("Fetching profile for lastly logged in user.")
        val userRepository = userRepository.get()

        // The profile request runs on the IO dispatcher.
        val result = withContext(Dispatchers.IO) {
            userRepository.getProfile()
        }

        // A failed profile fetch changes no user data, but the intent is still sent before the
        // failure is returned.
        if (result !is NetworkResult.Success) {
            Logger.info("4. Report Amazon capabilities")
            application.sendAmazonIntent(true, true, deeplinkReceiver)
            return result
        }

        Logger.info("1. Removing previous user downloads when a new user logged in.")
        val userData = result.data
        // Downloads belong to one user: when the previous user id differs from the profile's id,
        // for example A then B, the download manager is cleared, and nothing happens if it is
        // null.
        if (userDataStore.getPreviousUserId() != userData.userId) {
            downloadManager.get()?.clear()
        }

        // New users skip steps 2 and 3 and go straight to the intent.
        if (isNewUser) {
            Logger.info("4. Report Amazon capabilities")
            application.sendAmazonIntent(true, true, deeplinkReceiver)
            return result
        }

        Logger.info("2. Refresh user generated contents")
        userRepository.refreshFavorites()
        userRepository.refreshPlaybackProgress()

        Logger.info("3. Revalidate past purchases")
        // Past purchases are revalidated only for subscribers.
        if (userData.isSubscriber) {
            billingRepository.get().validatePastPurchases()
        }

        Logger.info("4. Report Amazon capabilities")
        // Every path out of this method sends this intent, with its first flag true.
        application.sendAmazonIntent(true, true, deeplinkReceiver)

        return result
    }
}

/*
 * Declares the suspending authentication endpoints: login, registration and forgot-password forms
 * and their JSON submissions, logout, token refresh, TV-provider listing and authentication, and
 * second-screen code pairing. Login, register and forgot-password each pair a GET that returns the
 * form with a POST on the same path that submits it, and both sides decode to
 * AuthenticationComponent. Calls needing a signed-in user take the Authorization header value as a
 * parameter, so the caller supplies it on each call.
 */
package app.api

import kotlinx.serialization.json.JsonObject
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.POST
import retrofit2.http.Url
import tv.accedo.one.core.model.UserToken
import tv.accedo.one.core.model.components.AuthenticationComponent
import tv.accedo.one.core.model.prinetia.SecondScreenConfig
import tv.accedo.one.core.model.prinetia.SecondScreenStatusResponse
import tv.accedo.one.core.model.tve.MvpdsResponse
import tv.accedo.one.core.model.tve.TveAuthResponse

interface AuthService {

    @GET("auth/login")
    suspend fun login(): AuthenticationComponent

    @GET("auth/register")
    suspend fun getRegistrationForm(): AuthenticationComponent

    @POST("auth/register")
    suspend fun register(
        @Body registrationCredentials: JsonObject
    ): AuthenticationComponent

    @GET("auth/forgotpassword")
    suspend fun forgotPassword(): AuthenticationComponent

    @POST("auth/forgotpassword")
    suspend fun resetPassword(
        @Body registrationCredentials: JsonObject
    ): AuthenticationComponent

    @POST("auth/login")
    suspend fun loginWithCredentials(
        @Body loginCredentialsJson: JsonObject
    ): AuthenticationComponent

    /**
     * Returns nothing, so only the status counts: a non-2xx response surfaces as an exception from
     * the suspend call.
     */
    @POST("auth/logout")
    suspend fun logout(@Header("Authorization") token: String)

    @POST("auth/refresh")
    suspend fun refreshToken(
        @Body refreshToken: JsonObject
    ): AuthenticationComponent

    @GET("auth/tve/mvpds")
    suspend fun getTveMvpds(): MvpdsResponse

    @GET
    suspend fun fetchSecondScreenStatus(
        @Url url: String
    ): SecondScreenStatusResponse

    @POST("auth/code")
    suspend fun createSecondScreenCode(
        @Header("Authorization") token: String, @Body loginCredentialsJson: JsonObject
    ): SecondScreenConfig

    /**
     * The code fills the path segment, e.g. code "AB12" requests auth/code/AB12.
     */
    @GET("auth/code/{code}")
    suspend fun getSecondScreenCodeStatus(
        @Header("Authorization") token: String, @Path("code") code: String
    ): SecondScreenStatusResponse

    @POST("auth/tve/authenticate")
    suspend fun authenticateTve(
        @Body body: JsonObject
    ): TveAuthResponse

    @POST("hello")
    suspend fun greet(
        @Body body: JsonObject
    ): UserToken
}

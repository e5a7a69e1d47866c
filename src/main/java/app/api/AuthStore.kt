/*
 * Declares the user endpoints as suspend calls. Their paths have no leading slash, so Retrofit
 * appends them to the base URL's own path. Each call needs the token passed explicitly, and an
 * answer outside the 2xx range throws instead of returning.
 */
package app.api

import kotlinx.serialization.json.JsonObject
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import tv.accedo.one.core.model.ProfileComponent
import tv.accedo.one.core.model.content.CompactResponse

/**
 * Retrofit endpoints of the signed-in user's data; each call takes the raw Authorization header
 * value ("Bearer <token>").
 */
interface AuthStore {

    @GET("user/profile")
    suspend fun getProfile(@Header("Authorization") token: String): ProfileComponent

    @DELETE("user")
    suspend fun deleteUser(@Header("Authorization") token: String)

    @GET("user/favorites")
    suspend fun getFavorites(@Header("Authorization") token: String): CompactResponse

    @POST("user/favorites")
    suspend fun addFavorite(@Header("Authorization") token: String, @Body body: JsonObject)

    /**
     * Removal is a POST with a JSON body to its own path, not a DELETE.
     */
    @POST("user/favorites/remove")
    suspend fun removeFavorite(@Header("Authorization") token: String, @Body body: JsonObject)

    @GET("user/progress")
    suspend fun getPlaybackProgresses(@Header("Authorization") token: String): CompactResponse

    @GET("user/preferences")
    suspend fun getUserPreferencesComponent(@Header("Authorization") token: String): JsonObject

    @POST("user/preferences")
    suspend fun saveUserPreferences(@Header("Authorization") token: String, @Body body: JsonObject)
}

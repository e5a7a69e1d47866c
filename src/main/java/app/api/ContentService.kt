/*
 * Declares suspending catalog endpoints for collections, feeds, channels and their schedules,
 * single items, next-up collections and search. Paged calls send page and pageSize as query
 * parameters and return PaginatedResponse. Further pages can also be fetched by passing a URL as
 * next, with or without an Authorization header.
 */
package app.api

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url
import tv.accedo.one.core.model.content.ItemReponse
import tv.accedo.one.core.model.content.PaginatedResponse

interface ContentService {

    @GET("catalog/collection/{collectionId}")
    suspend fun getCollection(@Path("collectionId") id: String): PaginatedResponse

    /**
     * Same path as getCollection, plus the Authorization header and explicit paging, e.g. page 2
     * with pageSize 20 adds ?page=2&pageSize=20.
     */
    @GET("catalog/collection/{collectionId}")
    suspend fun getCollectionPage(
        @Path("collectionId") id: String,
        @Header("Authorization") token: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): PaginatedResponse

    /**
     * The feed URL replaces a fixed path, and page and pageSize are appended to it as query
     * parameters.
     */
    @GET
    suspend fun fetchFeedPage(
        @Url feedUrl: String,
        @Header("Authorization") token: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): PaginatedResponse

    @GET
    suspend fun fetchNextPage(
        @Header("Authorization") token: String, @Url next: String
    ): PaginatedResponse

    /**
     * Same as fetchNextPage but sends no Authorization header.
     */
    @GET
    suspend fun fetchNextPaginated(@Url next: String): PaginatedResponse

    @GET("catalog/channels")
    suspend fun getChannels(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): PaginatedResponse

    @GET("catalog/channels/{channelId}/schedule")
    suspend fun getChannelSchedule(
        @Path("channelId") channelId: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): PaginatedResponse

    /**
     * from and until are sent exactly as given, so the caller chooses their format.
     */
    @GET("catalog/channels/{channelId}/schedule")
    suspend fun getChannelScheduleBetween(
        @Path("channelId") channelId: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
        @Query("from") from: String,
        @Query("until") until: String
    ): PaginatedResponse

    /**
     * When the caller omits paging, the defaults request page 1 with 20 entries.
     */
    @GET("catalog/collection/{itemId}/next")
    suspend fun getNextVideoCollection(
        @Path("itemId") id: String,
        @Header("Authorization") token: String,
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 20,
    ): PaginatedResponse

    @GET("catalog/item/{itemId}")
    suspend fun getItem(@Path("itemId") id: String): ItemReponse

    @GET
    suspend fun fetchItemPage(@Url next: String): ItemReponse

    @GET("search")
    suspend fun search(
        @Query("q") query: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): PaginatedResponse
}

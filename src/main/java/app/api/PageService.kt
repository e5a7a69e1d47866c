/*
 * Declares one suspending GET that fetches a page by its id, with the form factor as a query
 * parameter.
 */
package app.api

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import tv.accedo.one.core.model.components.complex.PageResponse

interface PageService {

    @GET("page/{pageId}")
    suspend fun getPage(
            @Path("pageId") pageId: String,
            @Query("form-factor") formFactor: String
    ): PageResponse
}

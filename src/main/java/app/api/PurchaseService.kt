/*
 * Declares in-app purchase endpoints keyed by a purchase provider in the path: validating a
 * purchase, restoring purchases and listing products. Validate and restore take a raw RequestBody,
 * so the caller sets the body's encoding and content type.
 */
package app.api

import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.POST
import retrofit2.http.Query
import tv.accedo.one.core.model.ProductCatalog

interface PurchaseService {

    @POST("purchase/in-app/{purchaseProvider}/validate")
    suspend fun validatePurchase(
            @Path("purchaseProvider") purchaseProvider: String,
            @Header("Authorization") token: String,
            @Body body: RequestBody
    )

    @POST("purchase/in-app/{purchaseProvider}/restore")
    suspend fun restorePurchases(
            @Path("purchaseProvider") purchaseProvider: String,
            @Header("Authorization") token: String,
            @Body receipts: RequestBody
    )

    /**
     * Each granting entry becomes a repeated query parameter, e.g. [a, b] adds
     * granting=a&granting=b, while null leaves it out.
     */
    @GET("purchase/in-app/{purchaseProvider}/products")
    suspend fun getProducts(
            @Path("purchaseProvider") purchaseProvider: String,
            @Header("Authorization") token: String,
            @Query("packageName") packageName: String,
            @Query("granting") entitlements: List<String>?,
    ): ProductCatalog
}

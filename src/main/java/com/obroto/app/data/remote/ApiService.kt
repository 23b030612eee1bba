/*
 * Declares the app's HTTP endpoints for Retrofit, which generates the implementation from these
 * annotations. Every method is a suspend function returning Response<T>, so non-2xx statuses come
 * back as values whose code and error body the caller must check, while network failures still
 * throw. Paths have no leading slash, so they resolve relative to the base URL of the Retrofit
 * instance. Request bodies and response types are converted by that instance's converter.
 */
package com.obroto.app.data.remote

import com.obroto.app.data.remote.dto.AccountOrdersResponse
import com.obroto.app.data.remote.dto.AddressListResponse
import com.obroto.app.data.remote.dto.AddressRequest
import com.obroto.app.data.remote.dto.AddressSaveResponse
import com.obroto.app.data.remote.dto.AppVersionDto
import com.obroto.app.data.remote.dto.AuthResponse
import com.obroto.app.data.remote.dto.CategoryDto
import com.obroto.app.data.remote.dto.ConfigDto
import com.obroto.app.data.remote.dto.CreateOrderRequest
import com.obroto.app.data.remote.dto.DataListEnvelope
import com.obroto.app.data.remote.dto.LoginRequest
import com.obroto.app.data.remote.dto.MeResponse
import com.obroto.app.data.remote.dto.OrderCreatedDto
import com.obroto.app.data.remote.dto.ProductDetailResponse
import com.obroto.app.data.remote.dto.ProductDto
import com.obroto.app.data.remote.dto.PublicOrderDto
import com.obroto.app.data.remote.dto.QuoteDto
import com.obroto.app.data.remote.dto.QuoteRequest
import com.obroto.app.data.remote.dto.RegisterRequest
import com.obroto.app.data.remote.dto.ReviewDto
import com.obroto.app.data.remote.dto.ReviewsResponse
import com.obroto.app.data.remote.dto.SimpleOkResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    @GET("api/health")
    suspend fun health(): Response<SimpleOkResponse>

    /**
     * The app's own version number goes in the query as current, presumably so the server can
     * compare it against the latest release.
     */
    @GET("api/app/version")
    suspend fun appVersion(@Query("current") current: Int): Response<AppVersionDto>

    @GET("api/config")
    suspend fun config(): Response<ConfigDto>

    @GET("api/categories")
    suspend fun categories(): Response<DataListEnvelope<CategoryDto>>

    /**
     * Retrofit leaves out any query parameter whose value is null, so unset filters never reach
     * the server. Paging always defaults to page 1 with 24 items, and featured is sent as a string
     * rather than a flag.
     */
    @GET("api/products")
    suspend fun products(
        @Query("q") q: String? = null,
        @Query("category") category: String? = null,
        @Query("sort") sort: String? = null,
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 24,
        @Query("featured") featured: String? = null,
    ): Response<DataListEnvelope<ProductDto>>

    /**
     * The slug fills one path segment, and Retrofit URL-encodes it there.
     */
    @GET("api/products/{slug}")
    suspend fun product(@Path("slug") slug: String): Response<ProductDetailResponse>

    @POST("api/quote")
    suspend fun quote(@Body body: QuoteRequest): Response<QuoteDto>

    @POST("api/orders")
    suspend fun createOrder(@Body body: CreateOrderRequest): Response<OrderCreatedDto>

    @GET("api/orders/{orderNo}")
    suspend fun order(@Path("orderNo") orderNo: String): Response<PublicOrderDto>

    /**
     * GET and the POST below share this path and differ only by HTTP method.
     */
    @GET("api/products/{slug}/reviews")
    suspend fun reviews(@Path("slug") slug: String): Response<ReviewsResponse>

    @POST("api/products/{slug}/reviews")
    suspend fun createReview(
        @Path("slug") slug: String,
        @Body body: ReviewDto,
    ): Response<SimpleOkResponse>

    @POST("api/auth/register")
    suspend fun register(@Body body: RegisterRequest): Response<AuthResponse>

    @POST("api/auth/login")
    suspend fun login(@Body body: LoginRequest): Response<AuthResponse>

    /**
     * No parameter here carries the caller's identity, so the session has to come from headers
     * added outside this interface.
     */
    @GET("api/auth/me")
    suspend fun me(): Response<MeResponse>

    @GET("api/account/orders")
    suspend fun accountOrders(): Response<AccountOrdersResponse>

    @GET("api/account/addresses")
    suspend fun addresses(): Response<AddressListResponse>

    @POST("api/account/addresses")
    suspend fun createAddress(@Body body: AddressRequest): Response<AddressSaveResponse>

    /**
     * The address id is a Long in the path; PATCH sends the full AddressRequest body.
     */
    @PATCH("api/account/addresses/{id}")
    suspend fun updateAddress(
        @Path("id") id: Long,
        @Body body: AddressRequest,
    ): Response<AddressSaveResponse>

    @DELETE("api/account/addresses/{id}")
    suspend fun deleteAddress(@Path("id") id: Long): Response<SimpleOkResponse>

    /**
     * This deletes the account itself and takes no argument, so the target is whoever the
     * request's credentials identify.
     */
    @DELETE("api/account")
    suspend fun deleteAccount(): Response<SimpleOkResponse>
}

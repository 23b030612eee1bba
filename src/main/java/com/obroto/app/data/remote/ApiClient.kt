/*
 * Builds Retrofit ApiService instances against baseUrl and holds the shared Gson and a separate
 * client for downloads. create assembles a new OkHttpClient with the auth and logging interceptors
 * on each call. Response bodies are decoded by the same gson that apiCall uses to read error
 * bodies, so the defaults from withDtoDefaults apply in both places.
 *
 * Turns Retrofit responses into ApiResult values and configures Gson so the listed DTO types are
 * built through their no-arg constructors. apiCall returns Ok only for a successful response with
 * a non-null body. Otherwise it builds an Err from the server's "error" field or from a default
 * chosen by HTTP code, flags 401 as unauthorized and flags I/O failures as offline. map
 * and getOrNull read results afterwards, and withDtoDefaults feeds ApiClient.gson, the instance
 * apiCall uses to parse error bodies.
 */
package com.obroto.app.data.remote

import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.InstanceCreator
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.obroto.app.data.remote.dto.AccountOrdersResponse
import com.obroto.app.data.remote.dto.AddressDto
import com.obroto.app.data.remote.dto.AddressListResponse
import com.obroto.app.data.remote.dto.AddressSaveResponse
import com.obroto.app.data.remote.dto.AuthResponse
import com.obroto.app.data.remote.dto.CategoryDto
import com.obroto.app.data.remote.dto.ConfigDto
import com.obroto.app.data.remote.dto.DataListEnvelope
import com.obroto.app.data.remote.dto.ImageDto
import com.obroto.app.data.remote.dto.MeResponse
import com.obroto.app.data.remote.dto.OrderCreatedDto
import com.obroto.app.data.remote.dto.OrderItemDto
import com.obroto.app.data.remote.dto.ProductDetailResponse
import com.obroto.app.data.remote.dto.ProductDto
import com.obroto.app.data.remote.dto.PublicOrderDto
import com.obroto.app.data.remote.dto.QuoteDto
import com.obroto.app.data.remote.dto.QuoteLineDto
import com.obroto.app.data.remote.dto.ReviewDto
import com.obroto.app.data.remote.dto.ReviewSummaryDto
import com.obroto.app.data.remote.dto.ReviewsResponse
import com.obroto.app.data.remote.dto.SimpleOkResponse
import com.obroto.app.data.remote.dto.UserDto
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

/**
 * Builds a Retrofit ApiService for a given token provider.
 */
object ApiClient {
    /**
     * Production API origin.
     */
    const val BASE_URL = "https://api.storefront.example/"

    /**
     * The origin requests go to: the obroto.baseUrl system property when set (the stand-in
     * server in stubs/ for runs and tests), else BASE_URL.
     */
    val baseUrl: String get() = System.getProperty("obroto.baseUrl") ?: BASE_URL

    /**
     * Lenient parsing, plus the InstanceCreators from withDtoDefaults, so each registered DTO
     * starts from its no-arg constructor before fields are filled.
     */
    val gson: Gson = withDtoDefaults(GsonBuilder().setLenient()).create()

    /**
     * Plain client for downloads, without the Authorization header.
     */
    val downloadClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }

    /**
     * Each call builds a fresh client and Retrofit instance, and tokenProvider is handed to
     * AuthInterceptor unchanged.
     */
    fun create(tokenProvider: () -> String?): ApiService {
        // The logging interceptor runs at level NONE, so it writes nothing until that level is
        // changed.
        val client = OkHttpClient.Builder()
            // callTimeout bounds the whole call end-to-end.
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(25, TimeUnit.SECONDS)
            .writeTimeout(25, TimeUnit.SECONDS)
            .callTimeout(35, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(AuthInterceptor(tokenProvider))
            .addInterceptor(
                HttpLoggingInterceptor { Log.d("StorefrontHttp", it) }
                    .apply { level = HttpLoggingInterceptor.Level.NONE } // flip to BODY when debugging
            )
            .build()

        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        return retrofit.create(ApiService::class.java)
    }
}

/**
 * Convert any ApiResult<T> into ApiResult<R> by mapping the Ok value.
 * Errors flow through unchanged.
 */
inline fun <T, R> ApiResult<T>.map(transform: (T) -> R): ApiResult<R> = when (this) {
    is ApiResult.Ok -> ApiResult.Ok(transform(value))
    is ApiResult.Err -> this
}

/**
 * Runs a Retrofit call and turns its outcome into an ApiResult carrying a
 * user-facing message. Cancellation is rethrown.
 */
suspend fun <T> apiCall(block: suspend () -> Response<T>): ApiResult<T> {
    return try {
        val response = block()
        if (response.isSuccessful) {
            val body = response.body()
            // A 2xx response with no body, such as 204, becomes an Err that carries the status
            // code instead of an Ok.
            if (body != null) {
                ApiResult.Ok(body)
            } else {
                ApiResult.Err("The server returned an empty response.", response.code())
            }
        } else {
            // Only an integer seconds value parses, so a date-form Retry-After gives null.
            val retryAfter = response.headers()["Retry-After"]?.toIntOrNull()
            // Prefer the server's {"error": "..."} message when the body carries one.
            val serverMessage = runCatching {
                val raw = response.errorBody()?.string() ?: ""
                if (raw.isNotBlank()) {
                    ApiClient.gson.fromJson(raw, JsonObject::class.java)?.get("error")?.asString
                } else {
                    null
                }
            }.getOrNull()
            val code = response.code()
            // A blank server message is also skipped. For example, a 502 with {"error":""} gets
            // the 5xx text from the table below.
            var message = serverMessage?.takeIf { it.isNotBlank() } ?: when {
                code == 401 -> "Please sign in again."
                code == 403 -> "You don't have access to that."
                code == 404 -> "We couldn't find what you were looking for."
                code == 409 -> "Something changed while you were shopping \u2014 please review your cart."
                code == 429 -> "Too many requests."
                // Every 5xx shares one text, and any other code, such as 400, falls to the generic
                // line that includes the number.
                code in 500..599 -> "Storefront is having trouble right now. Please try again."
                else -> "Request failed (HTTP $code)."
            }
            // For example, a 429 with Retry-After: 30 and no server message gives "Too many
            // requests. Please wait 30s and try again." trimEnd stops a server message that
            // already ends in a period from doubling it.
            if (code == 429) {
                val wait = if (retryAfter != null) {
                    " Please wait ${retryAfter}s and try again."
                } else {
                    " Please wait a moment and try again."
                }
                message = message.trimEnd('.') + "." + wait
            }
            // Only 401 sets unauthorized, so a 403 is reported as an ordinary failure.
            ApiResult.Err(message, code, retryAfter, unauthorized = code == 401)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: IOException) {
        Log.w("StorefrontHttp", "network failure", e)
        ApiResult.Err(
            "Can't reach Storefront. Check your internet connection and try again.",
            offline = true,
        )
    } catch (e: Exception) {
        Log.e("StorefrontHttp", "unexpected failure", e)
        ApiResult.Err("Something went wrong loading this page. Please try again.")
    }
}

/**
 * Gives null for every Err, and also when an Ok holds a null value.
 */
fun <T> ApiResult<T>.getOrNull(): T? = (this as? ApiResult.Ok)?.value


/**
 * With an InstanceCreator registered, Gson builds each type by calling its no-arg constructor, so
 * fields absent from the JSON keep whatever that constructor set. Generic envelopes are keyed by
 * their full TypeToken, so only the ProductDto and CategoryDto envelopes are covered.
 */
internal fun withDtoDefaults(builder: GsonBuilder): GsonBuilder = builder
    .registerTypeAdapter(ConfigDto::class.java, InstanceCreator { ConfigDto() })
    .registerTypeAdapter(ImageDto::class.java, InstanceCreator { ImageDto() })
    .registerTypeAdapter(CategoryDto::class.java, InstanceCreator { CategoryDto() })
    .registerTypeAdapter(ProductDto::class.java, InstanceCreator { ProductDto() })
    .registerTypeAdapter(ProductDetailResponse::class.java, InstanceCreator { ProductDetailResponse() })
    .registerTypeAdapter(ReviewSummaryDto::class.java, InstanceCreator { ReviewSummaryDto() })
    .registerTypeAdapter(ReviewDto::class.java, InstanceCreator { ReviewDto() })
    .registerTypeAdapter(ReviewsResponse::class.java, InstanceCreator { ReviewsResponse() })
    .registerTypeAdapter(SimpleOkResponse::class.java, InstanceCreator { SimpleOkResponse() })
    .registerTypeAdapter(
        object : TypeToken<DataListEnvelope<ProductDto>>() {}.type,
        InstanceCreator { DataListEnvelope<ProductDto>() },
    )
    .registerTypeAdapter(
        object : TypeToken<DataListEnvelope<CategoryDto>>() {}.type,
        InstanceCreator { DataListEnvelope<CategoryDto>() },
    )
    .registerTypeAdapter(QuoteLineDto::class.java, InstanceCreator { QuoteLineDto() })
    .registerTypeAdapter(QuoteDto::class.java, InstanceCreator { QuoteDto() })
    .registerTypeAdapter(OrderItemDto::class.java, InstanceCreator { OrderItemDto() })
    .registerTypeAdapter(OrderCreatedDto::class.java, InstanceCreator { OrderCreatedDto() })
    .registerTypeAdapter(PublicOrderDto::class.java, InstanceCreator { PublicOrderDto() })
    .registerTypeAdapter(UserDto::class.java, InstanceCreator { UserDto() })
    .registerTypeAdapter(AuthResponse::class.java, InstanceCreator { AuthResponse() })
    .registerTypeAdapter(MeResponse::class.java, InstanceCreator { MeResponse() })
    .registerTypeAdapter(AddressDto::class.java, InstanceCreator { AddressDto() })
    .registerTypeAdapter(AddressSaveResponse::class.java, InstanceCreator { AddressSaveResponse() })
    .registerTypeAdapter(AddressListResponse::class.java, InstanceCreator { AddressListResponse() })
    .registerTypeAdapter(AccountOrdersResponse::class.java, InstanceCreator { AccountOrdersResponse() })

/*
 * Builds Retrofit ApiService instances against baseUrl and holds the shared Gson and a separate
 * client for downloads. create assembles a new OkHttpClient with the auth and logging interceptors
 * on each call. Response bodies are decoded by the same gson that apiCall uses to read error
 * bodies, so the defaults from withDtoDefaults apply in both places.
 */
package com.obroto.app.data.remote

import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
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

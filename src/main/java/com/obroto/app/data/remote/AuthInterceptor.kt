/*
 * Defines an OkHttp interceptor that rebuilds each outgoing request with fixed headers before
 * passing it down the chain.
 */
package com.obroto.app.data.remote

import com.obroto.app.BuildConfig
import okhttp3.Interceptor
import okhttp3.Response

/** Adds Accept, User-Agent and an optional Bearer token header to every request. */
class AuthInterceptor(private val tokenProvider: () -> String?) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("Accept", "application/json")
            .header("User-Agent", "ObroTo-Android/${BuildConfig.VERSION_NAME}")
        // A null or blank token adds no Authorization header, so anonymous calls go out without
        // one.
        tokenProvider()?.takeIf { it.isNotBlank() }?.let { token ->
            request.header("Authorization", "Bearer $token")
        }
        return chain.proceed(request.build())
    }
}

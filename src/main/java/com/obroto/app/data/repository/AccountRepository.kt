/*
 * Wraps the account calls of ApiService so each returns an ApiResult and keeps the session stored
 * in AppPreferences in step with the server. Login and register save the token, expiry and user
 * only when the response reports ok with a non-blank token. The other calls unwrap the response
 * payload and clear the stored session on an unauthorized error. user and token expose the values
 * held by prefs.
 */
package com.obroto.app.data.repository

import com.obroto.app.data.local.AppPreferences
import com.obroto.app.data.remote.ApiResult
import com.obroto.app.data.remote.ApiService
import com.obroto.app.data.remote.apiCall
import com.obroto.app.data.remote.dto.AccountOrderDto
import com.obroto.app.data.remote.dto.AddressDto
import com.obroto.app.data.remote.dto.AddressRequest
import com.obroto.app.data.remote.dto.LoginRequest
import com.obroto.app.data.remote.dto.RegisterRequest
import com.obroto.app.data.remote.dto.UserDto

class AccountRepository(
    private val api: ApiService,
    private val prefs: AppPreferences
) {
    val user = prefs.user
    val token = prefs.token

    /**
     * The email is trimmed and lowercased before sending. A response with ok false or a blank
     * token becomes an Err with a fixed message and stores nothing. If the response carries no
     * user, the session is still saved and the caller gets an empty UserDto.
     */
    suspend fun login(email: String, password: String): ApiResult<UserDto> =
        when (val result = apiCall { api.login(LoginRequest(email.trim().lowercase(), password)) }) {
            is ApiResult.Ok -> {
                result.value.takeIf { it.ok && it.token.isNotBlank() }?.let {
                    prefs.setSession(it.token, it.expires, it.user)
                    ApiResult.Ok(it.user ?: UserDto())
                } ?: ApiResult.Err("We couldn't sign you in. Please check your details.")
            }
            is ApiResult.Err -> result
        }

    /**
     * Name and phone are trimmed and the email is normalised as in login. The password is sent
     * unchanged. A successful response is checked the same way as in login.
     */
    suspend fun register(email: String, password: String, name: String, phone: String): ApiResult<UserDto> =
        when (
            val result = apiCall {
                api.register(
                    RegisterRequest(
                        email = email.trim().lowercase(),
                        password = password,
                        name = name.trim(),
                        phone = phone.trim()
                    )
                )
            }
        ) {
            is ApiResult.Ok -> {
                result.value.takeIf { it.ok && it.token.isNotBlank() }?.let {
                    prefs.setSession(it.token, it.expires, it.user)
                    ApiResult.Ok(it.user ?: UserDto())
                } ?: ApiResult.Err("We couldn't create your account.")
            }
            is ApiResult.Err -> result
        }

    /**
     * Only an unauthorized Err clears the session. An Ok response with no user returns the expiry
     * message but leaves the stored session as it was.
     */
    suspend fun refreshMe(): ApiResult<UserDto> = when (val result = apiCall { api.me() }) {
        is ApiResult.Ok -> result.value.user?.let {
            prefs.updateUser(it)
            ApiResult.Ok(it)
        } ?: ApiResult.Err("Your session has expired. Please sign in again.")
        is ApiResult.Err -> {
            if (result.unauthorized) prefs.clearSession()
            result
        }
    }

    /**
     * An unauthorized error clears the stored session, so later reads of token and user see the
     * user signed out. Other errors pass through unchanged.
     */
    suspend fun orders(): ApiResult<List<AccountOrderDto>> = when (val result = apiCall { api.accountOrders() }) {
        is ApiResult.Ok -> ApiResult.Ok(result.value.data)
        is ApiResult.Err -> {
            if (result.unauthorized) prefs.clearSession()
            result
        }
    }

    suspend fun addresses(): ApiResult<List<AddressDto>> = when (val result = apiCall { api.addresses() }) {
        is ApiResult.Ok -> ApiResult.Ok(result.value.data)
        is ApiResult.Err -> {
            if (result.unauthorized) prefs.clearSession()
            result
        }
    }

    /**
     * A non-null id updates that address and a null id creates a new one. In both cases the result
     * carries the id taken from the response.
     */
    suspend fun saveAddress(id: Long?, request: AddressRequest): ApiResult<Long> = when (
        val result = if (id != null) apiCall { api.updateAddress(id, request) } else apiCall { api.createAddress(request) }
    ) {
        is ApiResult.Ok -> ApiResult.Ok(result.value.id)
        is ApiResult.Err -> {
            if (result.unauthorized) prefs.clearSession()
            result
        }
    }

    suspend fun deleteAddress(id: Long): ApiResult<Unit> = when (val result = apiCall { api.deleteAddress(id) }) {
        is ApiResult.Ok -> ApiResult.Ok(Unit)
        is ApiResult.Err -> {
            if (result.unauthorized) prefs.clearSession()
            result
        }
    }

    /**
     * On success the local session is cleared as well, so the app no longer holds a token for the
     * deleted account.
     */
    suspend fun deleteAccount(): ApiResult<Unit> = when (val result = apiCall { api.deleteAccount() }) {
        is ApiResult.Ok -> {
            prefs.clearSession()
            ApiResult.Ok(Unit)
        }
        is ApiResult.Err -> {
            if (result.unauthorized) prefs.clearSession()
            result
        }
    }

    /**
     * Clears only the locally stored session. No server call is made.
     */
    fun logout() = prefs.clearSession()
}

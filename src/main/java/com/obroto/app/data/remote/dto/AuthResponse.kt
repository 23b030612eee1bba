/*
 * Authentication reply: success flag, token, expiry time and an optional user.
 */
package com.obroto.app.data.remote.dto

data class AuthResponse(
    val ok: Boolean = false,
    val token: String = "",
    val expires: Long = 0,
    val user: UserDto? = null,
)

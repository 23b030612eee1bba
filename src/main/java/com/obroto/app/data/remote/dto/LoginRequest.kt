/*
 * Login body: email and password.
 */
package com.obroto.app.data.remote.dto

data class LoginRequest(
    val email: String,
    val password: String,
)

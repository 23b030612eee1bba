/*
 * Registration body: email and password are required, while name and phone default to empty.
 */
package com.obroto.app.data.remote.dto

data class RegisterRequest(
    val email: String,
    val password: String,
    val name: String = "",
    val phone: String = "",
)

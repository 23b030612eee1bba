/*
 * Maps a user record; Gson reads the snake_case created_at and last_login_at keys into the
 * camelCase fields.
 */
package com.obroto.app.data.remote.dto

import com.google.gson.annotations.SerializedName

data class UserDto(
    val id: Long = 0,
    val email: String = "",
    val name: String = "",
    val phone: String = "",
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("last_login_at") val lastLoginAt: String = "",
)

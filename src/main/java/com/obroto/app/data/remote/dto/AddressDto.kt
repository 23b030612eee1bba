/*
 * One saved address of the signed-in account; Gson reads the snake_case is_default key into
 * isDefault.
 */
package com.obroto.app.data.remote.dto

import com.google.gson.annotations.SerializedName

data class AddressDto(
    val id: Long = 0,
    val label: String = "",
    val name: String = "",
    val phone: String = "",
    val address1: String = "",
    val address2: String = "",
    val city: String = "",
    val state: String = "",
    val postcode: String = "",
    val country: String = "",
    @SerializedName("is_default") val isDefault: Boolean = false,
)

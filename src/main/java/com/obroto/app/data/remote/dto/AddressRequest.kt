/*
 * Body for creating or updating an address; the same fields as AddressDto without the id.
 */
package com.obroto.app.data.remote.dto

import com.google.gson.annotations.SerializedName

data class AddressRequest(
    val label: String = "",
    val name: String,
    val phone: String = "",
    val address1: String,
    val address2: String = "",
    val city: String,
    val state: String = "",
    val postcode: String = "",
    val country: String,
    @SerializedName("is_default") val isDefault: Boolean = false,
)

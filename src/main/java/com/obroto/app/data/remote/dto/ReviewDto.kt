/*
 * Carries one review as Gson reads it, mapping snake_case keys through SerializedName; because
 * every property has a default, fields the JSON omits keep those defaults.
 */
package com.obroto.app.data.remote.dto

import com.google.gson.annotations.SerializedName

data class ReviewDto(
    val id: Long = 0,
    @SerializedName("product_id") val productId: Int = 0,
    @SerializedName("product_name") val productName: String = "",
    val name: String = "",
    val rating: Int = 0,
    val title: String = "",
    val body: String = "",
    val verified: Boolean = false,
    val status: String = "",
    @SerializedName("created_at") val createdAt: String = "",
)

/*
 * Order placement payload: email, first name, first address line, city, country and items are
 * required, and the other fields default to empty strings. Items reuse the quote item type.
 */
package com.obroto.app.data.remote.dto

import com.google.gson.annotations.SerializedName

data class CreateOrderRequest(
    val email: String,
    @SerializedName("first_name") val firstName: String,
    @SerializedName("last_name") val lastName: String = "",
    val address1: String,
    val address2: String = "",
    val city: String,
    val state: String = "",
    val postcode: String = "",
    val country: String,
    val note: String = "",
    val coupon: String = "",
    val phone: String = "",
    val items: List<QuoteItemRequest>,
)

/*
 * Holds an order decoded by Gson from JSON, mapping snake_case keys onto camelCase properties,
 * with every money amount as whole cents in an Int.
 */
package com.obroto.app.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin emits a no-argument constructor, and keys missing from
 * the JSON keep these empty values.
 */
data class PublicOrderDto(
    @SerializedName("order_no") val orderNo: String = "",
    val status: String = "",
    @SerializedName("subtotal_cents") val subtotalCents: Int = 0,
    @SerializedName("shipping_cents") val shippingCents: Int = 0,
    @SerializedName("discount_cents") val discountCents: Int = 0,
    @SerializedName("total_cents") val totalCents: Int = 0,
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("paid_at") val paidAt: String = "",
    val city: String = "",
    val country: String = "",
    @SerializedName("email_masked") val emailMasked: String = "",
    val items: List<OrderItemDto> = emptyList(),
    val fields: List<String> = emptyList(),
)

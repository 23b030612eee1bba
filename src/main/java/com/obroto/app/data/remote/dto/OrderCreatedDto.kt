/*
 * Carries a newly created order's number, status, creation time and money amounts, all kept as
 * integer cents.
 */
package com.obroto.app.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * SerializedName maps snake_case keys such as total_cents onto these camelCase properties.
 */
data class OrderCreatedDto(
    @SerializedName("order_no") val orderNo: String = "",
    val status: String = "",
    @SerializedName("subtotal_cents") val subtotalCents: Int = 0,
    @SerializedName("shipping_cents") val shippingCents: Int = 0,
    @SerializedName("discount_cents") val discountCents: Int = 0,
    @SerializedName("total_cents") val totalCents: Int = 0,
    @SerializedName("created_at") val createdAt: String = "",
)

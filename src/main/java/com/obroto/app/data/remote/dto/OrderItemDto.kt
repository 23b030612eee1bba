/*
 * Describes one ordered line: product id, name, slug, image, quantity and integer-cent amounts.
 */
package com.obroto.app.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin also generates a no-argument constructor.
 */
data class OrderItemDto(
    @SerializedName("product_id") val productId: Int = 0,
    val name: String = "",
    val slug: String = "",
    val image: String = "",
    @SerializedName("unit_cents") val unitCents: Int = 0,
    val qty: Int = 0,
    @SerializedName("total_cents") val totalCents: Int = 0,
)

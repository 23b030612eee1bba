/*
 * Aggregate rating figures for one product: a Double average, a total count, and Int counts named
 * five down to one.
 */
package com.obroto.app.data.remote.dto

import com.google.gson.annotations.SerializedName

data class ReviewSummaryDto(
    @SerializedName("product_id") val productId: Int = 0,
    val average: Double = 0.0,
    val count: Int = 0,
    val five: Int = 0,
    val four: Int = 0,
    val three: Int = 0,
    val two: Int = 0,
    val one: Int = 0,
)

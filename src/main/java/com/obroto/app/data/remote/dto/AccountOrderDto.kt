/*
 * Gson-mapped summary of one account order. Snake_case keys map through SerializedName, and any
 * missing field keeps its default.
 */
package com.obroto.app.data.remote.dto

import com.google.gson.annotations.SerializedName

data class AccountOrderDto(
    @SerializedName("order_no") val orderNo: String = "",
    val status: String = "",
    @SerializedName("total_cents") val totalCents: Int = 0,
    val items: Int = 0,
    @SerializedName("tracking_no") val trackingNo: String = "",
    val carrier: String = "",
    @SerializedName("created_at") val createdAt: String = "",
)

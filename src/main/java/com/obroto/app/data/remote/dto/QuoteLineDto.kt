/*
 * Holds one priced quote line as Gson reads it, mapping the snake_case cent keys onto camelCase
 * Int properties.
 */
package com.obroto.app.data.remote.dto

import com.google.gson.annotations.SerializedName

data class QuoteLineDto(
    val id: Int = 0,
    val name: String = "",
    val slug: String = "",
    val image: String = "",
    @SerializedName("unit_cents") val unitCents: Int = 0,
    val qty: Int = 0,
    @SerializedName("total_cents") val totalCents: Int = 0,
    val stock: Int = 0,
)

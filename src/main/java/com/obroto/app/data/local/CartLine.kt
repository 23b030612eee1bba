package com.obroto.app.data.local

import com.google.gson.annotations.SerializedName

/**
 * One cart line, serialised with Gson (`price_cents` on the wire).
 */
data class CartLine(
    val id: Int,
    val slug: String,
    val name: String,
    val image: String = "",
    @SerializedName("price_cents") val priceCents: Int = 0,
    val qty: Int = 1,
)

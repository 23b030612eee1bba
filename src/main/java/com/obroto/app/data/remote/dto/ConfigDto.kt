/*
 * Shop shipping settings as integer cents, plus a currency code that defaults to USD when not
 * given.
 */
package com.obroto.app.data.remote.dto

import com.google.gson.annotations.SerializedName

data class ConfigDto(
    @SerializedName("free_ship_threshold_cents") val freeShipThresholdCents: Int = 0,
    @SerializedName("flat_shipping_cents") val flatShippingCents: Int = 0,
    val currency: String = "USD",
)

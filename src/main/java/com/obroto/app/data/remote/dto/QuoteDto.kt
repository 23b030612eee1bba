/*
 * Carries a priced quote decoded by Gson: lines, subtotal, promo and coupon discounts, shipping
 * and total, all in cents. A rejected coupon arrives as text in couponError, not as an exception.
 */
package com.obroto.app.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * The discounted subtotal comes from total and shipping, so a total of 5000 with 700 shipping
 * gives 4300, and 700 shipping on a 500 total gives 0.
 */
data class QuoteDto(
    val items: List<QuoteLineDto> = emptyList(),
    @SerializedName("subtotal_cents") val subtotalCents: Int = 0,
    @SerializedName("promo_name") val promoName: String = "",
    @SerializedName("promo_discount_cents") val promoDiscountCents: Int = 0,
    @SerializedName("coupon_code") val couponCode: String = "",
    @SerializedName("coupon_discount_cents") val couponDiscountCents: Int = 0,
    @SerializedName("coupon_error") val couponError: String = "",
    @SerializedName("free_shipping") val freeShipping: Boolean = false,
    @SerializedName("shipping_cents") val shippingCents: Int = 0,
    @SerializedName("total_cents") val totalCents: Int = 0,
    @SerializedName("free_ship_threshold_cents") val freeShipThresholdCents: Int = 0,
    @SerializedName("flat_shipping_cents") val flatShippingCents: Int = 0,
) {
    /** Discounted subtotal — computed from total minus shipping, never below zero */
    val discountedSubtotalCents: Int
        get() = (totalCents - shippingCents).coerceAtLeast(0)
}

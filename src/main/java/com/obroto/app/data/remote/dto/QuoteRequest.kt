/*
 * Request body of quote items; coupon and email default to empty.
 */
package com.obroto.app.data.remote.dto

data class QuoteRequest(
    val items: List<QuoteItemRequest>,
    val coupon: String = "",
    val email: String = "",
)

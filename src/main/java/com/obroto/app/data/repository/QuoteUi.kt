/*
 * Holds the quote screen's state and derives from it whether checkout is allowed and how far the
 * subtotal is from free shipping.
 */
package com.obroto.app.data.repository

import com.obroto.app.data.remote.dto.QuoteDto

/** Quote state: the current quote, whether one is loading, and the last error. */
data class QuoteUi(
    val quote: QuoteDto? = null,
    val loading: Boolean = false,
    val error: String? = null,
    /** True when the last call was rate-limited. */
    val rateLimited: Boolean = false,
) {
    /**
     * Checkout needs a non-empty quote, no error and no request in flight.
     */
    val canCheckout: Boolean get() = quote != null && error == null && !loading && quote.items.isNotEmpty()
    val freeShipRemainingCents: Int?
        get() {
            val q = quote ?: return null
            // This is null when shipping is already free or no threshold is set. For example, a
            // threshold of 5000 with a subtotal of 3200 gives 1800.
            return if (!q.freeShipping && q.freeShipThresholdCents > 0) {
                (q.freeShipThresholdCents - q.discountedSubtotalCents).coerceAtLeast(0)
            } else null
        }
}

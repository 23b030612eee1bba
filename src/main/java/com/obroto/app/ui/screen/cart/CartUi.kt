/*
 * Holds one immutable snapshot of the cart screen's state.
 */
package com.obroto.app.ui.screen.cart

import com.obroto.app.data.local.CartLine
import com.obroto.app.data.repository.QuoteUi

data class CartUi(
    val lines: List<CartLine> = emptyList(),
    val quote: QuoteUi = QuoteUi(),
    val couponInput: String = "",
    val appliedCoupon: String = "",
    val message: String? = null
) {
    /**
     * Sums quantities, not lines: qty 2 and 3 give 5.
     */
    val itemCount: Int get() = lines.sumOf { it.qty }
}

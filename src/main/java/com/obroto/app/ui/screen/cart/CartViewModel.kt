/*
 * Merges the repository's cart, quote and coupon flows with locally held coupon text and a
 * transient message into one CartUi stream, and forwards user actions to the repository. A message
 * stays in state until replaced or cleared by clearMessage.
 */
package com.obroto.app.ui.screen.cart

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obroto.app.data.local.CartLine
import com.obroto.app.data.repository.CartRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class CartViewModel(private val cart: CartRepository) : ViewModel() {

    private val couponInput = MutableStateFlow("")
    private val message = MutableStateFlow<String?>(null)

    /**
     * Upstream collection continues 5 seconds after the last subscriber leaves, so brief gaps
     * don't restart it; until the first emission, subscribers see an empty CartUi.
     */
    val state: StateFlow<CartUi> = combine(
        cart.lines, cart.quote, cart.couponCode, couponInput, message
    ) { lines, quote, coupon, input, msg ->
        // An applied coupon takes precedence over what is being typed.
        CartUi(lines, quote, coupon.ifBlank { input }, coupon, msg)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), CartUi())

    /**
     * Uppercased on every keystroke, so typed "save10" is held and applied as "SAVE10".
     */
    fun onCouponInputChange(value: String) { couponInput.value = value.uppercase() }

    fun applyCoupon() {
        val code = couponInput.value.trim()
        if (code.isBlank()) { message.value = "Enter a discount code first"; return }
        cart.applyCoupon(code)
    }

    fun removeCoupon() {
        cart.removeCoupon()
        // Cleared too, since with the applied coupon now blank the old typed code would reappear
        // as input.
        couponInput.value = ""
        message.value = "Discount code removed"
    }

    fun increment(productId: Int) = cart.increment(productId)
    fun decrement(productId: Int) = cart.decrement(productId)

    fun remove(line: CartLine) {
        cart.remove(line.id)
        message.value = "${line.name} removed"
    }

    fun retryQuote() = cart.retryQuote()
    fun clearMessage() { message.value = null }
}

/*
 * Keeps a shopping cart and a server-computed price quote for it. The mutating methods build a new
 * line list and hand it to prefs.setCart, while lines is read from prefs.cart. Coupon and retry
 * methods update private flows instead. A coroutine started in init combines lines, coupon and
 * retryTick, waits out the debounce window, and runs refreshQuote, which publishes into quote.
 */
package com.obroto.app.data.repository

import com.obroto.app.data.local.AppPreferences
import com.obroto.app.data.local.CartLine
import com.obroto.app.data.remote.ApiResult
import com.obroto.app.data.remote.ApiService
import com.obroto.app.data.remote.apiCall
import com.obroto.app.data.remote.dto.ProductDto
import com.obroto.app.data.remote.dto.QuoteItemRequest
import com.obroto.app.data.remote.dto.QuoteRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch

/**
 * Cart state plus the server-computed quote.
 *
 *  - Re-quote on line changes, coupon changes, and manual retries.
 *  - Debounce ~300ms so a burst of +/- taps is one round-trip.
 *  - One quote request at a time: a newer burst replaces a pending one
 *    (debounce + collectLatest => the in-flight call is cancelled).
 *  - The displayed totals are always the server's quote, never a local sum.
 */
class CartRepository(
    private val api: ApiService,
    private val prefs: AppPreferences,
    private val scope: CoroutineScope,
) {
    /** Raw cart lines, as persisted by [AppPreferences]. */
    val lines: StateFlow<List<CartLine>> = prefs.cart

    /**
     * Pipeline copy of the coupon. Every coupon setter writes both this and _couponCode, so the
     * two flows stay equal.
     */
    private val coupon = MutableStateFlow("")
    /**
     * Counter whose only job is to change value. A StateFlow skips equal values, so re-setting an
     * unchanged cart or coupon would not trigger a re-quote.
     */
    private val retryTick = MutableStateFlow(0)

    private val _quote = MutableStateFlow(QuoteUi())
    val quote: StateFlow<QuoteUi> = _quote.asStateFlow()

    private val _couponCode = MutableStateFlow("")
    val couponCode: StateFlow<String> = _couponCode.asStateFlow()

    init {
        // Any of: cart lines, coupon value, or a manual retry tick => re-quote.
        scope.launch {
            // The tick is kept in the Triple so each increment yields a distinct emission. The
            // destructuring below then drops it, because refreshQuote needs only the lines and the
            // coupon.
            combine(lines, coupon, retryTick) { l, c, t -> Triple(l, c, t) }
                .debounce(QUOTE_DEBOUNCE_MS)
                .collectLatest { (l, c) -> refreshQuote(l, c) }
        }
    }

    fun quantityOf(productId: Int): Int =
        lines.value.find { it.id == productId }?.qty ?: 0

    /**
     * Returns false only when the product has no stock, and leaves the cart unchanged in that
     * case. That early return also keeps the upper bound minOf(99, stock) at least 1, which
     * coerceIn needs. For example, with stock 5, an existing qty of 4 and an add of 3, the sum 7
     * is clamped to 5.
     */
    fun add(product: ProductDto, qty: Int = 1): Boolean {
        if (product.stock <= 0) return false
        val current = lines.value
        val existing = current.find { it.id == product.id }
        val next = if (existing == null) {
            current + CartLine(
                id = product.id, slug = product.slug, name = product.name,
                image = product.image, priceCents = product.priceCents,
                qty = qty.coerceIn(1, minOf(99, product.stock)),
            )
        } else {
            current.map {
                if (it.id != product.id) it
                else it.copy(qty = (it.qty + qty).coerceIn(1, minOf(99, product.stock)))
            }
        }
        prefs.setCart(next)
        return true
    }

    fun setQty(productId: Int, qty: Int) {
        // A quantity of zero or less deletes the line. Any other value is clamped to 1..99.
        val next = if (qty <= 0) lines.value.filterNot { it.id == productId }
        else lines.value.map {
            if (it.id == productId) it.copy(qty = qty.coerceIn(1, 99)) else it
        }
        prefs.setCart(next)
    }

    fun increment(productId: Int) {
        val l = lines.value.find { it.id == productId } ?: return
        setQty(productId, l.qty + 1)
    }

    fun decrement(productId: Int) {
        val l = lines.value.find { it.id == productId } ?: return
        // Stepping down from a quantity of 1 removes the line instead of trying to set it to 0.
        if (l.qty <= 1) remove(productId) else setQty(productId, l.qty - 1)
    }

    fun remove(productId: Int) {
        prefs.setCart(lines.value.filterNot { it.id == productId })
    }

    fun clear() {
        prefs.setCart(emptyList())
        _couponCode.value = ""
        coupon.value = ""
    }

    fun applyCoupon(code: String) {
        // Trimmed and uppercased, so " save10 " becomes "SAVE10".
        val clean = code.trim().uppercase()
        _couponCode.value = clean
        coupon.value = clean
    }

    fun removeCoupon() {
        _couponCode.value = ""
        coupon.value = ""
    }

    /** Manual re-quote, e.g. after an error or a rate limit. */
    fun retryQuote() {
        // Incrementing guarantees a fresh emission, so the current cart is quoted again after the
        // debounce.
        retryTick.value += 1
    }

    /** Force a re-quote of the current cart + coupon. */
    fun refreshNow() {
        retryTick.value += 1
    }

    private suspend fun refreshQuote(lines: List<CartLine>, coupon: String) {
        if (lines.isEmpty()) {
            // An empty cart has a definitionally-zero quote — no round-trip.
            _quote.value = QuoteUi()
            return
        }
        // Keeps the previous quote visible while loading and clears any earlier error and
        // rate-limit flags.
        _quote.value = _quote.value.copy(loading = true, error = null, rateLimited = false)
        val body = QuoteRequest(
            items = lines.map { QuoteItemRequest(it.id, it.qty) },
            coupon = coupon,
        )
        // On success a new QuoteUi replaces the whole state, resetting loading and errors. On
        // failure the old quote stays, and rateLimited is set only for code 429.
        when (val r = apiCall { api.quote(body) }) {
            is ApiResult.Ok -> _quote.value = QuoteUi(quote = r.value)
            is ApiResult.Err -> _quote.value = _quote.value.copy(
                loading = false,
                error = r.message,
                rateLimited = r.code == 429,
            )
        }
    }

    private companion object {
        // Re-quote debounce window.
        const val QUOTE_DEBOUNCE_MS = 300L
    }
}

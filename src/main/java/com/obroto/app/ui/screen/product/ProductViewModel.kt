/*
 * Holds the product detail screen's state in one StateFlow, filled by a catalog fetch for the slug
 * and kept in step with the cart. Construction starts the product load and a cart collector. A
 * successful load then starts the review fetch, whose failure sets only the review fields. The
 * quantity stepper and add-to-cart read the current product from state and do nothing until it is
 * loaded.
 */
package com.obroto.app.ui.screen.product

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obroto.app.data.remote.ApiResult
import com.obroto.app.data.repository.CartRepository
import com.obroto.app.data.repository.CatalogRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Drives the product detail screen. */
class ProductViewModel(
    private val slug: String,
    private val catalog: CatalogRepository,
    private val cart: CartRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(ProductUi(slug = slug))
    val state: StateFlow<ProductUi> = _state.asStateFlow()

    init {
        load()
        observeCart()
    }

    /** Keep the "already in cart" count in sync with the cart flow. */
    private fun observeCart() {
        viewModelScope.launch {
            // Cart emissions before a product is loaded are dropped, so load reads cart.quantityOf
            // itself to set the first count.
            cart.lines.collect { lines ->
                _state.value.product?.let { p ->
                    val inCart = lines.find { it.id == p.id }?.qty ?: 0
                    _state.update { it.copy(inCartQty = inCart) }
                }
            }
        }
    }

    fun load() {
        viewModelScope.launch {
            // Clears the previous error and offline flag so a retry starts clean, while any
            // product already shown stays in state.
            _state.update { it.copy(loading = true, error = null, offline = false) }
            when (val result = catalog.product(slug)) {
                is ApiResult.Ok -> {
                    val product = result.value.data
                    // A successful response with no product is shown as unavailable, and reviews
                    // are not fetched.
                    if (product == null) {
                        _state.update { it.copy(loading = false, error = "This piece is no longer available.") }
                        return@launch
                    }
                    _state.update {
                        it.copy(
                            loading = false,
                            product = product,
                            related = result.value.related,
                            qty = if (product.stock > 0) 1 else 0,
                            inCartQty = cart.quantityOf(product.id),
                        )
                    }
                    loadReviews()
                }
                is ApiResult.Err -> _state.update {
                    it.copy(loading = false, error = result.message, offline = result.offline)
                }
            }
        }
    }

    /** Review failures surface as their own line and don't sink the page. */
    fun loadReviews() {
        viewModelScope.launch {
            _state.update { it.copy(reviewsLoading = true, reviewsError = null) }
            when (val r = catalog.reviews(slug)) {
                is ApiResult.Ok -> _state.update {
                    it.copy(
                        reviewsLoading = false,
                        reviews = r.value.data,
                        summary = r.value.summary,
                    )
                }
                is ApiResult.Err -> _state.update {
                    it.copy(reviewsLoading = false, reviewsError = r.message)
                }
            }
        }
    }

    /** Stepper is bounded by live stock and capped at 99. */
    fun incrementQty() {
        val p = _state.value.product ?: return
        // With stock 5 the cap is 5, with stock 150 it is 99, and with stock 0 it is 1, so the
        // stepper can still reach 1.
        val max = minOf(p.stock, 99).coerceAtLeast(1)
        _state.update { it.copy(qty = (it.qty + 1).coerceAtMost(max)) }
    }

    fun decrementQty() {
        // Never goes below 1, so pressing minus at 1 leaves it at 1.
        _state.update { it.copy(qty = (it.qty - 1).coerceAtLeast(1)) }
    }

    /** Add the selected quantity (at least 1) to the cart. */
    fun addToCart() {
        val product = _state.value.product ?: return
        if (product.stock <= 0) {
            _state.update { it.copy(message = "This piece is sold out") }
            return
        }
        // At least 1 is passed even if qty is 0, and a false result means the cart refused the
        // add.
        val added = cart.add(product, _state.value.qty.coerceAtLeast(1))
        _state.update {
            it.copy(
                inCartQty = cart.quantityOf(product.id),
                message = if (added) "Added to cart" else "Sorry — that piece just sold out",
            )
        }
    }

    /**
     * Clears the message so it is not shown again.
     */
    fun consumeMessage() = _state.update { it.copy(message = null) }
}

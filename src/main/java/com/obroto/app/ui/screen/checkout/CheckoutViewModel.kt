/*
 * Holds the checkout screen's state in one StateFlow that the view model's coroutines update.
 * Construction starts a collector that copies each emitted cart quote into the state, then fills
 * blank form fields from the stored user and, when a token exists, from a saved address. Field
 * edits go through updateForm. submit checks the form, the quote and the cart before it launches
 * order creation, and it guards re-entry with the submitting flag. A successful order records its
 * number and clears the cart.
 */
package com.obroto.app.ui.screen.checkout

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obroto.app.data.local.AppPreferences
import com.obroto.app.data.remote.ApiResult
import com.obroto.app.data.remote.dto.CreateOrderRequest
import com.obroto.app.data.remote.dto.QuoteItemRequest
import com.obroto.app.data.repository.AccountRepository
import com.obroto.app.data.repository.CartRepository
import com.obroto.app.data.repository.OrderRepository
import com.obroto.app.util.Validators
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Checkout screen state: the address form (prefilled from the signed-in user and their saved
 * default address, without overwriting anything already entered), the cart quote, and order
 * submission.
 */
class CheckoutViewModel(
    private val cart: CartRepository,
    private val orders: OrderRepository,
    private val account: AccountRepository,
    private val prefs: AppPreferences,
) : ViewModel() {

    /**
     * Every method changes this through update with a copy, so the quote collector, prefill and
     * user actions can all write to it.
     */
    private val _state = MutableStateFlow(CheckoutUi())
    val state: StateFlow<CheckoutUi> = _state.asStateFlow()

    init {
        // Track the shared cart quote.
        viewModelScope.launch {
            // Each new quote replaces quoteUi. Because submit reads it from here, the order is
            // priced from the latest emitted quote.
            cart.quote.collect { q -> _state.update { it.copy(quoteUi = q) } }
        }
        // This runs after the collector is launched, so prefill's coroutine and the quote updates
        // write into the same state.
        prefill()
    }

    private fun prefill() {
        viewModelScope.launch {
            // The user is read once when prefill starts. A later sign-in does not fill the form
            // again.
            val user = prefs.user.value
            if (user != null) {
                _state.update {
                    // The name is split at the first space. For example, "Ana Maria Cruz" gives
                    // first name "Ana" and last name "Maria Cruz", and "Ana" alone gives an empty
                    // last name because of the "" default. A field only takes a value when it is
                    // blank, so typed input is never overwritten.
                    it.copy(
                        form = it.form.copy(
                            email = it.form.email.ifBlank { user.email },
                            firstName = it.form.firstName.ifBlank { user.name.substringBefore(' ') },
                            lastName = it.form.lastName.ifBlank { user.name.substringAfter(' ', "") },
                            phone = it.form.phone.ifBlank { user.phone },
                        ),
                    )
                }
                // Prefill a saved address when signed in.
                if (prefs.token.value != null) {
                    // This suspends while the request runs, and the user may edit fields in the
                    // meantime. The ifBlank checks below keep those edits.
                    when (val r = account.addresses()) {
                        is ApiResult.Ok -> {
                            // The default address is preferred, then the first saved one. An empty
                            // list gives null, and nothing is changed.
                            val def = r.value.find { a -> a.isDefault } ?: r.value.firstOrNull()
                            if (def != null) {
                                _state.update {
                                    it.copy(
                                        form = it.form.copy(
                                            firstName = it.form.firstName.ifBlank { def.name.substringBefore(' ') },
                                            lastName = it.form.lastName.ifBlank { def.name.substringAfter(' ', "") },
                                            phone = it.form.phone.ifBlank { def.phone },
                                            address1 = it.form.address1.ifBlank { def.address1 },
                                            address2 = it.form.address2.ifBlank { def.address2 },
                                            city = it.form.city.ifBlank { def.city },
                                            state = it.form.state.ifBlank { def.state },
                                            postcode = it.form.postcode.ifBlank { def.postcode },
                                            country = it.form.country.ifBlank { def.country },
                                        ),
                                    )
                                }
                            }
                        }
                        is ApiResult.Err -> Unit // Prefill is best-effort.
                    }
                }
            }
            // This is reached with no user, after an Err, and after an Ok, so the form leaves its
            // initializing state in each of those cases.
            _state.update { it.copy(initializing = false) }
        }
    }

    fun updateForm(transform: (CheckoutForm) -> CheckoutForm) {
        // This clears only the general error. Field errors stay until the next submit.
        _state.update { it.copy(form = transform(it.form), error = null) }
    }

    /**
     * The keys match those used in submit: email, firstName, address1, city and country.
     */
    fun fieldError(field: String): String? = _state.value.errors[field]

    /** Validate the form and place the order. */
    fun submit() {
        val cur = _state.value
        // A second call while an order is in flight does nothing.
        if (cur.submitting) return
        val f = cur.form
        // A validator that returns a message adds an entry under that field's key, and one that
        // returns null adds nothing.
        val errors = buildMap {
            Validators.email(f.email)?.let { put("email", it) }
            Validators.required(f.firstName, "First name")?.let { put("firstName", it) }
            Validators.required(f.address1, "Address")?.let { put("address1", it) }
            Validators.required(f.city, "City")?.let { put("city", it) }
            Validators.required(f.country, "Country")?.let { put("country", it) }
        }
        if (errors.isNotEmpty()) {
            // When field errors are present, the quote and cart checks are skipped.
            _state.update { it.copy(errors = errors, error = null) }
            return
        }

        val quote = cur.quoteUi.quote
        // A missing quote or a quote error blocks the order. retryQuote is the way to refresh it.
        if (quote == null || cur.quoteUi.error != null) {
            _state.update { it.copy(error = "We couldn't price your cart. Please go back and retry.") }
            return
        }
        if (quote.couponError.isNotBlank()) {
            _state.update { it.copy(error = "Discount code problem: ${quote.couponError}") }
            return
        }

        val lines = cart.lines.value
        if (lines.isEmpty()) {
            _state.update { it.copy(error = "Your cart is empty.") }
            return
        }

        // submitting is set before the launch, so a repeat tap stops at the guard above.
        _state.update { it.copy(errors = emptyMap(), submitting = true, error = null) }
        viewModelScope.launch {
            // The fields come from the snapshot taken when submit was called, so edits made after
            // that are not sent. The values are trimmed, and the coupon code is taken from the
            // quote.
            val request = CreateOrderRequest(
                email = f.email.trim(),
                firstName = f.firstName.trim(),
                lastName = f.lastName.trim(),
                address1 = f.address1.trim(),
                address2 = f.address2.trim(),
                city = f.city.trim(),
                state = f.state.trim(),
                postcode = f.postcode.trim(),
                country = f.country.trim(),
                note = f.note.trim(),
                coupon = quote.couponCode,
                phone = f.phone.trim(),
                items = lines.map { QuoteItemRequest(it.id, it.qty) },
            )
            when (val r = orders.create(request)) {
                is ApiResult.Ok -> {
                    // The order number is stored before the cart is cleared. On Err, the message
                    // returned by the server becomes the screen error.
                    _state.update { it.copy(submitting = false, placedOrderNo = r.value.orderNo) }
                    cart.clear()
                }
                is ApiResult.Err -> _state.update { it.copy(submitting = false, error = r.message) }
            }
        }
    }

    fun retryQuote() {
        // The refreshed quote comes back through the collector in init.
        cart.retryQuote()
    }
}

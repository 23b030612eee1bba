/*
 * Checkout screen state: the contact and shipping form, its field errors keyed by field name, the
 * shared cart quote and the submission flags. A non-null placedOrderNo means the order was placed.
 */
package com.obroto.app.ui.screen.checkout

import com.obroto.app.data.repository.QuoteUi

data class CheckoutForm(
    val email: String = "",
    val phone: String = "",
    val firstName: String = "",
    val lastName: String = "",
    val address1: String = "",
    val address2: String = "",
    val city: String = "",
    val state: String = "",
    val postcode: String = "",
    val country: String = "",
    val note: String = "",
)

data class CheckoutUi(
    val form: CheckoutForm = CheckoutForm(),
    val quoteUi: QuoteUi = QuoteUi(),
    val initializing: Boolean = true,
    val errors: Map<String, String> = emptyMap(),
    val error: String? = null,
    val submitting: Boolean = false,
    val placedOrderNo: String? = null,
)

/*
 * Draws the shipping-address block of the checkout screen as one item of a lazy list: a divider, a
 * heading, then labelled fields in a column, some paired side by side in rows. Each field shows a
 * value from the form it was given. Each edit goes to the view model as a copy of the form with
 * only that one property replaced, so this code never changes the form itself. Error messages come
 * from the errors map of the observed UI state, looked up by field key, and a key with no entry
 * shows no error.
 */
package com.obroto.app.ui.screen.checkout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * Form values shown are those of the instance passed in at construction, while error text is read
 * from the state each time the content runs.
 */
class ShippingFormContent(
    private val form: CheckoutForm,
    private val vm: CheckoutViewModel,
    private val state: State<CheckoutUi>,
) {
    @Composable
    fun LazyItemScope.invoke() {
        Column(Modifier.padding(horizontal = 20.dp, vertical = 12.dp)) {
            HorizontalDivider()
            Spacer(Modifier.height(12.dp))
            Text("Shipping address", style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Giving both fields Modifier.weight(1f) splits the row's width equally after the
                // 8 dp gap.
                FormField(
                    form.firstName, { v -> vm.updateForm { it.copy(firstName = v) } },
                    "First name", modifier = Modifier.weight(1f),
                    error = state.value.errors["firstName"],
                )
                FormField(
                    form.lastName, { v -> vm.updateForm { it.copy(lastName = v) } },
                    "Last name", modifier = Modifier.weight(1f),
                )
            }
            Spacer(Modifier.height(8.dp))
            // Reading state.value during composition makes this content recompose whenever the UI
            // state changes, so new errors show without a new form.
            FormField(
                form.address1, { v -> vm.updateForm { it.copy(address1 = v) } },
                "Address",
                error = state.value.errors["address1"],
            )
            Spacer(Modifier.height(8.dp))
            FormField(
                form.address2, { v -> vm.updateForm { it.copy(address2 = v) } },
                "Apartment, suite, etc. (optional)",
            )
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FormField(
                    form.city, { v -> vm.updateForm { it.copy(city = v) } },
                    "City", modifier = Modifier.weight(1f),
                    error = state.value.errors["city"],
                )
                FormField(
                    form.state, { v -> vm.updateForm { it.copy(state = v) } },
                    "State / province", modifier = Modifier.weight(1f),
                )
            }
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The Text keyboard type allows letters as well as digits in the postcode.
                FormField(
                    form.postcode, { v -> vm.updateForm { it.copy(postcode = v) } },
                    "Postcode", modifier = Modifier.weight(1f),
                    keyboardType = KeyboardType.Text,
                )
                FormField(
                    form.country, { v -> vm.updateForm { it.copy(country = v) } },
                    "Country", modifier = Modifier.weight(1f),
                    error = state.value.errors["country"],
                )
            }
            Spacer(Modifier.height(8.dp))
            // With singleLine set to false, the note can wrap over several lines.
            FormField(
                form.note, { v -> vm.updateForm { it.copy(note = v) } }, "Order note (optional)",
                singleLine = false,
            )
        }
    }
}

/*
 * Draws the checkout block of the cart list as one lazy list item and reads the cart state each
 * time it recomposes. The checkout button is enabled only when the current quote allows checkout.
 * The note below the button reflects the quote state, and an error outranks loading. Both
 * callbacks go straight to their buttons.
 */
package com.obroto.app.ui.screen.cart

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Checkout actions item of the cart list: checkout button, price note and continue-shopping link. */
internal class CartItemContent(
    private val onCheckout: () -> Unit,
    private val onStartShopping: () -> Unit,
    private val ui: State<CartUi>,
) {

    @Composable
    fun LazyItemScope.Content() {
        Column(
            Modifier
                .padding(horizontal = 16.dp, vertical = 12.dp),
        ) {
            // This is read from the State inside the composable, so a new quote recomposes the
            // block and enables or disables the button.
            val canCheckout = ui.value.quote.canCheckout
            Button(
                onClick = onCheckout,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                enabled = canCheckout,
            ) {
                // The label receives the State itself rather than a snapshot of its value.
                CartCheckoutLabel(ui)
            }

            Spacer(Modifier.height(6.dp))
            Text(
                when {
                    // This is checked before loading, so a quote that has an error while still
                    // loading shows the retry note.
                    ui.value.quote.error != null ->
                        "Retry the price check to continue to checkout."
                    ui.value.quote.loading ->
                        "Recalculating with the latest prices…"
                    else -> "Shipping and discounts are confirmed by our server before you pay."
                },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
            Spacer(Modifier.height(6.dp))
            TextButton(
                onClick = onStartShopping,
                content = { Text("Continue shopping") },
            )
        }
    }
}

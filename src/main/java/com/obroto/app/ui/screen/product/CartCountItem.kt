/*
 * Shows how many units of the product are already in the cart, read from the ProductUi state on
 * each recomposition.
 */
package com.obroto.app.ui.screen.product

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** "N in your cart" tally. */
@Composable
fun CartCountItem(uiState: State<ProductUi>) {
    // The count is printed as is, so zero reads "0 in your cart".
    Text(
        text = "${uiState.value.inCartQty} in your cart",
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.labelMedium
    )
}

/*
 * Lays out the purchase controls for a product: a quantity stepper and a weighted add-to-cart
 * button in one row. The displayed quantity comes from the ProductUi state, while stepping and
 * adding are passed to the ProductViewModel methods, so this composable holds no state of its own.
 */
package com.obroto.app.ui.screen.product

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obroto.app.data.remote.dto.ProductDto
import com.obroto.app.ui.component.QuantityStepper

import kotlin.ranges.coerceAtLeast

/** Quantity stepper + add-to-cart button row. */
@Composable
fun ProductActionsItem(viewModel: ProductViewModel, product: ProductDto, uiState: State<ProductUi>) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The shown value is at least 1, and the cap is stock limited to 99 but never below 1:
        // stock 0 gives max 1, and stock 150 gives 99.
        QuantityStepper(
            value = uiState.value.qty.coerceAtLeast(1),
            onDecrement = viewModel::decrementQty,
            onIncrement = viewModel::incrementQty,
            max = minOf(product.stock, 99).coerceAtLeast(1)
        )
        Spacer(Modifier.width(12.dp))
        Button(
            onClick = viewModel::addToCart,
            modifier = Modifier.weight(1f).height(48.dp),
            enabled = product.inStock
        ) {
            Text(if (product.inStock) "Add to cart" else "Sold out")
        }
    }
}

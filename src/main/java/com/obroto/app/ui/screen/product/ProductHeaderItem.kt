/*
 * Renders the top of a product screen as one padded column: an optional uppercased category label,
 * the product name, an optional subtitle, a large price row fed the price and compare-at amounts
 * in cents, then the stock line. Optional rows bring their own spacing, so a hidden row leaves no
 * gap.
 */
package com.obroto.app.ui.screen.product

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obroto.app.data.remote.dto.ProductDto
import com.obroto.app.ui.component.PriceRow

/** Category eyebrow, title, subtitle, price row, and stock indicator. */
@Composable
fun ProductHeaderItem(product: ProductDto) {
    Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 14.dp)) {
        // Blank categories, including whitespace-only ones, skip both the label and its 4dp
        // spacer.
        if (product.categoryName.isNotBlank()) {
            Text(
                product.categoryName.uppercase(),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.primary
            )
            Spacer(Modifier.height(4.dp))
        }
        Text(product.name, style = MaterialTheme.typography.headlineSmall)
        // A subtitle identical to the name is skipped, so the same text is not shown twice.
        if (product.subtitle.isNotBlank() && product.subtitle != product.name) {
            Spacer(Modifier.height(4.dp))
            Text(
                product.subtitle,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        Spacer(Modifier.height(10.dp))
        PriceRow(
            priceCents = product.priceCents,
            compareAtCents = product.compareAtCents,
            large = true
        )
        Spacer(Modifier.height(6.dp))
        StockLine(product)
    }
}

/*
 * Product building blocks: PriceRow shows the price with the struck-through compare-at price when
 * that is higher, ProductCard is the image-price tile with an optional quick add, QuantityStepper
 * is the minus/count/plus control, and StatusChip shows an order status.
 */
package com.obroto.app.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedIconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.obroto.app.data.remote.dto.ProductDto
import com.obroto.app.util.Images
import com.obroto.app.util.formatMoney

/**
 * Both amounts are in cents and go through formatMoney; large changes only the style of the main
 * price, never the compare-at text.
 */
@Composable
fun PriceRow(priceCents: Int, compareAtCents: Int, large: Boolean = false) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            formatMoney(priceCents),
            style = if (large) MaterialTheme.typography.titleLarge else MaterialTheme.typography.titleSmall,
        )
        // The struck-through price shows only when it is strictly higher: 1500 against 1200 shows
        // both, while an equal price or a compare-at of 0 shows the price alone.
        if (compareAtCents > priceCents) {
            Text(
                formatMoney(compareAtCents),
                style = MaterialTheme.typography.bodySmall.copy(textDecoration = TextDecoration.LineThrough),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

@Composable
fun ProductCard(
    product: ProductDto,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onAddToCart: (() -> Unit)? = null,
) {
    // The whole card is the click target for opening the product; the quick-add button inside it
    // has its own handler.
    Card(modifier.clickable(onClick = onClick)) {
        // The picture is the path of the first gallery image, or product.image when the gallery is
        // empty; loading and failure both show a plain surface-variant square, so the tile keeps
        // its square shape either way.
        AsyncImage(
            model = Images.list(product.images.firstOrNull()?.path ?: product.image),
            contentDescription = product.name,
            modifier = Modifier.fillMaxWidth().aspectRatio(1f).background(MaterialTheme.colorScheme.surfaceVariant),
            placeholder = ColorPainter(MaterialTheme.colorScheme.surfaceVariant),
            error = ColorPainter(MaterialTheme.colorScheme.surfaceVariant),
            contentScale = ContentScale.Crop,
        )
        Column(Modifier.padding(10.dp)) {
            // Long names are cut at two lines with an ellipsis so the price row stays visible.
            Text(product.name, style = MaterialTheme.typography.bodyMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
            PriceRow(product.priceCents, product.compareAtCents)
            // Quick add is offered only when the caller passes onAddToCart.
            if (onAddToCart != null) {
                // Both the flag and the count must agree: inStock true with stock 0 still reads
                // "Sold out" and disables the button.
                val available = product.inStock && product.stock > 0
                TextButton(onClick = onAddToCart, enabled = available) {
                    Text(if (available) "Add to cart" else "Sold out")
                }
            }
        }
    }
}

/**
 * The stepper does not hold the value; it only reports taps, and the caller decides how the value
 * changes.
 */
@Composable
fun QuantityStepper(value: Int, onDecrement: () -> Unit, onIncrement: () -> Unit, max: Int = 99) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Minus is disabled at 1, so the stepper never goes below one; removing a line needs a
        // separate action.
        OutlinedIconButton(onClick = onDecrement, enabled = value > 1) { Text("−") }
        Text(value.toString(), modifier = Modifier.width(36.dp), textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium)
        // Plus is disabled once value reaches max: with max 5 and value 5 only minus works.
        OutlinedIconButton(onClick = onIncrement, enabled = value < max) { Text("+") }
    }
}

/** Paid, shipped and delivered read as progress (primary); cancelled and refunded as errors. */
@Composable
fun StatusChip(status: String) {
    val colors = MaterialTheme.colorScheme
    // The status is lowercased before matching, so "Shipped" and "SHIPPED" both match, and both
    // spellings of cancelled are covered; anything else, such as "pending", gets the secondary
    // colours.
    val (bg, fg) = when (status.lowercase()) {
        "paid", "shipped", "delivered", "completed" -> colors.primaryContainer to colors.onPrimaryContainer
        "cancelled", "canceled", "refunded", "failed" -> colors.errorContainer to colors.onErrorContainer
        else -> colors.secondaryContainer to colors.onSecondaryContainer
    }
    // RoundedCornerShape(50) is a percentage, giving a pill whatever the text length; the clip
    // keeps the background inside that shape.
    Surface(color = bg, contentColor = fg, shape = RoundedCornerShape(50), modifier = Modifier.clip(RoundedCornerShape(50))) {
        // Only the first character is uppercased: "pending" shows as "Pending".
        Text(
            status.replaceFirstChar { it.uppercase() },
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/*
 * Cart screen: one row per cart line, the discount-code field, the server quote's totals and the
 * checkout block. The totals are always the server's quote; while it is missing or failing, the
 * screen says so and offers a retry. The small action classes bind a row's callbacks to one line.
 */
package com.obroto.app.ui.screen.cart

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.obroto.app.data.local.CartLine
import com.obroto.app.data.remote.dto.QuoteDto
import com.obroto.app.ui.LocalSnackbar
import com.obroto.app.ui.component.EmptyState
import com.obroto.app.ui.component.OrderTotals
import com.obroto.app.ui.component.QuantityStepper
import com.obroto.app.ui.component.ScreenHeader
import com.obroto.app.util.Images
import com.obroto.app.util.formatMoney

/**
 * onBack is nullable so the cart can be shown with or without a back arrow.
 */
@Composable
fun CartScreen(
    innerPadding: PaddingValues,
    viewModel: CartViewModel,
    onBack: (() -> Unit)?,
    onContinueShopping: () -> Unit,
    onProceedToCheckout: () -> Unit,
    onClickProduct: (String) -> Unit,
) {
    // The State object is kept as well as its value, because the row and checkout helpers read
    // ui.value themselves and so always see the latest quote.
    val ui = viewModel.state.collectAsStateWithLifecycle()
    val s by ui
    val snackbar = LocalSnackbar.current
    // Each message is posted once and then cleared with clearMessage, so recomposition does not
    // repeat it.
    LaunchedEffect(s.message) { s.message?.let { snackbar(it); viewModel.clearMessage() } }
    Column(Modifier.fillMaxSize().padding(innerPadding)) {
        ScreenHeader("Cart", onBack = onBack)
        // An empty cart shows only the empty state; the early return skips the list, the coupon
        // block and checkout.
        if (s.lines.isEmpty()) {
            EmptyState("Your cart is empty", "Add something you like and it shows up here.", "Start shopping", onContinueShopping)
            return@Column
        }
        val lines = s.lines
        // Opening a line navigates by the line's slug, not its id.
        val onOpen = { line: CartLine -> onClickProduct(line.slug) }
        // Row keys come from the line id, so a row keeps its identity when another line is
        // removed.
        val keyOf = CartLineItemsKey({ it.id }, lines)
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp)) {
            items(
                count = lines.size,
                key = { keyOf(it)!! },
                contentType = CartLineItemsContentType(CartLineItemsNullContentType, lines),
            ) { index -> with(CartLineItemContent(lines, viewModel, onOpen, ui)) { Content(index) } }
            item { CouponBlock(s, viewModel) }
            item {
                Column(Modifier.padding(horizontal = 16.dp)) {
                    // Totals appear only once a quote exists; the local line prices are never
                    // summed here.
                    val quote = s.quote.quote
                    if (quote != null) OrderTotals(quote)
                    // The free-shipping hint shows only for a positive remainder: null or 0 hides
                    // it, 500 shows the formatted amount still missing.
                    s.quote.freeShipRemainingCents?.takeIf { it > 0 }?.let {
                        Text("Add ${formatMoney(it)} more for free shipping", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
                    }
                    // A quote error is shown with a retry; retryQuote asks the view model for a
                    // new quote.
                    s.quote.error?.let { error ->
                        Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                        TextButton(onClick = viewModel::retryQuote) { Text("Retry") }
                    }
                }
            }
            // The checkout block reads the live state through ui, together with its two navigation
            // callbacks.
            item { with(CartItemContent(onProceedToCheckout, onContinueShopping, ui)) { Content() } }
        }
    }
}

@Composable
private fun CouponBlock(s: CartUi, vm: CartViewModel) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The field is locked while a coupon is applied, so changing the code needs Remove first.
        OutlinedTextField(
            value = s.couponInput,
            onValueChange = vm::onCouponInputChange,
            modifier = Modifier.weight(1f),
            label = { Text("Discount code") },
            singleLine = true,
            enabled = s.appliedCoupon.isBlank(),
        )
        Spacer(Modifier.width(8.dp))
        // One button switches between Apply and Remove according to whether a coupon is applied.
        if (s.appliedCoupon.isBlank()) TextButton(onClick = vm::applyCoupon) { Text("Apply") }
        else TextButton(onClick = vm::removeCoupon) { Text("Remove") }
    }
    // The server's coupon error, such as a rejected code, shows under the row only when it is
    // non-blank.
    s.quote.quote?.couponError?.takeIf { it.isNotBlank() }?.let {
        Text(it, Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
    }
}

/** Checkout button label: the quoted total once there is one. */
@Composable
internal fun CartCheckoutLabel(ui: State<CartUi>) {
    // The total is shown only when a quote exists and allows checkout: a quote totalling 4599 with
    // canCheckout false still reads plain "Checkout".
    val quote = ui.value.quote.quote
    Text(if (quote != null && ui.value.quote.canCheckout) "Checkout · ${formatMoney(quote.totalCents)}" else "Checkout")
}

/** One cart line: image, name, unit price and line total from the quote, stepper and remove. */
@Composable
internal fun CartLineRow(line: CartLine, quote: QuoteDto?, onRemove: () -> Unit, onUpdate: (Int) -> Unit, onOpen: () -> Unit) {
    // The quoted item is matched by line id; it is null when there is no quote yet or the quote
    // lacks this line.
    val quoted = quote?.items?.find { it.id == line.id }
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        AsyncImage(
            model = Images.list(line.image), contentDescription = line.name,
            modifier = Modifier.size(64.dp).clip(RoundedCornerShape(8.dp)).background(MaterialTheme.colorScheme.surfaceVariant).clickable(onClick = onOpen),
            placeholder = ColorPainter(MaterialTheme.colorScheme.surfaceVariant), error = ColorPainter(MaterialTheme.colorScheme.surfaceVariant),
            contentScale = ContentScale.Crop,
        )
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(line.name, Modifier.clickable(onClick = onOpen), style = MaterialTheme.typography.bodyMedium, maxLines = 2)
            // The unit price prefers the quote and falls back to the price stored on the line.
            Text(formatMoney(quoted?.unitCents ?: line.priceCents), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // The stepper's maximum is the quoted stock when positive, otherwise 99: stock 4 caps
            // it at 4, while stock 0 or no quote leaves 99.
            QuantityStepper(line.qty, onDecrement = { onUpdate(-1) }, onIncrement = { onUpdate(1) }, max = quoted?.stock?.takeIf { it > 0 } ?: 99)
        }
        Column(horizontalAlignment = Alignment.End) {
            // The line total shows only from the quote; without one the right column holds just
            // the remove button.
            if (quoted != null) Text(formatMoney(quoted.totalCents), style = MaterialTheme.typography.titleSmall)
            IconButton(onClick = onRemove) { Icon(Icons.Filled.Delete, contentDescription = "Remove ${line.name}") }
        }
    }
}

/** Removes [line] from the cart. */
class CartLineRemoveAction(private val vm: CartViewModel, private val line: CartLine) : () -> Unit {
    /**
     * The whole line is passed to remove, unlike the quantity steps, which pass only its id.
     */
    override fun invoke() = vm.remove(line)
}

/** Steps [line]'s quantity by one: up for a positive delta, down otherwise. */
class CartLineUpdateAction(private val vm: CartViewModel, private val line: CartLine) : (Int) -> Unit {
    /**
     * Only the sign of delta is used: 3 still steps up by one, and 0 steps down. CartLineRow only
     * ever passes 1 or -1.
     */
    override fun invoke(delta: Int) = if (delta > 0) vm.increment(line.id) else vm.decrement(line.id)
}

/** Opens [line]'s product. */
class CartLineOpenAction(private val onOpenProduct: (CartLine) -> Unit, private val line: CartLine) : () -> Unit {
    /**
     * The line is handed to the callback as is; CartScreen's callback turns it into the product
     * slug.
     */
    override fun invoke() = onOpenProduct(line)
}

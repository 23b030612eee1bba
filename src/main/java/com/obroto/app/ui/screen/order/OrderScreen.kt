/*
 * Renders two Compose screens from the state that OrderViewModel exposes: a detail view of one
 * order, and a lookup view where the order appears under an input field. Both screens collect
 * vm.state in a lifecycle-aware way, show any pending message in a snackbar and hand it back
 * through consumeMessage. Each screen then picks its content by testing state flags in a fixed
 * priority. The shared pieces, OrderSummaryCard, OrderItemRow and OrderTotalsBlock, only read
 * PublicOrderDto fields and turn cent amounts and dates into text through formatMoney and
 * formatDate.
 */
package com.obroto.app.ui.screen.order

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.obroto.app.data.remote.dto.OrderItemDto
import com.obroto.app.data.remote.dto.PublicOrderDto
import com.obroto.app.ui.LocalSnackbar
import com.obroto.app.ui.component.ErrorState
import com.obroto.app.ui.component.LoadingState
import com.obroto.app.ui.component.StatusChip
import com.obroto.app.ui.component.TotalRow
import com.obroto.app.util.Images
import com.obroto.app.util.formatDate
import com.obroto.app.util.formatMoney

@Composable
fun OrderScreen(padding: PaddingValues, vm: OrderViewModel, onBack: () -> Unit, onTrackAnother: () -> Unit) {
    val s by vm.state.collectAsStateWithLifecycle()
    val snackbar = LocalSnackbar.current
    val clipboard = LocalClipboardManager.current
    // Keyed on the message, so a new message restarts the effect. Calling consumeMessage after the
    // snackbar lets the view model clear the message it has just shown.
    LaunchedEffect(s.message) { s.message?.let { snackbar(it); vm.consumeMessage() } }
    Box(modifier = Modifier.fillMaxSize().padding(padding)) {
        // Loading is checked before error, and error before order. If none of them holds, the Box
        // stays empty.
        when {
            s.loading -> LoadingState(message = "Loading order…")
            // s is a delegated property, so Kotlin can't smart-cast s.error after the null check.
            // That is why the elvis fallback to an empty string is needed here.
            s.error != null -> ErrorState(message = s.error ?: "", onRetry = vm::retry, offline = s.offline, title = "We couldn't load this order")
            s.order != null -> {
                // The same delegated-property rule blocks smart casts, so the order is unwrapped
                // with !! after the null test above.
                val o = s.order!!
                OrderDetailContent(
                    order = o, onBack = onBack,
                    onCopyOrderNo = { clipboard.setText(AnnotatedString(it)); snackbar("Order number copied") },
                    onTrackAnother = onTrackAnother,
                )
            }
        }
    }
}

@Composable
fun OrderLookupScreen(padding: PaddingValues, vm: OrderViewModel, onBack: () -> Unit) {
    val state = vm.state.collectAsStateWithLifecycle()
    val s by state
    val snackbar = LocalSnackbar.current
    val clipboard = LocalClipboardManager.current
    LaunchedEffect(s.message) { s.message?.let { snackbar(it); vm.consumeMessage() } }
    // The back bar and the input field are always the first two items, so they stay visible
    // whatever the lookup state is.
    LazyColumn(modifier = Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(bottom = 28.dp)) {
        item { LookupHeaderItem(onBack).Content(this) }
        item { LookupInputItem(vm, state) }
        when {
            s.error != null -> item { LookupErrorItem(vm, state) }
            s.order != null -> {
                item { LookupResultItem(clipboard, snackbar, state) }
                // Adds one row per order item. The !! is needed because s is delegated and can't
                // be smart-cast.
                items(s.order!!.items) { OrderItemRow(it) }
                item { LookupOrderFooter(s.order!!) }
            }
            !s.loading && s.lookupInput.isBlank() -> item { LookupHint() }
        }
    }
}

@Composable
private fun OrderDetailContent(order: PublicOrderDto, onBack: () -> Unit, onCopyOrderNo: (String) -> Unit, onTrackAnother: () -> Unit) {
    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 32.dp)) {
        item { OrderDetailHeaderItem(onBack).Content(this) }
        item { OrderSummaryCard(order, onCopyOrderNo) }
        items(order.items) { OrderItemRow(it) }
        item { OrderDetailActionsItem(order, onTrackAnother).Content(this) }
    }
}

/**
 * Lays out the order number with a copy button, then status and dates, then an optional contact
 * and shipping section.
 */
@Composable internal fun OrderSummaryCard(order: PublicOrderDto, onCopyOrderNo: (String) -> Unit) {
    val shape = RoundedCornerShape(14.dp)
    Surface(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 6.dp), shape = shape, color = MaterialTheme.colorScheme.surface) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("Order number", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    Text(order.orderNo, style = MaterialTheme.typography.titleMedium)
                }
                IconButton(onClick = { onCopyOrderNo(order.orderNo) }) { Icon(Icons.Default.ContentCopy, contentDescription = "Copy order number") }
            }
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A blank status from the server is shown as "pending", so the chip always has
                // text.
                StatusChip(order.status.ifBlank { "pending" })
                Spacer(Modifier.width(10.dp))
                Text("Placed ${formatDate(order.createdAt)}", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // The paid line appears only when paidAt is nonblank, and it uses the primary color.
            if (order.paidAt.isNotBlank()) {
                Spacer(Modifier.height(4.dp))
                Text("Paid ${formatDate(order.paidAt)}", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
            }
            // Divider and spacers are drawn only when email, city or country has text. Each line
            // inside is then decided by its own check.
            if (order.emailMasked.isNotBlank() || order.city.isNotBlank() || order.country.isNotBlank()) {
                Spacer(Modifier.height(10.dp)); HorizontalDivider(); Spacer(Modifier.height(8.dp))
                if (order.emailMasked.isNotBlank()) Text("Contact: ${order.emailMasked}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                // Joins only the nonblank parts of city and country. City "Lyon" with an empty
                // country gives "Ships to: Lyon", with no trailing comma.
                if (order.city.isNotBlank() || order.country.isNotBlank()) Text("Ships to: ${listOf(order.city, order.country).filter { it.isNotBlank() }.joinToString(", ")}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

@Composable internal fun OrderItemRow(item: OrderItemDto) {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        // Placeholder and error painters use the same surfaceVariant color as the background. A
        // failed image therefore looks like an empty tile, and Crop fills the 56dp square.
        AsyncImage(model = Images.list(item.image), contentDescription = item.name, modifier = Modifier.size(56.dp).clip(RoundedCornerShape(8.dp)).background(MaterialTheme.colorScheme.surfaceVariant), placeholder = ColorPainter(MaterialTheme.colorScheme.surfaceVariant), error = ColorPainter(MaterialTheme.colorScheme.surfaceVariant), contentScale = ContentScale.Crop)
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(item.name, style = MaterialTheme.typography.bodyMedium, maxLines = 2)
            // Quantity and unit price, for example qty 2 and unitCents 1500 shown as "2 × " plus
            // formatMoney(1500). The line total on the right comes from totalCents and is not
            // recomputed here.
            Text("${item.qty} × ${formatMoney(item.unitCents)}", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Text(formatMoney(item.totalCents), style = MaterialTheme.typography.titleSmall)
    }
}

@Composable internal fun OrderTotalsBlock(order: PublicOrderDto) {
    Column {
        TotalRow("Subtotal", formatMoney(order.subtotalCents))
        // The discount row appears only for positive amounts and is prefixed with a minus sign, so
        // discountCents 500 shows as "−" followed by formatMoney(500).
        if (order.discountCents > 0) TotalRow("Discount", "−${formatMoney(order.discountCents)}")
        // Exactly zero shipping shows "Free"; any other value is formatted as money.
        TotalRow("Shipping", if (order.shippingCents == 0) "Free" else formatMoney(order.shippingCents))
        HorizontalDivider(modifier = Modifier.padding(vertical = 6.dp))
        // The total is read from totalCents, not summed from the rows above.
        TotalRow("Total", formatMoney(order.totalCents), emphasized = true)
    }
}

/** Totals under a looked-up order's items. */
@Composable private fun LookupOrderFooter(order: PublicOrderDto) {
    Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) {
        HorizontalDivider()
        Spacer(Modifier.height(8.dp))
        OrderTotalsBlock(order)
    }
}

/** Shown under the empty lookup field. */
@Composable private fun LookupHint() {
    Text(
        "Your order number is in the confirmation shown after checkout and in your account's order list.",
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

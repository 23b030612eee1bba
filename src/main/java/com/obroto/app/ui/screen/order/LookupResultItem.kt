/*
 * Shows the looked-up order as a summary card below an 8dp gap. A copy action on the card writes
 * the given text to the clipboard and then reports it through the snackbar callback.
 */
package com.obroto.app.ui.screen.order

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp

/** Result card; copying the order number puts it on the clipboard and shows a snackbar. */
@Composable
internal fun LazyItemScope.LookupResultItem(
    clipboard: ClipboardManager,
    snackbar: (String) -> Unit,
    uiState: State<OrderUi>,
) {
    Spacer(Modifier.height(8.dp))
    // The !! throws if order is null, so this item must only be emitted when the state holds an
    // order.
    val order = uiState.value.order!!
    // onCopyOrderNo receives the text to copy, and the clipboard is set before the snackbar is shown.
    OrderSummaryCard(order, onCopyOrderNo = {
        clipboard.setText(AnnotatedString(it))
        snackbar("Order number copied")
    })
}

/*
 * Draws one cart line of a lazy list by index and follows it with a faint divider. It takes the
 * line from the list and the current quote from the cart state. It then gives the row action
 * objects that are bound to that line and to the view model.
 */
package com.obroto.app.ui.screen.cart

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obroto.app.data.local.CartLine

/** Renders the cart line row and a divider for each list item. */
internal class CartLineItemContent(
    private val items: List<CartLine>,
    private val vm: CartViewModel,
    private val onOpenProduct: (CartLine) -> Unit,
    private val ui: State<CartUi>,
) {

    @Composable
    fun LazyItemScope.Content(index: Int) {
        val line = items[index]
        val quote = ui.value.quote.quote
        // These are remembered per view model and line, so the row keeps the same action objects
        // across recompositions until the line changes.
        val onRemove = remember(vm, line) { CartLineRemoveAction(vm, line) }
        val onUpdate = remember(vm, line) { CartLineUpdateAction(vm, line) }
        val onOpen = remember(onOpenProduct, line) { CartLineOpenAction(onOpenProduct, line) }
        CartLineRow(
            line = line,
            quote = quote,
            onRemove = onRemove,
            onUpdate = onUpdate,
            onOpen = onOpen,
        )
        HorizontalDivider(
            Modifier.padding(horizontal = 16.dp),
            color = MaterialTheme.colorScheme.outline.copy(alpha = 0.25f),
        )
    }
}

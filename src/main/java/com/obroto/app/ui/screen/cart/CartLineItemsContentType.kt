/*
 * Adapts a per-line content type function to an index-based lookup. An index outside the list
 * throws, as List.get does.
 */
package com.obroto.app.ui.screen.cart

import com.obroto.app.data.local.CartLine

/** Maps an item index to the content type of the item at that index. */
class CartLineItemsContentType(
    private val contentType: (CartLine) -> Any?,
    private val items: List<CartLine>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

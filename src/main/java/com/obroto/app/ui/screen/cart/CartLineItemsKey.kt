/*
 * Adapts a per-line key function to the index-based lookup that a lazy list calls, and finds the
 * line by its index in the list.
 */
package com.obroto.app.ui.screen.cart

import com.obroto.app.data.local.CartLine

/** Maps an item index to the key of the item at that index. */
class CartLineItemsKey(
    private val key: (CartLine) -> Any?,
    private val items: List<CartLine>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}

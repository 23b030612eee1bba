/*
 * Returns null for any item, so every item shares the same content type.
 */
package com.obroto.app.ui.screen.cart

/** Default content type function; always returns null. */
object CartLineItemsNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}

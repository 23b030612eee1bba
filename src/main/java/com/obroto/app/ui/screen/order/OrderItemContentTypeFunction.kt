/*
 * Turns a per-item content-type function into a per-index one by reading items[index]; an index
 * outside the list throws.
 */
package com.obroto.app.ui.screen.order

private class OrderItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/*
 * Turns a per-item content-type function into an index-based one, and an index outside items
 * throws.
 */
package com.obroto.app.ui.screen.home

internal class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

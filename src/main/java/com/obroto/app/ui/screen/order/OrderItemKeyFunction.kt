/*
 * Turns a per-item key function into a per-index one by passing items[index] to key.
 */
package com.obroto.app.ui.screen.order

private class OrderItemKeyFunction(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

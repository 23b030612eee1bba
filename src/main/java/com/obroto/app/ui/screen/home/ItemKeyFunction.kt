/*
 * Turns a per-item key function into the index-based form that lazy lists expect.
 */
package com.obroto.app.ui.screen.home

internal class ItemKeyFunction<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

/*
 * Maps any item to null, so every item shares one content type.
 */
package com.obroto.app.ui.screen.home

internal object NullItemType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}

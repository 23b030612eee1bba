/*
 * Draws the product screen's header as a lazy list item, with a back action and a trailing cart
 * button.
 */
package com.obroto.app.ui.screen.product

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.obroto.app.ui.component.CartIconButton
import com.obroto.app.ui.component.ScreenHeader

class ProductScreenHeaderItem(
    private val onBack: () -> Unit,
    private val cartCount: Int,
    private val onOpenCart: () -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        ScreenHeader(
            title = "",
            onBack = onBack,
            actions = { CartIconButton(count = cartCount, onClick = onOpenCart) },
        )
    }
}

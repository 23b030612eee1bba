/*
 * Holds the product screen's inputs and acts as a function over LazyListScope, so a lazy list can
 * run it to emit the screen's items.
 */
package com.obroto.app.ui.screen.product

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import com.obroto.app.data.remote.dto.ProductDto

class ProductScreenLazyListContent(
    private val onBack: () -> Unit,
    private val cartCount: Int,
    private val onOpenCart: () -> Unit,
    private val product: ProductDto,
    private val model: ProductViewModel,
    private val uiState: State<ProductUi>,
    private val onOpenProduct: (String) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Arguments go in constructor order, with the list scope passed last.
        productScreenContent(onBack, cartCount, onOpenCart, product, model, uiState, onOpenProduct, scope)
    }
}

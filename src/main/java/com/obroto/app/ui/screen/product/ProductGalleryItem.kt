/*
 * Renders ProductGallery for the stored product as a single lazy list item.
 */
package com.obroto.app.ui.screen.product

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.obroto.app.data.remote.dto.ProductDto

private class ProductGalleryItem(
    private val product: ProductDto,
) {
    @Composable
    fun LazyItemScope.Content() {
        ProductGallery(p = product)
    }
}

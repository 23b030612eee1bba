/*
 * Renders a horizontal row of related product cards inside a lazy list item, taken from the
 * screen's UI state; tapping a card passes that product's slug to onOpenProduct.
 */
package com.obroto.app.ui.screen.product

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obroto.app.ui.component.ProductCard

class ProductRelatedRowItem(
    private val uiState: State<ProductUi>,
    private val onOpenProduct: (String) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        LazyRow(
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            val related = uiState.value.related
            // Items are keyed by product id, so cards keep their item state when the list
            // reorders; duplicate ids in related would make LazyRow throw.
            items(related.size, key = { related[it].id }) { index ->
                val dto = related[index]
                // A fixed 160dp width gives every card in the row the same size.
                ProductCard(dto, onClick = { onOpenProduct(dto.slug) }, modifier = Modifier.width(160.dp))
            }
        }
    }
}

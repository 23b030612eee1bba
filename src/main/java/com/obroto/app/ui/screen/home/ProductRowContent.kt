/*
 * Lays out one row of product cards for each lazy list index, taking the rows as ready-made lists
 * of products. Tapping a card opens its product by slug, and its add action goes through
 * vm.quickAdd.
 */
package com.obroto.app.ui.screen.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obroto.app.data.remote.dto.ProductDto
import com.obroto.app.ui.component.ProductCard

internal class ProductRowContent(
    private val rows: List<List<ProductDto>>,
    private val onOpenProduct: (String) -> Unit,
    private val vm: HomeViewModel,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index falls outside rows, so the item count given to the list must not exceed
        // rows.size.
        val row = rows[index]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            for (p in row) {
                ProductCard(
                    product = p,
                    onClick = { onOpenProduct(p.slug) },
                    modifier = Modifier.weight(1f),
                    onAddToCart = { vm.quickAdd(p) },
                )
            }
            // A lone card keeps the width of one column
            if (row.size == 1) Spacer(Modifier.weight(1f))
        }
    }
}

/*
 * Renders the home screen's category strip as a horizontally scrolling row inside one item of an
 * outer lazy list, and passes a tapped category to onOpenCategory. The keys, content types and
 * cell content all index into the same categories list.
 */
package com.obroto.app.ui.screen.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import com.obroto.app.data.remote.dto.CategoryDto

internal class HomeCategoryRowItem(
    private val ui: State<HomeUi>,
    private val onOpenCategory: (CategoryDto) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        LazyRow(
            contentPadding = PaddingValues(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            val categories = ui.value.categories
            items(
                count = categories.size,
                key = ItemKeyFunction({ category: CategoryDto -> category.id }, categories),
                contentType = ItemContentTypeFunction(NullItemType, categories),
                itemContent = CategoryRowContent(categories, onOpenCategory),
            )
        }
    }
}

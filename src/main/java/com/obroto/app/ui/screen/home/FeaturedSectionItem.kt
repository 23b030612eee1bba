/*
 * Draws the featured section's heading as one lazy list item, and its "View all" action calls
 * onShopAll.
 */
package com.obroto.app.ui.screen.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obroto.app.ui.component.SectionTitle

internal class FeaturedSectionItem(
    private val onShopAll: () -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        // Puts 6dp of vertical space above the title to separate it from the item before.
        Spacer(Modifier.height(6.dp))
        SectionTitle("Featured pieces", actionLabel = "View all", onAction = onShopAll)
    }
}

/*
 * Renders the footer under the catalogue list: a small spinner while more items load, a closing
 * count once the end is reached, and otherwise a 1dp spacer.
 */
package com.obroto.app.ui.screen.catalog

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.CatalogFooterItem(ui: CatalogUi) {
    Box(
        Modifier.fillMaxWidth().padding(vertical = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The branches are checked in order, so the spinner shows even when endReached is also
        // set.
        when {
            ui.loadingMore -> CircularProgressIndicator(
                Modifier.size(22.dp), strokeWidth = 2.dp
            )
            // The list must be non-empty, so an empty catalogue shows no count line. The number
            // shown is ui.total, not the count of loaded items.
            ui.endReached && ui.items.isNotEmpty() -> Text(
                "That's all ${ui.total} pieces",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            else -> Spacer(Modifier.width(1.dp))
        }
    }
}

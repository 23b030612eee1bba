/*
 * Renders the catalogue's no-results row with an action that clears the search through the view
 * model.
 */
package com.obroto.app.ui.screen.catalog

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obroto.app.ui.component.EmptyState

@Composable
internal fun LazyItemScope.CatalogNoResultsItem(ui: CatalogUi, model: CatalogViewModel) {
    Box(Modifier.fillMaxWidth().height(360.dp), contentAlignment = Alignment.TopStart) {
        // A blank query, whether empty or only spaces, picks the empty-collection wording. Any
        // other query is quoted in the title: a query of jug shows "No matches for “jug”".
        EmptyState(
            title = if (ui.query.isBlank()) "Nothing here yet" else "No matches for “${ui.query}”",
            message = if (ui.query.isBlank()) "This collection is empty right now — try another category."
            else "Try a broader word, or browse the full catalogue.",
            actionLabel = "Clear search",
            onAction = model::clearSearch,
        )
    }
}

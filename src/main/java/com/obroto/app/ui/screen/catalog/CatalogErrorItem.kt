/*
 * Renders the catalogue's error row in a fixed 360dp box. It passes the UI state's error text, its
 * offline flag and the view model's retry handler to ErrorState.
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

import com.obroto.app.ui.component.ErrorState

@Composable
internal fun LazyItemScope.CatalogErrorItem(ui: CatalogUi, model: CatalogViewModel) {
    Box(Modifier.fillMaxWidth().height(360.dp), contentAlignment = Alignment.TopStart) {
        // A null error is passed as empty text, so ErrorState gets a string rather than null.
        ErrorState(message = ui.error.orEmpty(), onRetry = model::retry, offline = ui.offline)
    }
}

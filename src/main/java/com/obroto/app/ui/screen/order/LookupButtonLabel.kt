/*
 * Button label that shows "Looking up…" while the order UI state reports loading, and "Find order"
 * otherwise.
 */
package com.obroto.app.ui.screen.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

class LookupButtonLabel(
    private val uiState: State<OrderUi>,
) {
    @Composable
    fun Content(scope: RowScope) {
        // Reading uiState.value inside the composable makes the label recompose whenever the state
        // changes.
        Text(
            if (uiState.value.loading) "Looking up…" else "Find order",
        )
    }
}

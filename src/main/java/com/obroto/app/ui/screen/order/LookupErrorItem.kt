/*
 * Shows a failed lookup as one lazy-list item: the state's error text and offline flag go to
 * ErrorState, and its retry goes to model.retry.
 */
package com.obroto.app.ui.screen.order

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obroto.app.ui.component.ErrorState

/** Error state in a fixed-height box, with a retry that calls [OrderViewModel.retry]. */
@Composable
internal fun LazyItemScope.LookupErrorItem(
    model: OrderViewModel,
    uiState: State<OrderUi>,
) {
    Box(
        modifier = Modifier.fillMaxWidth().height(240.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // A null error becomes an empty message, so ErrorState always receives a non-null string.
        ErrorState(
            message = uiState.value.error ?: "",
            onRetry = model::retry,
            offline = uiState.value.offline,
        )
    }
}

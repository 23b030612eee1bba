/*
 * Renders the order lookup screen's header as a lazy list item, titled "Track order", with the
 * stored back callback passed to ScreenHeader.
 */
package com.obroto.app.ui.screen.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.obroto.app.ui.component.ScreenHeader

class LookupHeaderItem(
    private val onBack: () -> Unit,
) {
    @Composable
    fun Content(scope: LazyItemScope) {
        ScreenHeader(title = "Track order", onBack = onBack)
    }
}

/*
 * Renders the order detail screen's header as a lazy list item, titled "Order", with the stored
 * back callback handed to ScreenHeader.
 */
package com.obroto.app.ui.screen.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.obroto.app.ui.component.ScreenHeader

/** Header block with back button. */
class OrderDetailHeaderItem(
    private val onBack: () -> Unit,
) {
    @Composable
    fun Content(scope: LazyItemScope) {
        ScreenHeader(title = "Order", onBack = onBack)
    }
}

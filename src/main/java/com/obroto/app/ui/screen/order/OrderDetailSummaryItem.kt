/*
 * Holds one order and a copy callback, and renders them as a lazy list item by delegating to
 * OrderSummaryCard.
 */
package com.obroto.app.ui.screen.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.obroto.app.data.remote.dto.PublicOrderDto

/** Order summary card. */
private class OrderDetailSummaryItem(
    private val order: PublicOrderDto,
    private val onCopyOrderNo: (String) -> Unit,
) {
    @Composable
    fun Content(scope: LazyItemScope) {
        // OrderSummaryCard decides when onCopyOrderNo fires and with what string; this class
        // forwards it unchanged.
        OrderSummaryCard(order = order, onCopyOrderNo = onCopyOrderNo)
    }
}

/*
 * Renders the order line at the given index of the shared item list as an OrderItemRow.
 */
package com.obroto.app.ui.screen.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.obroto.app.data.remote.dto.OrderItemDto

private class OrderItemContent(
    private val items: List<Any?>,
) {
    @Composable
    fun Content(scope: LazyItemScope, index: Int) {
        // The cast throws ClassCastException if that entry is anything other than an OrderItemDto,
        // null included.
        val item = items[index] as OrderItemDto
        OrderItemRow(item)
    }
}

package com.obroto.app.ui.screen.account

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.obroto.app.data.remote.dto.AccountOrderDto

/** Lazy list [items] content: shows one order card that opens the order when clicked. */
@Suppress("FunctionName")
fun AccountOrderItemContent(
    items: List<AccountOrderDto>,
    onOpenOrder: (AccountOrderDto) -> Unit,
): @Composable (LazyItemScope, Int) -> Unit =
    { _, index ->
        val dto = items[index]
        val onClick = remember(onOpenOrder, dto) { { onOpenOrder(dto) } }
        AccountOrderCard(dto, onClick)
    }

/*
 * Immutable order-screen state that the view-model replaces by copy; defaults describe an idle
 * screen with no order.
 */
package com.obroto.app.ui.screen.order

import com.obroto.app.data.remote.dto.PublicOrderDto

data class OrderUi(
    val orderNo: String = "",
    val loading: Boolean = false,
    val error: String? = null,
    val offline: Boolean = false,
    val order: PublicOrderDto? = null,
    val lookupInput: String = "",
    val message: String? = null
)

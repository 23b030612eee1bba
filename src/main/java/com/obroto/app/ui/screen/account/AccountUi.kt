package com.obroto.app.ui.screen.account

import com.obroto.app.data.remote.dto.AccountOrderDto
import com.obroto.app.data.remote.dto.UserDto

/** Account UI state. */
data class AccountUi(
    val user: UserDto? = null,
    val signedIn: Boolean = false,
    val mode: AuthMode = AuthMode.Login,
    val email: String = "",
    val password: String = "",
    val name: String = "",
    val phone: String = "",
    val fieldErrors: Map<String, String> = emptyMap(), // field -> message
    val submitting: Boolean = false,
    val error: String? = null,
    val orders: List<AccountOrderDto> = emptyList(),
    val loadingOrders: Boolean = false,
    val ordersError: String? = null,
    val message: String? = null,
)

/*
 * Order list response: data holds the orders and total a count, each defaulting when absent.
 */
package com.obroto.app.data.remote.dto

data class AccountOrdersResponse(
    val data: List<AccountOrderDto> = emptyList(),
    val total: Int = 0,
)

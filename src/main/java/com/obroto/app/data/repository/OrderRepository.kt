/*
 * Passes order creation and lookup straight through apiCall, with no caching or fallback.
 */
package com.obroto.app.data.repository

import com.obroto.app.data.remote.ApiResult
import com.obroto.app.data.remote.ApiService
import com.obroto.app.data.remote.apiCall
import com.obroto.app.data.remote.dto.CreateOrderRequest
import com.obroto.app.data.remote.dto.OrderCreatedDto
import com.obroto.app.data.remote.dto.PublicOrderDto

class OrderRepository(private val api: ApiService) {

    suspend fun create(request: CreateOrderRequest): ApiResult<OrderCreatedDto> =
        apiCall { api.createOrder(request) }

    /**
     * Whitespace around the order number is trimmed, so " AB12 " is looked up as "AB12".
     */
    suspend fun byNumber(orderNo: String): ApiResult<PublicOrderDto> =
        apiCall { api.order(orderNo.trim()) }
}

/*
 * Product screen state: loading defaults to true, reviews carry their own loading and error flags,
 * and qty starts at one beside the cart's count.
 */
package com.obroto.app.ui.screen.product

import com.obroto.app.data.remote.dto.ProductDto
import com.obroto.app.data.remote.dto.ReviewDto
import com.obroto.app.data.remote.dto.ReviewSummaryDto

data class ProductUi(
    val slug: String = "",
    val loading: Boolean = true,
    val error: String? = null,
    val offline: Boolean = false,
    val product: ProductDto? = null,
    val related: List<ProductDto> = emptyList(),
    val reviews: List<ReviewDto> = emptyList(),
    val summary: ReviewSummaryDto? = null,
    val reviewsLoading: Boolean = false,
    val reviewsError: String? = null,
    val qty: Int = 1,
    val inCartQty: Int = 0,
    val message: String? = null
)

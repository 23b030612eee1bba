/*
 * Carries one page of products along with the counts used for paging.
 */
package com.obroto.app.data.repository

import com.obroto.app.data.remote.dto.ProductDto

/** One page of catalog products plus the paging info needed to fetch the next. */
data class ProductPage(
    val items: List<ProductDto>,
    val total: Int,
    val page: Int,
    val perPage: Int,
) {
    /**
     * With page 2, perPage 20 and total 45, 40 < 45, so this is true.
     */
    val hasMore: Boolean get() = page * perPage < total
}

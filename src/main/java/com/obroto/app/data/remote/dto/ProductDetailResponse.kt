/*
 * Pairs one nullable product with a list of related products, empty by default.
 */
package com.obroto.app.data.remote.dto

data class ProductDetailResponse(
    val data: ProductDto? = null,
    val related: List<ProductDto> = emptyList(),
)

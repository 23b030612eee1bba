/*
 * Holds one immutable snapshot of the catalog screen, including paging and loading flags.
 */
package com.obroto.app.ui.screen.catalog

import com.obroto.app.data.remote.dto.ProductDto

data class CatalogUi(
    val title: String = "Shop",
    val category: String? = null,
    val query: String = "",
    val draftQuery: String = "",
    val sort: String = "",
    val items: List<ProductDto> = emptyList(),
    val total: Int = 0,
    val page: Int = 0,
    val loading: Boolean = true,
    val loadingMore: Boolean = false,
    val error: String? = null,
    val offline: Boolean = false,
    val endReached: Boolean = false,
    val message: String? = null
) {
    /**
     * True only after loading ends without error, so a failed or ongoing load never counts as
     * empty.
     */
    val isEmpty get() = !loading && error == null && items.isEmpty()
}

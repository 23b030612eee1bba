/*
 * Holds the state of a paginated product grid with search and sort, and exposes it as a read-only
 * StateFlow that the screen observes. Every change of query or sort goes through reload, which
 * fetches page 1 and replaces the list. loadMore appends later pages, skipping products whose id
 * is already shown. Search text has two parts: a draft that only updates state, and a committed
 * query that requests use. Feedback from failed appends and from cart adds goes into message,
 * which the screen clears with consumeMessage.
 */
package com.obroto.app.ui.screen.catalog

import androidx.compose.runtime.Immutable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obroto.app.data.remote.ApiResult
import com.obroto.app.data.remote.dto.ProductDto
import com.obroto.app.data.repository.CartRepository
import com.obroto.app.data.repository.CatalogRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Infinite-scroll paginated browse with search and sort.
 *
 * Reload resets paging; [loadMore] appends the next page when the grid nears
 * its end.
 */
class CatalogViewModel(
    private val catalog: CatalogRepository,
    private val cart: CartRepository,
    private val category: String?,
    private val initialQuery: String?,
    private val title: String?,
) : ViewModel() {

    private val _state = MutableStateFlow(
        CatalogUi(
            title = title?.ifBlank { null } ?: "Shop",
            category = category?.ifBlank { null },
            query = initialQuery ?: "",
            draftQuery = initialQuery ?: "",
        )
    )
    val state: StateFlow<CatalogUi> = _state.asStateFlow()

    /** The running reload or append; a reload cancels it, so an older answer never lands. */
    private var loadJob: Job? = null

    init { reload() }

    /** Reload page 1 with the current query, category and sort. */
    private fun reload() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Setting loading here also blocks loadMore until page 1 arrives, so an append cannot
            // start in the middle of a reload.
            _state.update { it.copy(page = 0, loading = true, loadingMore = false, error = null, endReached = false) }
            // Read after the update, so the request uses the query and sort that the caller
            // committed just before calling reload.
            val s = _state.value
            when (val r = catalog.products(s.query, s.category, s.sort, page = 1, perPage = PAGE_SIZE)) {
                is ApiResult.Ok -> _state.update {
                    it.copy(
                        loading = false,
                        items = r.value.items,
                        total = r.value.total,
                        page = 1,
                        error = null,
                        endReached = !r.value.hasMore,
                    )
                }
                is ApiResult.Err ->
                    _state.update { it.copy(loading = false, error = r.message, offline = r.offline, items = emptyList()) }
            }
        }
    }

    fun retry() = reload()

    /** Live typing into the search box — never fires a request on its own. */
    fun onDraftQueryChange(value: String) = _state.update { it.copy(draftQuery = value) }

    /** Commit the typed search and reload from page 1. */
    fun submitSearch() {
        // Trimmed, so "  mug " and "mug" send the same query; draftQuery keeps the text exactly as
        // typed.
        val q = _state.value.draftQuery.trim()
        _state.update { it.copy(query = q) }
        reload()
    }

    fun clearSearch() {
        _state.update { it.copy(query = "", draftQuery = "") }
        reload()
    }

    fun setSort(sort: String) {
        // Choosing the sort that is already active does nothing, so no reload runs.
        if (sort == _state.value.sort) return
        _state.update { it.copy(sort = sort) }
        reload()
    }

    /** Append the next page, skipping products already in the list. */
    fun loadMore() {
        val s = _state.value
        // Skips the call while page 1 or another page is loading, or once the backend has reported
        // no more pages.
        if (s.loading || s.loadingMore || s.endReached) return
        loadJob = viewModelScope.launch {
            _state.update { it.copy(loadingMore = true) }
            // Computed from the snapshot s; for example, with pages 1 and 2 loaded, page is 2 and
            // the request asks for page 3.
            val next = s.page + 1
            when (val r = catalog.products(s.query, s.category, s.sort, page = next, perPage = PAGE_SIZE)) {
                is ApiResult.Ok -> _state.update { cur ->
                    val merged = cur.items + r.value.items.filterNot { incoming -> cur.items.any { it.id == incoming.id } }
                    cur.copy(
                        loadingMore = false,
                        items = merged,
                        total = r.value.total,
                        page = next,
                        endReached = !r.value.hasMore,
                    )
                }
                is ApiResult.Err -> _state.update { it.copy(loadingMore = false, message = r.message) }
            }
        }
    }

    /** Quick add with the default quantity; posts a confirmation or sold-out message. */
    fun quickAdd(product: ProductDto) {
        // A false result from cart.add is reported as sold out.
        val added = cart.add(product)
        _state.update {
            it.copy(message = if (added) "${product.name} added to cart" else "Sorry — that piece just sold out")
        }
    }

    /**
     * The screen calls this after showing a message, so the same message is not shown again.
     */
    fun consumeMessage() = _state.update { it.copy(message = null) }

    private companion object {
        /**
         * The page size used by both reload and loadMore.
         */
        const val PAGE_SIZE = 20
    }
}

/** Sort choices exposed to the user, paired with the backend token. */
val catalogSortOptions: List<Pair<String, String>> = listOf(
    "" to "Featured",
    "price_asc" to "Price: low to high",
    "price_desc" to "Price: high to low",
    "newest" to "Newest",
    "popular" to "Most viewed",
)

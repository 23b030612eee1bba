/*
 * Turns ApiService calls into ApiResult values through apiCall, with config and categories cached
 * between calls. Config lives in a MutableStateFlow, so collectors of config see each successful
 * load, while categories sit in a plain nullable field. Product searches normalise blank filters
 * before the request and repack the response into a ProductPage.
 */
package com.obroto.app.data.repository

import com.obroto.app.data.remote.ApiResult
import com.obroto.app.data.remote.ApiService
import com.obroto.app.data.remote.apiCall
import com.obroto.app.data.remote.dto.CategoryDto
import com.obroto.app.data.remote.dto.ConfigDto
import com.obroto.app.data.remote.dto.ProductDetailResponse
import com.obroto.app.data.remote.dto.ReviewsResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Catalog data access with a small in-memory cache. Config and the category tree
 * are fetched once and reused (and served from the cache when a refresh fails);
 * product lists and detail are always fetched fresh.
 */
class CatalogRepository(private val api: ApiService) {

    /**
     * Stays null until the first successful loadConfig; nothing in this class sets it back to
     * null.
     */
    private val _config = MutableStateFlow<ConfigDto?>(null)
    val config: StateFlow<ConfigDto?> = _config.asStateFlow()

    private var categoriesCache: List<CategoryDto>? = null

    suspend fun loadConfig(force: Boolean = false): ApiResult<ConfigDto> {
        if (!force && _config.value != null) return ApiResult.Ok(_config.value!!)
        // If the request fails but a config was loaded earlier, the old copy comes back as Ok, so
        // callers see no error.
        return when (val r = apiCall { api.config() }) {
            is ApiResult.Ok -> { _config.value = r.value; r }
            is ApiResult.Err -> _config.value?.let { ApiResult.Ok(it) } ?: r
        }
    }

    suspend fun categories(force: Boolean = false): ApiResult<List<CategoryDto>> {
        if (!force && categoriesCache != null) return ApiResult.Ok(categoriesCache!!)
        // Only the response's data list is cached and returned; any other fields of that response
        // are dropped.
        return when (val r = apiCall { api.categories() }) {
            is ApiResult.Ok -> { categoriesCache = r.value.data; ApiResult.Ok(r.value.data) }
            is ApiResult.Err -> categoriesCache?.let { ApiResult.Ok(it) } ?: r
        }
    }

    suspend fun products(
        query: String? = null,
        category: String? = null,
        sort: String? = null,
        page: Int = 1,
        perPage: Int = 24,
        featuredOnly: Boolean = false,
    ): ApiResult<ProductPage> {
        // A blank string such as "  " is sent as null, the same as no filter, and featuredOnly is
        // sent as "1" or null rather than a boolean.
        return when (val r = apiCall {
            api.products(
                query?.ifBlank { null },
                category?.ifBlank { null },
                sort?.ifBlank { null },
                page,
                perPage,
                if (featuredOnly) "1" else null,
            )
        }) {
            is ApiResult.Ok -> ApiResult.Ok(ProductPage(r.value.data, r.value.total, r.value.page, r.value.perPage))
            is ApiResult.Err -> r
        }
    }

    suspend fun product(slug: String): ApiResult<ProductDetailResponse> = apiCall { api.product(slug) }

    suspend fun reviews(slug: String): ApiResult<ReviewsResponse> = apiCall { api.reviews(slug) }
}

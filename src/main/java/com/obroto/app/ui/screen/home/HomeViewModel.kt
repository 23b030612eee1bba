/*
 * Holds the home screen state in one StateFlow and loads config, categories and featured products
 * when created and on each load() call. Only the featured-products result decides error and
 * offline, while config and category failures fall back quietly. quickAdd posts a one-shot message
 * that the UI clears with consumeMessage.
 */
package com.obroto.app.ui.screen.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obroto.app.data.remote.ApiResult
import com.obroto.app.data.remote.getOrNull
import com.obroto.app.data.remote.dto.ProductDto
import com.obroto.app.data.repository.CartRepository
import com.obroto.app.data.repository.CatalogRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HomeViewModel(
    private val catalog: CatalogRepository,
    private val cart: CartRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(HomeUi())
    val state: StateFlow<HomeUi> = _state.asStateFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Earlier featured items and categories stay in state while reloading, so the screen
            // can keep showing them.
            _state.update { it.copy(loading = true, error = null, offline = false) }
            // Fan out the two independent calls concurrently.
            val configDef = async { catalog.loadConfig() }
            val catsDef = async { catalog.categories() }
            // This runs in the launching coroutine while both async calls are in flight, so all
            // three requests overlap.
            val featured = catalog.products(perPage = 8, featuredOnly = true)
            val config = configDef.await().getOrNull()
            // A failed category call leaves an empty list rather than the previous categories.
            val categories = catsDef.await().getOrNull() ?: emptyList()

            when (featured) {
                is ApiResult.Ok -> _state.update {
                    it.copy(
                        loading = false,
                        error = null,
                        config = config ?: it.config,
                        categories = categories,
                        featured = featured.value.items,
                    )
                }
                is ApiResult.Err -> _state.update {
                    // On failure featured is not copied, so the previous featured list stays.
                    it.copy(
                        loading = false,
                        error = featured.message,
                        offline = featured.offline,
                        config = config ?: it.config,
                        categories = categories,
                    )
                }
            }
        }
    }

    /** Quick-add a piece straight to the cart. */
    fun quickAdd(product: ProductDto) {
        // The Boolean from add picks the message, and nothing here suspends or shows loading.
        val ok = cart.add(product)
        _state.update {
            it.copy(
                message = if (ok) "${product.name} added to cart"
                else "Sorry — that piece just sold out"
            )
        }
    }

    /**
     * Until this runs the message stays in state, so a new collector would see it again.
     */
    fun consumeMessage() = _state.update { it.copy(message = null) }
}

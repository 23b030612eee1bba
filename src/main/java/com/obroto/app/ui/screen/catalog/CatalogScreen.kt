/*
 * Renders the catalog as one lazy list driven by the view model's state. The header, search bar
 * and filter items always come first, followed by exactly one body chosen from the state: a
 * loading item, a full error state, an empty state, or paired product rows with a footer.
 * Scrolling near the end asks the view model for more items. Each state message is shown as a
 * snackbar and then consumed.
 */
package com.obroto.app.ui.screen.catalog

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obroto.app.ui.LocalSnackbar
import com.obroto.app.ui.component.CartIconButton
import com.obroto.app.ui.component.ScreenHeader

@Composable
fun CatalogScreen(
    padding: PaddingValues,
    vm: CatalogViewModel,
    cartCount: Int,
    onOpenProduct: (String) -> Unit,
    onOpenCart: () -> Unit,
    onBack: (() -> Unit)?,
) {
    val ui by vm.state.collectAsStateWithLifecycle()
    val snackbar = LocalSnackbar.current
    val listState = rememberLazyListState()
    // Held with plain remember, so it resets whenever this screen leaves the composition.
    var searchVisible by remember { mutableStateOf(false) }

    // Clearing the message after showing it keeps later recompositions from showing it again.
    LaunchedEffect(ui.message) {
        ui.message?.let { msg ->
            snackbar(msg)
            vm.consumeMessage()
        }
    }

    // True once the last visible item is within three items of the end of the list.
    val shouldLoadMore by remember {
        derivedStateOf {
            val layout = listState.layoutInfo
            val last = layout.visibleItemsInfo.lastOrNull() ?: return@derivedStateOf false
            // The total counts the three fixed items too: with three rows and a footer the total
            // is 7, so a visible index of 4 or more triggers loading.
            last.index >= layout.totalItemsCount - 3
        }
    }
    // Keying on the item count reruns the effect after each page arrives, so loading continues
    // while the end stays in view. The emptiness check prevents paging before the first page
    // exists.
    LaunchedEffect(shouldLoadMore, ui.items.size) {
        if (shouldLoadMore && ui.items.isNotEmpty()) {
            vm.loadMore()
        }
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding),
        state = listState,
        contentPadding = PaddingValues(bottom = 28.dp),
    ) {
        item {
            ScreenHeader(
                title = ui.title,
                onBack = onBack,
                actions = { CartIconButton(cartCount, onOpenCart) },
            )
        }

        item {
            CatalogSearchBar(ui = ui, vm = vm)
        }

        item {
            CatalogFilters(
                ui = ui,
                searchVisible = searchVisible,
                onSearchVisibleChange = { searchVisible = it },
                vm = vm,
            )
        }

        // A banner appears only when items exist; an error with no items gets the full error state
        // instead.
        if (ui.error != null && ui.items.isNotEmpty()) {
            item {
                CatalogErrorBanner(ui = ui, vm = vm)
            }
        }

        when {
            // Loading is checked first, so it hides any error, empty or item body.
            ui.loading -> {
                item {
                    CatalogLoadingItem()
                }
            }

            ui.error != null && ui.items.isEmpty() -> {
                item {
                    CatalogErrorItem(ui, vm)
                }
            }

            ui.isEmpty -> {
                item {
                    CatalogNoResultsItem(ui, vm)
                }
            }

            else -> {
                // With five items this gives rows of 2, 2 and 1. Each key is its row's first id,
                // which stays stable as appended pages extend the list.
                val rows = ui.items.chunked(2)
                items(rows.size, key = { rows[it].first().id }) { index ->
                    CatalogProductRow(
                        pair = rows[index],
                        onOpenProduct = onOpenProduct,
                        vm = vm,
                    )
                }
                item {
                    CatalogFooterItem(ui)
                }
            }
        }
    }
}

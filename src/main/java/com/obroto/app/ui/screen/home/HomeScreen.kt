/*
 * Renders the home feed from HomeViewModel state, choosing between a full-screen loading view, an
 * error view with retry, and a scrolling list. Optional sections are added only when their data is
 * present. One-shot messages in the state go to the snackbar from LocalSnackbar and are then
 * handed back through consumeMessage. CategoryTile draws one category card with an image, a name
 * and a product count.
 */
package com.obroto.app.ui.screen.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.obroto.app.R
import com.obroto.app.data.remote.dto.CategoryDto
import com.obroto.app.data.remote.dto.ConfigDto
import com.obroto.app.data.remote.dto.ProductDto
import com.obroto.app.ui.LocalSnackbar
import com.obroto.app.ui.component.CartIconButton
import com.obroto.app.ui.component.ErrorState
import com.obroto.app.ui.component.LoadingState
import com.obroto.app.ui.component.PriceRow
import com.obroto.app.ui.component.ScreenHeader
import com.obroto.app.ui.component.SectionTitle
import com.obroto.app.util.Images
import com.obroto.app.util.formatMoney

/**
 * Home. Sections: top bar → Shop-all banner → featured-product banner → config banner →
 * categories (horizontal) → featured products (2-up grid). All taps go through the
 * provided onOpenX callbacks.
 */
@Composable
fun HomeScreen(
    padding: PaddingValues,
    vm: HomeViewModel,
    cartCount: Int,
    onShopAll: () -> Unit,
    onOpenCategory: (CategoryDto) -> Unit,
    onOpenProduct: (String) -> Unit,
    onOpenCart: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    // Collection is lifecycle-aware, so state updates are only gathered while the screen is at
    // least started.
    val ui = vm.state.collectAsStateWithLifecycle()
    val state by ui
    val snackbar = LocalSnackbar.current
    // Keyed on the message, the effect re-runs only when that value changes; each non-null message
    // is shown and then consumeMessage is called on the view model.
    LaunchedEffect(state.message) { state.message?.let { snackbar(it); vm.consumeMessage() } }

    Box(Modifier.fillMaxSize().padding(padding)) {
        when {
            // The loader replaces the list only while nothing featured is loaded yet, so a reload
            // with products already present keeps the list on screen.
            state.loading && state.featured.isEmpty() -> LoadingState()
            // An error takes over the screen only when there are no featured products; with data
            // present, the error is ignored here and the list is shown.
            state.error != null && state.featured.isEmpty() ->
                ErrorState(state.error ?: "", onRetry = vm::load, offline = state.offline)
            else -> LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = 28.dp),
            ) {
                item { HomeTopBar(cartCount = cartCount, onOpenCart = onOpenCart, onOpenSettings = onOpenSettings) }
                item { ShopAllBanner(onShopAll = onShopAll) }

                // The hero is the first featured product, which also appears as the first cell of
                // the grid below.
                state.featured.firstOrNull()?.let { hero ->
                    item { FeaturedProductBanner(hero = hero) }
                }
                state.config?.let { cfg -> item { ConfigBanner(cfg = cfg) } }

                // Header and row are added together, so an empty category list leaves no orphan
                // header.
                if (state.categories.isNotEmpty()) {
                    item { CategoriesHeader(onShopAll = onShopAll) }
                    item { HomeCategoryRowItem(ui, onOpenCategory).invoke(this) }
                }

                if (state.featured.isNotEmpty()) {
                    item { FeaturedSectionItem(onShopAll).invoke(this) }
                    // Groups products two per row; five products give [[a,b],[c,d],[e]], so the
                    // last row may hold one.
                    val pairs = state.featured.chunked(2)
                    // Each row is keyed by its first product's id; LazyColumn requires unique
                    // keys, which holds while featured ids are distinct.
                    items(pairs.size, key = { index -> pairs[index].first().id }) { index ->
                        ProductRowContent(pairs, onOpenProduct, vm).invoke(this, index)
                    }
                }

                item { BottomSpacer() }
            }
        }
    }
}

/**
 * Fixed 116dp width with a square cropped image, so tiles line up evenly in a horizontal row.
 */
@Composable
private fun CategoryTile(cat: CategoryDto, onClick: () -> Unit) {
    Column(
        Modifier.width(116.dp).clip(RoundedCornerShape(12.dp)).clickable(onClick = onClick),
    ) {
        // Placeholder, error and background all use surfaceVariant, so a loading or failed image
        // looks like an empty tile.
        AsyncImage(
            model = Images.list(cat.image),
            contentDescription = cat.name,
            modifier = Modifier
                .fillMaxWidth().aspectRatio(1f)
                .clip(RoundedCornerShape(12.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
            placeholder = ColorPainter(MaterialTheme.colorScheme.surfaceVariant),
            error = ColorPainter(MaterialTheme.colorScheme.surfaceVariant),
            contentScale = ContentScale.Crop,
        )
        Spacer(Modifier.height(6.dp))
        // Single-line ellipsized name keeps every tile the same height.
        Text(cat.name, style = MaterialTheme.typography.labelLarge, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text("${cat.productCount} pieces",
            style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** LazyRow item content: one [CategoryTile] per category, opening that category. */
internal fun CategoryRowContent(
    categories: List<CategoryDto>,
    onOpenCategory: (CategoryDto) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val cat = categories[index]
    CategoryTile(cat) { onOpenCategory(cat) }
}

@Composable
private fun HomeTopBar(cartCount: Int, onOpenCart: () -> Unit, onOpenSettings: () -> Unit) {
    ScreenHeader(stringResource(R.string.app_name)) {
        IconButton(onClick = onOpenSettings) { Icon(Icons.Filled.Settings, contentDescription = "Settings") }
        CartIconButton(cartCount, onOpenCart)
    }
}

@Composable
private fun ShopAllBanner(onShopAll: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp).clickable(onClick = onShopAll),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.primaryContainer,
    ) {
        Column(Modifier.padding(20.dp)) {
            Text("Shop all pieces", style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.onPrimaryContainer)
            Text("Browse, search and sort the whole catalogue", style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onPrimaryContainer)
        }
    }
}

/** The first featured product, shown large. */
@Composable
private fun FeaturedProductBanner(hero: ProductDto) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp)) {
        AsyncImage(
            model = Images.list(hero.image),
            contentDescription = hero.name,
            modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f).clip(RoundedCornerShape(16.dp)).background(MaterialTheme.colorScheme.surfaceVariant),
            placeholder = ColorPainter(MaterialTheme.colorScheme.surfaceVariant),
            error = ColorPainter(MaterialTheme.colorScheme.surfaceVariant),
            contentScale = ContentScale.Crop,
        )
        Spacer(Modifier.height(6.dp))
        Text(hero.name, style = MaterialTheme.typography.titleMedium)
        PriceRow(hero.priceCents, hero.compareAtCents)
    }
}

/** Shipping terms from the shop's config. */
@Composable
private fun ConfigBanner(cfg: ConfigDto) {
    if (cfg.freeShipThresholdCents <= 0) return
    Text(
        "Free shipping on orders over ${formatMoney(cfg.freeShipThresholdCents)} · otherwise ${formatMoney(cfg.flatShippingCents)}",
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
        style = MaterialTheme.typography.labelMedium,
        color = MaterialTheme.colorScheme.primary,
    )
}

@Composable
private fun CategoriesHeader(onShopAll: () -> Unit) {
    SectionTitle("Categories", actionLabel = "Shop all", onAction = onShopAll)
}

@Composable
private fun BottomSpacer() {
    Spacer(Modifier.height(16.dp))
}

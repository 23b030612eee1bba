/*
 * Renders the catalog destination from its back stack entry. Content reads the category, q and
 * title arguments and builds a CatalogViewModel factory from them and the shared repositories. It
 * then passes the view model, CatalogRoute's cart count and two navigation callbacks to
 * CatalogScreen.
 */
package com.obroto.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obroto.app.di.ServiceLocator
import com.obroto.app.ui.SimpleViewModelFactory
import com.obroto.app.ui.screen.catalog.CatalogScreen
import com.obroto.app.ui.screen.catalog.CatalogViewModel

class CatalogRoute(
    private val innerPadding: PaddingValues,
    private val cartCount: Int,
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // A missing bundle or argument becomes an empty string, so CatalogViewModel always gets
        // non-null values for all three.
        val category = entry.arguments?.getString("category") ?: ""
        val q = entry.arguments?.getString("query") ?: ""
        val title = entry.arguments?.getString("title") ?: ""
        // Keyed on all three arguments, so a change in any of them yields a new factory.
        // viewModel() only uses a factory when its store owner has no CatalogViewModel yet.
        val catalogFactory = remember(category, q, title) {
            SimpleViewModelFactory {
                CatalogViewModel(
                    ServiceLocator.catalogRepository,
                    ServiceLocator.cartRepository,
                    category,
                    q,
                    title,
                )
            }
        }
        val vm: CatalogViewModel = viewModel(factory = catalogFactory)
        val onProductClick = remember(navController) { { slug: String -> navController.navigate(Routes.product(slug)) } }
        // launchSingleTop stops a repeated cart tap from stacking another cart copy while cart is
        // already on top.
        val onCartClick = remember(navController) { { navController.navigate(Routes.Cart) { launchSingleTop = true } } }
        CatalogScreen(
            padding = innerPadding,
            vm = vm,
            cartCount = cartCount,
            onOpenProduct = onProductClick,
            onOpenCart = onCartClick,
            onBack = null,
        )
    }
}

/*
 * Renders the product detail destination. Content reads the slug argument and builds a
 * ProductViewModel factory for that slug and the shared catalog and cart repositories. It gives
 * ProductScreen the view model, ProductRoute's cart count, and callbacks to go back, open another
 * product or open the cart.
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
import com.obroto.app.ui.screen.product.ProductScreen
import com.obroto.app.ui.screen.product.ProductViewModel

class ProductRoute(
    private val innerPadding: PaddingValues,
    private val cartCount: Int,
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // A missing bundle or slug becomes an empty string rather than null.
        val slug = entry.arguments?.getString("slug") ?: ""
        // Keyed on slug so the factory is rebuilt only when the slug changes.
        val productFactory = remember(slug) {
            SimpleViewModelFactory {
                ProductViewModel(
                    slug,
                    ServiceLocator.catalogRepository,
                    ServiceLocator.cartRepository
                )
            }
        }
        val vm: ProductViewModel = viewModel(factory = productFactory)
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        // Each call pushes a new product entry without popping the current one, so onBack returns
        // to the product shown before.
        val onProductClick = remember(navController) { { s: String -> navController.navigate(Routes.product(s)) } }
        val onCartClick = remember(navController) { { navController.navigate(Routes.Cart) { launchSingleTop = true } } }
        ProductScreen(
            padding = innerPadding,
            vm = vm,
            cartCount = cartCount,
            onBack = onBack,
            onOpenProduct = onProductClick,
            onOpenCart = onCartClick,
        )
    }
}

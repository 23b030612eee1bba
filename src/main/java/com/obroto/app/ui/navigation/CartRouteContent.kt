/*
 * Builds the cart destination, handing the cart screen a view model backed by the service
 * locator's cart repository. Its callbacks send the user to the catalog, to checkout, or to a
 * product page chosen by slug.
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
import com.obroto.app.ui.screen.cart.CartScreen
import com.obroto.app.ui.screen.cart.CartViewModel

class CartRouteContent(private val innerPadding: PaddingValues, private val navController: NavHostController)
{
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry)
    {
        // The factory is remembered so one instance survives recomposition. viewModel only calls
        // it when the current store owner holds no CartViewModel yet.
        val vmFactory = remember { SimpleViewModelFactory { CartViewModel(ServiceLocator.cartRepository) } }
        val vm: CartViewModel = viewModel(factory = vmFactory)
        // Each callback is remembered with navController as key, so the screen gets the same
        // lambda until the controller changes.
        CartScreen(
            innerPadding = innerPadding,
            viewModel = vm,
            onBack = null,
            onContinueShopping = remember(navController) { { navController.navigate(Routes.catalog()) } },
            onProceedToCheckout = remember(navController) { { navController.navigate(Routes.Checkout) } },
            onClickProduct = remember(navController) { { slug -> navController.navigate(Routes.product(slug)) } },
        )
    }
}

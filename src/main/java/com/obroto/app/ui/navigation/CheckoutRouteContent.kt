/*
 * Builds the checkout destination, giving the checkout screen a view model wired to the cart,
 * order and account repositories and to preferences. Back pops one entry. A placed order opens
 * that order's route and trims the back stack.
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
import com.obroto.app.ui.screen.checkout.CheckoutScreen
import com.obroto.app.ui.screen.checkout.CheckoutViewModel

class CheckoutRouteContent(private val innerPadding: PaddingValues, private val navController: NavHostController)
{
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry)
    {
        // Remembered so each recomposition offers the same factory. The view model is built only
        // the first time the store owner lacks one.
        val vmFactory = remember {
            SimpleViewModelFactory {
                CheckoutViewModel(
                    cart = ServiceLocator.cartRepository,
                    orders = ServiceLocator.orderRepository,
                    account = ServiceLocator.accountRepository,
                    prefs = ServiceLocator.preferences,
                )
            }
        }
        val vm: CheckoutViewModel = viewModel(factory = vmFactory)
        // popUpTo without inclusive keeps home on the stack and removes every entry above it.
        // Pressing back from the order page therefore returns to home rather than to checkout.
        CheckoutScreen(
            innerPadding = innerPadding,
            viewModel = vm,
            onBack = remember(navController) { { navController.popBackStack() } },
            onPlaced = remember(navController) {
                { orderNo ->
                    navController.navigate(Routes.order(orderNo)) {
                        // Drop the checkout flow from the back stack, down to home.
                        popUpTo(Routes.Home)
                    }
                }
            },
        )
    }
}

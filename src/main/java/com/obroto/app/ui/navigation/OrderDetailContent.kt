/*
 * Builds the order detail destination. The "orderNo" route argument decides which order an
 * OrderViewModel is created for, and the screen gets callbacks to go back or to open the lookup
 * route.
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
import com.obroto.app.ui.screen.order.OrderScreen
import com.obroto.app.ui.screen.order.OrderViewModel

/** Order detail destination; reads the "orderNo" argument, falling back to an empty string. */
class OrderDetailContent(
    private val innerPadding: PaddingValues,
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // A missing arguments bundle or key gives an empty string rather than null, so the view
        // model receives a non-null number.
        val orderNo = entry.arguments?.getString("orderNo").orEmpty()
        // The view model is scoped to this back stack entry, so the factory runs only when the
        // entry has none yet, and later recompositions reuse it.
        val vm = viewModel<OrderViewModel>(
            factory = remember(orderNo) { SimpleViewModelFactory { OrderViewModel(ServiceLocator.orderRepository, orderNo) } },
        )
        // The explicit () -> Unit type drops the Boolean that popBackStack returns.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        val onLookup = remember(navController) { { navController.navigate(Routes.OrderLookup) } }
        OrderScreen(innerPadding, vm, onBack, onLookup)
    }
}

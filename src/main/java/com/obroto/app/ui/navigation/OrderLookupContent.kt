/*
 * Builds the order lookup destination. OrderLookupScreen gets an OrderViewModel created without an
 * order number, plus a back callback that pops the navigation stack.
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
import com.obroto.app.ui.screen.order.OrderLookupScreen
import com.obroto.app.ui.screen.order.OrderViewModel

/** Order lookup destination; its view model starts without an order number. */
class OrderLookupContent(
    private val innerPadding: PaddingValues,
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // Unlike the detail route, this passes null as the order number. The unkeyed remember
        // keeps a single factory instance for as long as this composition lives.
        val vm = viewModel<OrderViewModel>(
            factory = remember { SimpleViewModelFactory { OrderViewModel(ServiceLocator.orderRepository, null) } },
        )
        // Typing the lambda as () -> Unit discards popBackStack's Boolean. Keying on navController
        // keeps one lambda instance across recompositions.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        OrderLookupScreen(innerPadding, vm, onBack)
    }
}

/*
 * Wires the account destination. An AccountViewModel backed by the account repository is paired
 * with four navigation callbacks, which AccountScreen calls to open addresses, settings, order
 * lookup or a single order.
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
import com.obroto.app.ui.screen.account.AccountScreen
import com.obroto.app.ui.screen.account.AccountViewModel

class AccountContent(
    private val innerPadding: PaddingValues,
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // The view model is tied to the back stack entry and outlives recompositions. The factory
        // is consulted only when no instance exists yet for this entry.
        val vm = viewModel<AccountViewModel>(
            factory = remember { SimpleViewModelFactory { AccountViewModel(ServiceLocator.accountRepository) } },
        )
        val onAddresses = remember(navController) { { navController.navigate(Routes.Addresses) } }
        val onSettings = remember(navController) { { navController.navigate(Routes.Settings) } }
        val onOrderLookup = remember(navController) { { navController.navigate(Routes.OrderLookup) } }
        // This is the only callback that takes an argument. The order number chosen on screen is
        // turned into a destination by Routes.order before navigating.
        val onOrder = remember(navController) { { no: String -> navController.navigate(Routes.order(no)) } }
        AccountScreen(innerPadding, vm, onAddresses, onSettings, onOrderLookup, onOrder)
    }
}

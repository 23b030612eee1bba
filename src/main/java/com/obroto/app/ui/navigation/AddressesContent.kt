/*
 * Builds the addresses destination. AddressesScreen receives a view model over the account
 * repository and a callback that returns to the previous screen.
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
import com.obroto.app.ui.screen.account.AddressesScreen
import com.obroto.app.ui.screen.account.AddressesViewModel

class AddressesContent(
    private val innerPadding: PaddingValues,
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // This uses the same account repository as AccountContent but its own view model type. The
        // remembered factory creates it once per back stack entry.
        val vm = viewModel<AddressesViewModel>(
            factory = remember { SimpleViewModelFactory { AddressesViewModel(ServiceLocator.accountRepository) } },
        )
        // Typed as () -> Unit so the Boolean returned by popBackStack is dropped.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        AddressesScreen(innerPadding, vm, onBack)
    }
}

/*
 * Renders the settings destination. Content gets an UpdateViewModel from viewModel() through a
 * SimpleViewModelFactory. It then passes SettingsScreen the shared padding, a back callback that
 * pops the stack, and a callback that opens the order-lookup route.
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
import com.obroto.app.ui.screen.settings.SettingsScreen
import com.obroto.app.ui.screen.update.UpdateViewModel

class SettingsRoute(
    private val innerPadding: PaddingValues,
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // The remembered value is a builder lambda, not a view model, so the repository is only
        // reached if viewModel() has to create an instance.
        val updateVm = remember {
        {
            UpdateViewModel(
                ServiceLocator.updateRepository
            )
        }
        }
        val updateViewModel: UpdateViewModel = viewModel(
            factory = SimpleViewModelFactory(updateVm)
        )
        // Remembering on navController keeps the same callback across recompositions until the
        // controller changes.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        val onOrderLookup = remember(navController) { { navController.navigate(Routes.OrderLookup) } }
        SettingsScreen(innerPadding, onBack, onOrderLookup, updateViewModel)
    }
}

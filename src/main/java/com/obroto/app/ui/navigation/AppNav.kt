/*
 * Root composable that waits for stored preferences to load, then hosts every screen in a NavHost
 * inside a Scaffold with a bottom tab bar and a snackbar that is shared through a composition
 * local. The summed cart quantity from preferences feeds both the cart tab badge and each screen's
 * cartCount. Tab taps and the screens' tab-switching callbacks use the same pop-to-start,
 * single-top, save-and-restore options, so each tab keeps one saved back stack. Product detail is
 * pushed on top and popped on back. An update check runs once when the root enters composition and
 * shows a dialog only when its callback reports an available update.
 */
package com.obroto.app.ui.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.obroto.app.data.repository.UpdateRepository
import com.obroto.app.di.ServiceLocator
import com.obroto.app.ui.LocalSnackbar
import com.obroto.app.ui.SimpleViewModelFactory
import com.obroto.app.ui.screen.home.HomeScreen
import com.obroto.app.ui.screen.home.HomeViewModel
import com.obroto.app.ui.screen.update.UpdateDialog
import com.obroto.app.ui.screen.update.UpdateViewModel
import kotlinx.coroutines.launch

/**
 * Root composable: waits for preferences to hydrate, builds the NavHost + bottom bar +
 * shared snackbar, and owns the launch-time update check.
 */
@Composable
fun ObroToRoot() {
    val prefs = ServiceLocator.preferences
    val hydrated by prefs.hydrated.collectAsStateWithLifecycle()
    val cart by prefs.cart.collectAsStateWithLifecycle()
    // The count is the sum of quantities, not the number of cart lines: lines with qty 2 and 3
    // give 5. It is recomputed only when the cart list changes.
    val cartCount = remember(cart) { cart.sumOf { it.qty } }

    val navController = rememberNavController()
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Each call launches its own coroutine because showSnackbar suspends, so callers can invoke it
    // from plain click handlers.
    val showMessage: (String) -> Unit = { msg ->
        scope.launch { snackbarHostState.showSnackbar(msg) }
    }

    val entry by navController.currentBackStackEntryAsState()
    val currentRoute = entry?.destination?.route
    // The current route is the destination's route pattern, not the filled-in route, so the catalog
    // entry is the registered Routes.CatalogPattern itself. The boot and product routes are left
    // out, so the bar is hidden there.
    val showBar = currentRoute in setOf(
        Routes.Home,
        Routes.CatalogPattern,
        Routes.Cart,
        Routes.Account,
    )

    // Launch-time update check, silent unless an update is available.
    val updateVm: UpdateViewModel = viewModel(
        factory = SimpleViewModelFactory { UpdateViewModel(ServiceLocator.updateRepository) }
    )
    val updateState by updateVm.check.collectAsStateWithLifecycle()
    // Null means no dialog. Only the check callback sets this, and only the dialog's dismiss
    // handler clears it.
    var pendingUpdate by remember { mutableStateOf<UpdateRepository.Available?>(null) }
    // Keyed on Unit, so the check runs once while the root stays in composition and is not
    // repeated on recomposition.
    LaunchedEffect(Unit) {
        // The startup check only runs when a version code is known.
        if (updateVm.currentVersionCode > 0) {
            // Storing the Available result triggers a recomposition that shows the dialog below.
            updateVm.check(true) { available -> pendingUpdate = available }
        }
    }
    // This is copied to a local so the null check can smart-cast, which a delegated var does not
    // allow.
    val pending = pendingUpdate
    if (pending != null) {
        UpdateDialog(updateVm, pending) {
            // Both steps are needed: the view model is told about the dismissal, and clearing the
            // local state removes the dialog.
            updateVm.dismiss()
            pendingUpdate = null
        }
    }

    // Every screen under the Scaffold can read showMessage through LocalSnackbar without having it
    // passed in.
    CompositionLocalProvider(LocalSnackbar provides showMessage) {
        Scaffold(
            snackbarHost = { SnackbarHost(snackbarHostState) },
            bottomBar = {
                if (showBar) {
                    NavigationBar {
                        tabs.forEach { tab ->
                            // Compared without the query part, so the catalog pattern matches
                            // the Shop tab's filled-in route.
                            val selected = currentRoute?.substringBefore('?') == tab.route.substringBefore('?')
                            NavigationBarItem(
                                selected = selected,
                                onClick = {
                                    navController.navigate(tab.route) {
                                        // Pop to the start destination and keep a single instance of each tab.
                                        popUpTo(navController.graph.findStartDestination().id) {
                                            // Saving the state of the popped tab lets restoreState
                                            // bring back its back stack when the user returns to
                                            // that tab.
                                            saveState = true
                                        }
                                        launchSingleTop = true
                                        restoreState = true
                                    }
                                },
                                icon = {
                                    BadgedBox(badge = {
                                        if (tab.route == Routes.Cart && cartCount > 0) {
                                            // The badge caps its text: 150 items shows "99+", 99
                                            // shows "99", and a count of 0 hides the badge
                                            // entirely.
                                            Badge { Text(if (cartCount > 99) "99+" else cartCount.toString()) }
                                        }
                                    }) {
                                        Icon(tab.icon, contentDescription = tab.label)
                                    }
                                },
                                label = { Text(tab.label) },
                                alwaysShowLabel = false,
                            )
                        }
                    }
                }
            },
            containerColor = MaterialTheme.colorScheme.background,
        ) { padding ->
            fun navigateToTab(navController: NavHostController, route: String) {
                // These options match the tab bar's onClick, so a screen button that jumps to a
                // tab behaves exactly like tapping that tab.
                navController.navigate(route) {
                    popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
            }

            NavHost(
                navController = navController,
                startDestination = if (hydrated) Routes.Home else "boot",
                modifier = Modifier.padding(padding),
            ) {
                composable("boot") {
                    // Shown until preferences are hydrated.
                    Box(
                        Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) { CircularProgressIndicator() }
                }

                composable(Routes.Home) {
                    HomeScreen(
                        padding = PaddingValues(),
                        vm = viewModel(factory = remember {
                            SimpleViewModelFactory { HomeViewModel(ServiceLocator.catalogRepository, ServiceLocator.cartRepository) }
                        }),
                        cartCount = cartCount,
                        onShopAll = { navigateToTab(navController, Routes.catalog()) },
                        onOpenCategory = { cat ->
                            navigateToTab(navController, Routes.catalog(category = cat.slug, title = cat.name))
                        },
                        onOpenProduct = { slug -> navController.navigate(Routes.product(slug)) },
                        onOpenCart = { navigateToTab(navController, Routes.Cart) },
                        onOpenSettings = { navController.navigate(Routes.Settings) },
                    )
                }

                // When a catalog route omits an argument, these defaults apply: category "All", an
                // empty query, and the title "Catalog".
                composable(
                    route = Routes.CatalogPattern,
                    arguments = listOf(
                        navArgument("category") { type = NavType.StringType; defaultValue = "All" },
                        navArgument("query") { type = NavType.StringType; defaultValue = "" },
                        navArgument("title") { type = NavType.StringType; defaultValue = "Catalog" },
                    ),
                ) { entry -> CatalogRoute(PaddingValues(), cartCount, navController).run { Content(entry) } }

                composable(Routes.Cart) { entry -> with(CartRouteContent(PaddingValues(), navController)) { invoke(entry) } }

                composable(Routes.Account) { entry -> AccountContent(PaddingValues(), navController).run { Content(entry) } }

                composable(
                    route = Routes.ProductPattern,
                    arguments = listOf(navArgument("slug") { type = NavType.StringType }),
                ) { entry -> ProductRoute(PaddingValues(), cartCount, navController).run { Content(entry) } }

                composable(Routes.Checkout) { entry -> with(CheckoutRouteContent(PaddingValues(), navController)) { invoke(entry) } }

                composable(Routes.Addresses) { entry -> AddressesContent(PaddingValues(), navController).run { Content(entry) } }

                composable(Routes.Settings) { entry -> SettingsRoute(PaddingValues(), navController).run { Content(entry) } }

                composable(
                    route = Routes.OrderPattern,
                    arguments = listOf(navArgument("orderNo") { type = NavType.StringType }),
                ) { entry -> OrderDetailContent(PaddingValues(), navController).run { Content(entry) } }

                composable(Routes.OrderLookup) { entry -> OrderLookupContent(PaddingValues(), navController).run { Content(entry) } }
            }
        }
    }
}

/**
 * List order sets the order of items in the bar. Each route serves both as the navigation target
 * and, without its query part, as the value compared with the current route to mark the selected
 * item. Routes.Cart also decides which item shows the badge.
 */
private val tabs = listOf(
    Tab(Routes.Home, "Home", Icons.Filled.Home),
    Tab(Routes.catalog(), "Shop", Icons.Filled.Storefront),
    Tab(Routes.Cart, "Cart", Icons.Filled.ShoppingCart),
    Tab(Routes.Account, "Account", Icons.Filled.Person),
)

private data class Tab(val route: String, val label: String, val icon: ImageVector)

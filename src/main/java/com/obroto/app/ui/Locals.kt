/*
 * Shared pieces for the screens: LocalSnackbar carries the root's show-message callback, and
 * SimpleViewModelFactory builds a view model from a lambda so routes can hand it the
 * ServiceLocator's repositories.
 */
package com.obroto.app.ui

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** Posts a message to the root's snackbar; ObroToRoot provides it. */
val LocalSnackbar = staticCompositionLocalOf<(String) -> Unit> { {} }

class SimpleViewModelFactory(private val create: () -> ViewModel) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = create() as T
}

/*
 * Builds the settings screen as one scrolling list of sections: order tracking, help pages opened
 * in an outside viewer, cache clearing, update checking, and account actions shown only while a
 * token is present. SettingsScreen holds two pieces of screen-local state, the pending update info
 * and the delete-confirmation flag, and these drive two dialogs drawn outside the list. A tap on a
 * row only changes that state, and the next recomposition shows the dialog. Every row is a
 * SettingsRow placed under a SectionLabel, and help rows go through openUrl. Slower work, such as
 * clearing caches or deleting the account, runs in the composition's coroutine scope and reports
 * back through the snackbar.
 */
package com.obroto.app.ui.screen.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.Coil
import com.obroto.app.data.remote.ApiResult
import com.obroto.app.data.repository.UpdateRepository
import com.obroto.app.di.ServiceLocator
import com.obroto.app.ui.LocalSnackbar
import com.obroto.app.ui.component.ScreenHeader
import com.obroto.app.ui.screen.update.UpdateDialog
import com.obroto.app.ui.screen.update.UpdateViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Base address that every help and policy row appends a page path to.
 */
private const val SITE = "https://www.shop.example"

/**
 * Callers supply the navigation callbacks and the shared UpdateViewModel. The screen owns only its
 * dialog state, held with remember, so that state is lost when the screen leaves composition.
 */
@Composable
fun SettingsScreen(
    padding: PaddingValues,
    onBack: () -> Unit,
    onTrackOrder: () -> Unit,
    updateViewModel: UpdateViewModel,
) {
    val context = LocalContext.current
    val snackbar = LocalSnackbar.current
    // This scope is tied to the composition, so cache-clearing or deletion work launched from it
    // is cancelled if the screen leaves.
    val scope = rememberCoroutineScope()
    // Collected with lifecycle awareness. Whenever the token is null, the Account section is left
    // out of the list.
    val token by ServiceLocator.preferences.token.collectAsStateWithLifecycle()
    val checkState by updateViewModel.check.collectAsStateWithLifecycle()
    // A non-null value means the update dialog is showing. It is set either from an Available
    // result already in checkState or from the callback passed to check.
    var dialogInfo by remember { mutableStateOf<UpdateRepository.Available?>(null) }
    var showDeleteDialog by remember { mutableStateOf(false) }

    // dismiss is called before the local value is cleared, so the view model hears of the
    // dismissal even though only dialogInfo controls visibility here.
    dialogInfo?.let { info ->
        UpdateDialog(updateViewModel, info) {
            updateViewModel.dismiss()
            dialogInfo = null
        }
    }

    // The outer padding is applied as a modifier, while contentPadding adds 32dp only after the
    // last item, so the final rows do not end flush with the bottom edge.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding),
        contentPadding = PaddingValues(bottom = 32.dp),
    ) {
        item { ScreenHeader("Settings", onBack = onBack) }
        item {
            SectionLabel("Orders")
            SettingsRow(
                "Track an order",
                "Look up an order with its number",
                Icons.Filled.Search,
                onClick = onTrackOrder,
            )
        }
        // Each row builds its address from SITE plus a fixed path; for example, Returns opens SITE
        // followed by /pages/returns.
        item {
            SectionLabel("Help & policies")
            SettingsRow("About Clayhouse Studio") { openUrl(context, "$SITE/pages/about") }
            SettingsRow("Shipping") { openUrl(context, "$SITE/pages/shipping") }
            SettingsRow("Returns") { openUrl(context, "$SITE/pages/returns") }
            SettingsRow("FAQ") { openUrl(context, "$SITE/pages/faq") }
            SettingsRow("Contact us") { openUrl(context, "$SITE/pages/contact") }
            SettingsRow("Privacy policy") { openUrl(context, "$SITE/pages/privacy") }
            SettingsRow("Terms of service") { openUrl(context, "$SITE/pages/terms") }
        }
        item {
            SectionLabel("Storage")
            SettingsRow(
                "Clear cached images & searches",
                "Cart and account stay intact",
                Icons.Filled.DeleteSweep,
            ) {
                // Both image caches are cleared off the main thread, and a null cache is skipped.
                // clearBrowsingCache and the snackbar run only after withContext returns, back on
                // the scope's dispatcher.
                scope.launch {
                    withContext(Dispatchers.IO) {
                        Coil.imageLoader(context).run {
                            memoryCache?.clear()
                            diskCache?.clear()
                        }
                    }
                    ServiceLocator.preferences.clearBrowsingCache()
                    snackbar("Cache cleared")
                }
            }
        }
        item {
            SectionLabel("App")
            // The title and subtitle both come from the same checkState. For example, Available
            // with versionName 2.0 shows "Update available · v2.0" with its notes, or "Tap to
            // install" when the notes are blank. Failed keeps the default title but shows its
            // message as the subtitle.
            SettingsRow(
                title = when (val s = checkState) {
                    is UpdateViewModel.CheckResult.Checking -> "Checking for updates…"
                    is UpdateViewModel.CheckResult.Available -> "Update available · v${s.info.versionName}"
                    is UpdateViewModel.CheckResult.None -> "You're up to date"
                    else -> "Check for updates"
                },
                subtitle = when (val s = checkState) {
                    is UpdateViewModel.CheckResult.Available ->
                        s.info.notes.ifBlank { "Tap to install" }
                    is UpdateViewModel.CheckResult.Failed -> s.message
                    else -> "Version ${updateViewModel.currentVersionName} (${updateViewModel.currentVersionCode})"
                },
                icon = Icons.Filled.SystemUpdate,
                selected = checkState is UpdateViewModel.CheckResult.Available,
            ) {
                // Reads the state at tap time. When an update is already known, the dialog opens
                // directly without a new check; otherwise a manual check starts, and its callback
                // opens the dialog with the info it reports.
                val s = checkState
                if (s is UpdateViewModel.CheckResult.Available) {
                    dialogInfo = s.info
                } else {
                    updateViewModel.check(silent = false) { dialogInfo = it }
                }
            }
        }
        if (token != null) {
            item {
                SectionLabel("Account")
                SettingsRow("Sign out") {
                    // Runs straight from the click with no result checked, so "Signed out" is
                    // shown either way.
                    ServiceLocator.accountRepository.logout()
                    snackbar("Signed out")
                }
                SettingsRow(
                    "Delete account",
                    "Permanently remove your account and personal data",
                ) { showDeleteDialog = true }
            }
        }
        item { Spacer(Modifier.height(16.dp)) }
    }

    // Drawn outside the LazyColumn so the dialog overlays the whole screen rather than scrolling
    // with a row.
    if (showDeleteDialog) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            title = { Text("Delete your account?") },
            text = {
                Text(
                    "This permanently deletes your account and personal data. " +
                        "Order records may be kept where required by law. This cannot be undone.",
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteDialog = false
                    scope.launch {
                        // The flag was cleared before this launch, so the dialog is already closed
                        // while the request runs. An Err shows its message as given.
                        when (val r = ServiceLocator.accountRepository.deleteAccount()) {
                            is ApiResult.Ok -> snackbar("Account deleted")
                            is ApiResult.Err -> snackbar(r.message)
                        }
                    }
                }) { Text("Delete") }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog = false }) { Text("Cancel") }
            },
        )
    }
}

/**
 * Muted heading placed 16dp below the previous group and 6dp above its rows. It uses the same 20dp
 * side inset as SettingsRow, so the text lines up.
 */
@Composable
private fun SectionLabel(text: String) {
    Text(
        text,
        modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 16.dp, bottom = 6.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelMedium,
    )
}

/**
 * Only title and onClick are required, and an omitted subtitle or icon takes no space. When
 * selected is true, the title is tinted with the primary color and an error-colored dot appears
 * before the chevron.
 */
@Composable
private fun SettingsRow(
    title: String,
    subtitle: String? = null,
    icon: ImageVector? = null,
    selected: Boolean = false,
    onClick: () -> Unit,
) {
    // clickable comes before padding, so the touch area covers the whole padded row, not just its
    // content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        icon?.let {
            Icon(
                it,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            // This gap is added only with an icon, so rows without one start their text at the
            // 20dp inset.
            Spacer(Modifier.width(12.dp))
        }
        // Weight 1 makes the text column take the remaining width, which pushes the dot and
        // chevron to the end.
        Column(Modifier.weight(1f)) {
            Text(
                title,
                color = if (selected) MaterialTheme.colorScheme.primary
                else MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge,
            )
            subtitle?.let {
                Text(
                    it,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
        if (selected) {
            Box(
                modifier = Modifier
                    .padding(end = 8.dp)
                    .size(8.dp)
                    .background(MaterialTheme.colorScheme.error, CircleShape),
            )
        }
        // The chevron appears on every row, whatever its action.
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * runCatching swallows any failure to start the viewer, such as no app able to handle the address,
 * so the tap then does nothing instead of throwing.
 */
private fun openUrl(context: Context, url: String) {
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}

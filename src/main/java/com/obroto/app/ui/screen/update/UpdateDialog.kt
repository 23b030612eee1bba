/*
 * Compose dialogs for the in-app update flow. UpdateDialog reads the download state from the view
 * model and derives three flags from it: active, failed and ready. Those flags choose the title,
 * the progress section, the confirm button and whether the dialog can be dismissed. The confirm
 * buttons either start, cancel or retry the download through the view model, or hand a downloaded
 * file to ApkInstaller.install. When the installer returns "NEED_PERMISSION", the button opens the
 * install-permission settings instead. InstallPermissionDialog is a separate stateless prompt that
 * only forwards its two callbacks.
 */
package com.obroto.app.ui.screen.update

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obroto.app.data.repository.UpdateRepository
import com.obroto.app.update.ApkInstaller

/**
 * The update prompt, dismissable unless [UpdateRepository.Available.force] is set or a
 * download is in progress.
 *
 * State is read from [UpdateViewModel.progress] via [collectAsStateWithLifecycle] so
 * the dialog re-composes on every [UpdateRepository.DownloadState] change.
 */
@Composable
fun UpdateDialog(
    vm: UpdateViewModel,
    info: UpdateRepository.Available,
    onDismiss: () -> Unit,
) {
    // CompositionLocals can only be read during composition, so the context is captured here for
    // the click lambdas to pass to ApkInstaller later.
    val context = LocalContext.current
    // Reading .value here makes each new emission recompose the dialog; collection pauses while
    // the lifecycle is below STARTED.
    val progress = vm.progress.collectAsStateWithLifecycle().value

    // Downloading and Verifying both count as active; this one flag gates onDismissRequest,
    // DialogProperties, the dismiss button and the Cancel button.
    val isActive = progress is UpdateRepository.DownloadState.Downloading
        || progress is UpdateRepository.DownloadState.Verifying
    // Safe casts give null for every other state, so the branches below test with != null and can
    // use the state's fields directly.
    val failed = progress as? UpdateRepository.DownloadState.Failed
    val ready = progress as? UpdateRepository.DownloadState.Ready

    // Branch order matters: force wins over failure, so a failed required update is still titled
    // "Update required" while the error text shows in the body.
    val dialogTitle = when {
        info.force -> "Update required"
        failed != null -> "Update failed"
        isActive -> "Downloading update"
        else -> "Update available"
    }

    // Dismissal is guarded in two places, the onDismissRequest lambda and DialogProperties; both
    // use the same !force && !isActive condition.
    AlertDialog(
        onDismissRequest = {
            // A required update can't be dismissed; an optional one can be cancelled
            // only when there is no active download.
            if (!info.force && !isActive) onDismiss()
        },
        title = {
            Text(dialogTitle, fontWeight = FontWeight.SemiBold)
        },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // currentVersionName comes from the view model, while the offered version comes
                // from the Available info.
                Text(
                    "Version ${info.versionName} is available. " +
                        "You have ${vm.currentVersionName}.",
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Blank or whitespace-only notes are skipped entirely, so no empty Text takes up
                // space.
                if (info.notes.isNotBlank()) {
                    Text(
                        info.notes,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }

                // Progress section — only shown when there is something to show.
                when (val state = progress) {
                    is UpdateRepository.DownloadState.Downloading -> {
                        Spacer(Modifier.height(6.dp))
                        // Multiplying before dividing keeps the integer percent exact, e.g.
                        // 5,242,880 * 100 / 20,971,520 = 25. A total of 0 or less is treated as
                        // unknown and gives 0.
                        val pct = if (state.total > 0) (state.bytes * 100 / state.total).toInt() else 0
                        // The lambda form of progress is read at draw time; with an unknown total
                        // the bar stays empty rather than dividing by zero.
                        LinearProgressIndicator(
                            progress = {
                                if (state.total > 0) state.bytes.toFloat() / state.total
                                else 0f
                            },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        Text(
                            buildString {
                                // Integer division truncates to whole MB: 5,242,880 bytes shows "5
                                // MB", and anything under 1,048,576 bytes shows "0 MB".
                                append("${state.bytes / 1024 / 1024} MB")
                                // With an unknown total only the downloaded amount is shown,
                                // without a total or percent.
                                if (state.total > 0) {
                                    append(" / ${state.total / 1024 / 1024} MB")
                                    append(" · $pct%")
                                }
                            },
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    is UpdateRepository.DownloadState.Verifying -> {
                        Spacer(Modifier.height(6.dp))
                        // No progress argument, so this is the indeterminate animated bar.
                        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                        Text(
                            "Verifying the download…",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    is UpdateRepository.DownloadState.Failed -> {
                        Spacer(Modifier.height(4.dp))
                        // The failure message is shown verbatim from the Failed state.
                        Text(
                            state.message,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    is UpdateRepository.DownloadState.Ready -> {
                        Spacer(Modifier.height(4.dp))
                        Text(
                            "Download verified. Tap Install to continue.",
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    else -> {}
                }

                // This warning appears for a required update whatever the download state is.
                if (info.force) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "This update is required to keep shopping. Orders placed on " +
                            "this version may not be priced correctly.",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        },
        confirmButton = {
            when {
                // The states are distinct types, so at most one of ready, isActive and failed
                // holds; the else branch covers every other state.
                ready != null -> {
                    // Only "NEED_PERMISSION" is acted on; any other status returned by install is
                    // ignored here.
                    TextButton(
                        onClick = {
                            val status = ApkInstaller.install(context, ready.file)
                            if (status == "NEED_PERMISSION") {
                                // Nothing calls install again after settings open, so the user
                                // must come back and tap Install once permission is granted.
                                ApkInstaller.openInstallPermissionSettings(context)
                            }
                        },
                    ) { Text("Install") }
                }
                // Cancel replaces the download button while a download or verification runs.
                isActive -> {
                    TextButton(
                        onClick = { vm.cancelDownload() },
                    ) { Text("Cancel") }
                }
                // Retry reuses the same info and installs the resulting file through the same
                // callback shape as the first download.
                failed != null -> {
                    TextButton(
                        onClick = {
                            vm.retryDownload(info) { file ->
                                val status = ApkInstaller.install(context, file)
                                // This permission handling is repeated in each install path, so a
                                // change to the status string must be made in all three.
                                if (status == "NEED_PERMISSION") {
                                    ApkInstaller.openInstallPermissionSettings(context)
                                }
                            }
                        },
                    ) { Text("Try again") }
                }
                else -> {
                    // The label changes with force, but the action is the same
                    // download-then-install call.
                    TextButton(
                        onClick = {
                            vm.download(info) { file ->
                                val status = ApkInstaller.install(context, file)
                                if (status == "NEED_PERMISSION") {
                                    ApkInstaller.openInstallPermissionSettings(context)
                                }
                            }
                        },
                    ) { Text(if (info.force) "Update now" else "Download update") }
                }
            }
        },
        dismissButton = when {
            // With force, or while a download runs, there is no dismiss button at all; otherwise the
            // label is "Later" once a file is ready and "Not now" in every other state.
            info.force || isActive -> null
            ready != null -> {
                { TextButton(onClick = onDismiss) { Text("Later") } }
            }
            else -> {
                { TextButton(onClick = onDismiss) { Text("Not now") } }
            }
        },
        properties = DialogProperties(
            // When [force] is true (or an active download is in flight), swallow
            // back/outside taps so the user can't bypass the required update.
            dismissOnBackPress = !info.force && !isActive,
            dismissOnClickOutside = !info.force && !isActive,
        ),
    )
}

// ─────────────────────────────────────────────────────────────────────────────
// Install-permission prompt
// ─────────────────────────────────────────────────────────────────────────────

/**
 * Explains that installing the update needs the user's permission and offers a
 * button that opens the settings.
 */
@Composable
fun InstallPermissionDialog(
    onOpenSettings: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Has no state of its own; back press, outside tap and Cancel all call onDismiss, and the
    // confirm button only calls onOpenSettings.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Allow installing apps", fontWeight = FontWeight.SemiBold) },
        text = {
            Text(
                "Android blocks app installs from apps that aren't on the " +
                    "Play Store, so this app can't open the installer until you allow it. " +
                    "Turn it on in the next screen, then come back and tap " +
                    "Install again.",
                style = MaterialTheme.typography.bodyMedium,
            )
        },
        confirmButton = {
            TextButton(onClick = onOpenSettings) { Text("Open settings") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
    )
}

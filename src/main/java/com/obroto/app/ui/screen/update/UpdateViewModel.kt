/*
 * Drives an app-update screen by asking the repository for a newer release, publishing the outcome
 * through check and copying download progress from the repository's state flow into progress. A
 * found release goes to the caller's onAvailable callback unless the update is optional and the
 * user has dismissed the prompt. Downloads run in one tracked job, so starting another or
 * cancelling stops the earlier one. onInstalled ends the flow by clearing the file and marking the
 * app up to date.
 */
package com.obroto.app.ui.screen.update

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obroto.app.BuildConfig
import com.obroto.app.data.remote.ApiResult
import com.obroto.app.data.repository.UpdateRepository
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class UpdateViewModel(
    private val repo: UpdateRepository,
) : ViewModel() {

    /** Result of checking the backend for a newer release. */
    sealed interface CheckResult {
        data object Idle : CheckResult
        data object Checking : CheckResult
        data object None : CheckResult            // up to date
        data class Available(val info: UpdateRepository.Available) : CheckResult
        data class Failed(val message: String) : CheckResult
    }

    /**
     * Checking also serves as the re-entry guard in check, and the state drops back to Idle on
     * dismiss or a silent failure.
     */
    private val _check = MutableStateFlow<CheckResult>(CheckResult.Idle)
    val check: StateFlow<CheckResult> = _check.asStateFlow()

    /** Live download progress, mirrored from the repository. */
    private val _progress = MutableStateFlow<UpdateRepository.DownloadState>(UpdateRepository.DownloadState.Idle)
    val progress: StateFlow<UpdateRepository.DownloadState> = _progress.asStateFlow()

    /** Whether the user dismissed the update prompt this session. */
    private val _dismissed = MutableStateFlow(false)
    val dismissed: StateFlow<Boolean> = _dismissed.asStateFlow()

    init {
        viewModelScope.launch {
            // Each later emission from repo.state replaces any value written directly, such as the
            // Idle set by cancelDownload.
            repo.state.collect { _progress.value = it }
        }
    }

    val currentVersionName: String get() = BuildConfig.VERSION_NAME
    val currentVersionCode: Int get() = repo.currentVersionCode

    /** Queries the backend. Safe to call repeatedly; no-op while checking. */
    fun check(silent: Boolean = false, onAvailable: (UpdateRepository.Available) -> Unit = {}) {
        if (_check.value is CheckResult.Checking) return
        // This is set before launching, so a second call made while the first request is pending
        // returns at once.
        _check.value = CheckResult.Checking
        viewModelScope.launch {
            when (val r = repo.check()) {
                is ApiResult.Ok -> {
                    val avail = r.value
                    if (avail == null) {
                        _check.value = CheckResult.None
                    } else {
                        _check.value = CheckResult.Available(avail)
                        // Prompt for mandatory updates always; for optional
                        // ones only while not dismissed.
                        if (avail.force || !_dismissed.value) {
                            onAvailable(avail)
                        }
                    }
                }
                is ApiResult.Err -> {
                    // A silent check swallows failures instead of showing an error.
                    _check.value = if (silent) CheckResult.Idle else CheckResult.Failed(r.message)
                }
            }
        }
    }

    fun dismiss() {
        _dismissed.value = true
        // Nothing here resets the dismissed flag, so optional updates found later still become
        // Available but skip onAvailable, while forced ones still prompt.
        _check.value = CheckResult.Idle
    }

    private var job: Job? = null

    /** Downloads [info] and then hands the file to the caller to install. */
    fun download(info: UpdateRepository.Available, onReady: (File) -> Unit) {
        // Only the latest download is held in job, so cancelDownload and onCleared reach that one.
        job?.cancel()
        job = viewModelScope.launch {
            val ready = repo.download(info)
            // Only fire onReady on an actual completed download.
            if (ready is UpdateRepository.DownloadState.Ready) {
                onReady(ready.file)
            }
        }
    }

    /** Aborts an in-flight download and clears progress. */
    fun cancelDownload() {
        job?.cancel()
        repo.reset()
        // Writing Idle directly clears the shown progress right away instead of waiting for
        // repo.state.
        _progress.value = UpdateRepository.DownloadState.Idle
    }

    /** Retry after a download failure with the same version info. */
    fun retryDownload(info: UpdateRepository.Available, onReady: (File) -> Unit) =
        download(info, onReady)

    /** Call after the installer returns — clears the downloaded APK. */
    fun onInstalled() {
        repo.clearDownloaded()
        // None rather than Idle, so the screen reads as up to date after the install.
        _check.value = CheckResult.None
    }

    override fun onCleared() {
        job?.cancel()
        super.onCleared()
    }
}

/*
 * Checks the server for a newer app version and downloads its APK into an app-private updates
 * directory, verifying it before use. check turns the server's answer into an Available offer,
 * which download takes as input. download writes to a part-file named by version code, resumes it
 * with an HTTP Range request where possible, and publishes every step on the shared state flow.
 * Only after the size and SHA-256 checks pass is the part-file renamed to its final name. reset
 * and clearDownloaded also write to that same flow, so the last writer decides what observers see.
 */
package com.obroto.app.data.repository

import android.content.Context
import com.obroto.app.BuildConfig
import com.obroto.app.data.remote.ApiResult
import com.obroto.app.data.remote.ApiService
import com.obroto.app.data.remote.apiCall
import com.obroto.app.data.remote.dto.AppVersionDto
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.MessageDigest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * In-app updates:
 *
 *  - [check]              – asks the server for the latest version and compares it
 *    against [currentVersionCode].
 *  - [download]           – streams the APK to app-internal files/updates/ with
 *    HTTP Range resume into a part-file, checks its size and SHA-256, and only
 *    then moves it to the final name. Progress is published on [state].
 *  - [clearDownloaded]    – best-effort cleanup of downloaded APKs.
 */
class UpdateRepository(
    private val context: Context,
    private val api: ApiService,
    private val http: OkHttpClient,
) {

    /** A newer version resolved from the API, ready to offer to the user. */
    data class Available(
        val versionCode: Int,
        val versionName: String,
        val size: Long,
        val sha256: String,
        val url: String,
        val notes: String,
        val force: Boolean,
    )

    /**
     * Observers see Idle, then a series of Downloading values, then Verifying, and finally Ready
     * or Failed; a reused, already-verified file goes straight to Ready.
     */
    sealed interface DownloadState {
        data object Idle : DownloadState
        data class Downloading(val bytes: Long, val total: Long) : DownloadState
        data class Verifying(val sha256: String) : DownloadState
        data class Ready(val file: File) : DownloadState
        data class Failed(val message: String) : DownloadState
    }

    /**
     * This is the single mutable source behind state; download, reset and clearDownloaded all
     * overwrite it without coordinating with each other.
     */
    private val _state = MutableStateFlow<DownloadState>(DownloadState.Idle)
    val state: StateFlow<DownloadState> = _state.asStateFlow()

    /**
     * Each read calls mkdirs, so the directory exists before any File inside it is opened.
     */
    private val apkDir: File get() = File(context.filesDir, "updates").apply { mkdirs() }

    /** The running version code; [check] compares the server's version against it. */
    val currentVersionCode: Int get() = BuildConfig.VERSION_CODE

    /**
     * Resolve the server's [AppVersionDto]. Returns [ApiResult.Ok] with the
     * [Available] when the server reports a newer version code with a download
     * URL and a checksum, [ApiResult.Ok] with null otherwise, and the
     * [ApiResult.Err] unchanged when the call failed.
     */
    suspend fun check(): ApiResult<Available?> = when (val res = apiCall { api.appVersion(currentVersionCode) }) {
        is ApiResult.Err -> res
        is ApiResult.Ok -> {
            val v = res.value
            ApiResult.Ok(
                if (v.versionCode > currentVersionCode && v.url.isNotBlank() && v.sha256.isNotBlank()) {
                    // The checksum is lowercased so it compares equal to the lowercase hex that
                    // sha256Of produces.
                    Available(
                        versionCode = v.versionCode,
                        versionName = v.versionName.ifBlank { v.versionCode.toString() },
                        size = v.size,
                        sha256 = v.sha256.lowercase(),
                        url = v.url,
                        notes = v.notes,
                        force = v.force,
                    )
                } else null
            )
        }
    }

    /**
     * Download [target] to app-internal storage, resuming via an HTTP Range
     * request if a partial part-file exists, then verify size + SHA-256.
     * Publishes progress on [state]; returns the terminal state. Runs on
     * Dispatchers.IO.
     */
    suspend fun download(target: Available): DownloadState = withContext(Dispatchers.IO) {
        // Both names include the version code, so a part-file from a different version is never
        // resumed into this one.
        val part = File(apkDir, "obroto-${target.versionCode}.apk.part")
        val finalFile = File(apkDir, "obroto-${target.versionCode}.apk")

        // Already downloaded, verified, and untouched — reuse it without a network hit.
        if (finalFile.exists() && finalFile.length() == target.size &&
            sha256Of(finalFile) == target.sha256) {
            return@withContext DownloadState.Ready(finalFile).also { _state.value = it }
        }

        // Any exception thrown in this block, including the error calls below, becomes a Failed
        // state whose message comes from friendly; a cancellation is passed on as a clean stop.
        runCatching {
            // A part larger than the expected size can't be resumed, so drop it.
            // The hash check below still catches any corruption in a kept part.
            if (part.exists() && part.length() > target.size) part.delete()

            // The resume offset is the existing part length; for example, a 4000000-byte part
            // sends the header Range: bytes=4000000-.
            var bytes = if (part.exists()) part.length() else 0L
            val request = Request.Builder().url(target.url)
                .apply { if (bytes > 0) header("Range", "bytes=$bytes-") }
                .build()
            http.newCall(request).execute().use { resp ->
                if (!resp.isSuccessful) error("HTTP ${resp.code}")
                // Only a 206 reply to a real Range request is treated as a resume; any other
                // success truncates the part-file and starts over.
                val resumed = resp.code == 206 && bytes > 0
                // When the server gave no size, the total is the body length plus the resume
                // offset; for example, 6000000 remaining plus a 4000000 offset gives 10000000.
                val total = if (target.size > 0) target.size
                else (resp.body?.contentLength()?.plus(if (resumed) bytes else 0) ?: 0L)
                val body = resp.body?.byteStream() ?: error("empty body")
                FileOutputStream(part, resumed).let { out -> // append when resumed, else truncate
                    out.use {
                        val buf = ByteArray(64 * 1024)
                        // A server that ignores the Range header answers 200 with the
                        // full body, which is written over the truncated part. Restart
                        // the counter so progress reflects the bytes written from scratch.
                        if (!resumed) bytes = 0L
                        while (true) {
                            val n = body.read(buf)
                            if (n <= 0) break
                            // If the coroutine is cancelled, the loop stops between chunks, and
                            // the bytes already written stay in the part-file for a later resume.
                            ensureActive()
                            it.write(buf, 0, n)
                            bytes += n
                            _state.value = DownloadState.Downloading(bytes, total)
                        }
                    }
                }
            }

            // A size of 0 means unknown, so this check is skipped and only the hash guards the
            // file.
            if (target.size > 0 && part.length() != target.size) {
                error("size mismatch: ${part.length()} != ${target.size}")
            }
            _state.value = DownloadState.Verifying(target.sha256)
            // A part-file that fails the hash is deleted, so the next attempt downloads from byte
            // zero instead of resuming corrupt data.
            if (sha256Of(part) != target.sha256) { part.delete(); error("checksum mismatch") }

            // The old final file is removed first, because File.renameTo can fail when the
            // destination already exists.
            if (finalFile.exists()) finalFile.delete()
            if (!part.renameTo(finalFile)) error("cannot finalize file")
            DownloadState.Ready(finalFile)
        }.getOrElse { e ->
            if (e is CancellationException) throw e
            DownloadState.Failed(friendly(e))
        }.also { _state.value = it }
    }

    /**
     * Only the published state changes; any downloaded or partial files stay on disk.
     */
    fun reset() { _state.value = DownloadState.Idle }

    /** Deletes downloaded APKs, ignoring failures, and resets [state]. */
    fun clearDownloaded() {
        // This also deletes part-files, so a later download starts fresh; listFiles returns null
        // if the directory cannot be listed.
        runCatching { apkDir.listFiles()?.forEach { it.delete() } }
        _state.value = DownloadState.Idle
    }

    // --- internals -----------------------------------------------------------

    private fun sha256Of(file: File): String {
        val md = MessageDigest.getInstance("SHA-256")
        FileInputStream(file).use { input ->
            val buf = ByteArray(64 * 1024)
            while (true) { val n = input.read(buf); if (n <= 0) break; md.update(buf, 0, n) }
        }
        // Each digest byte becomes two lowercase hex digits, which gives a 64-character string for
        // SHA-256.
        return md.digest().joinToString("") { "%02x".format(it) }
    }

    /**
     * The first two cases match substrings of the error messages raised in download; other
     * messages, such as "HTTP 404", are passed through unchanged.
     */
    private fun friendly(e: Throwable): String = when {
        e.message?.contains("checksum") == true -> "The download did not match the expected checksum. Please try again."
        e.message?.contains("size mismatch") == true -> "The download was incomplete. Please try again."
        e is UnknownHostException -> "No network connection."
        e is SocketTimeoutException -> "The connection timed out. Please try again."
        else -> e.message ?: "Download failed."
    }
}

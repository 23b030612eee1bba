/*
 * The latest app release the server offers: version code and name, APK size in bytes, its
 * SHA-256 hex, download URL, release notes and whether the update is forced.
 */
package com.obroto.app.data.remote.dto

import com.google.gson.annotations.SerializedName

data class AppVersionDto(
    @SerializedName("version_code") val versionCode: Int = 0,
    @SerializedName("version_name") val versionName: String = "",
    val size: Long = 0,
    val sha256: String = "",
    val url: String = "",
    val notes: String = "",
    val force: Boolean = false,
)

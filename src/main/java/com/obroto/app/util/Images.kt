/*
 * Turns the image paths the API returns into URLs that Coil can load. Absolute URLs pass through;
 * relative paths are resolved against the API base URL.
 */
package com.obroto.app.util

import com.obroto.app.data.remote.ApiClient

object Images {
    /** Thumbnail in lists and rows. */
    fun list(path: String): String = resolve(path)

    /** Full-size image on the product page. */
    fun detail(path: String): String = resolve(path)

    private fun resolve(path: String): String = when {
        path.isBlank() -> ""
        path.startsWith("http://") || path.startsWith("https://") -> path
        else -> ApiClient.baseUrl + path.trimStart('/')
    }
}

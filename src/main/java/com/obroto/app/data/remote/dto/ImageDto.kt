/*
 * Holds one image's path, alt text and sort position, read from sort_order.
 */
package com.obroto.app.data.remote.dto

import com.google.gson.annotations.SerializedName

data class ImageDto(
    val path: String = "",
    val alt: String = "",
    @SerializedName("sort_order") val sortOrder: Int = 0,
)

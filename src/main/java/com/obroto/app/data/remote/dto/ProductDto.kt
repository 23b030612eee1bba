/*
 * Holds one product record as Gson reads it from JSON, with snake_case keys mapped to camelCase
 * properties through SerializedName and images nested as a list of ImageDto.
 */
package com.obroto.app.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor that Gson can
 * use, and keys absent from the JSON keep these defaults; a missing in_stock leaves inStock true.
 */
data class ProductDto(val id: Int = 0,
    val sku: String = "",
    val slug: String = "",
    val name: String = "",
    val subtitle: String = "",
    val description: String = "",
    @SerializedName("description_text") val descriptionText: String = "",
    @SerializedName("category_id") val categoryId: Int = 0,
    @SerializedName("category_slug") val categorySlug: String = "",
    @SerializedName("category_name") val categoryName: String = "",
    @SerializedName("price_cents") val priceCents: Int = 0,
    @SerializedName("compare_at_cents") val compareAtCents: Int = 0,
    val stock: Int = 0,
    val featured: Boolean = false,
    val material: String = "",
    val style: String = "",
    val color: String = "",
    val pieces: Int = 0,
    val dimensions: String = "",
    @SerializedName("weight_g") val weightG: Int = 0,
    val care: String = "",
    val origin: String = "",
    val tags: String = "",
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("view_count") val viewCount: Int = 0,
    @SerializedName("in_stock") val inStock: Boolean = true,
    val images: List<ImageDto> = emptyList(),
    val image: String = "")

/*
 * Product category record; SerializedName maps the snake_case JSON keys sort_order and
 * product_count onto camelCase fields.
 */
package com.obroto.app.data.remote.dto

import com.google.gson.annotations.SerializedName

data class CategoryDto(
    val id: Int = 0,
    val slug: String = "",
    val name: String = "",
    val description: String = "",
    val image: String = "",
    @SerializedName("sort_order") val sortOrder: Int = 0,
    @SerializedName("product_count") val productCount: Int = 0,
)

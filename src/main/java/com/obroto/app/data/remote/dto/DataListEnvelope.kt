package com.obroto.app.data.remote.dto

import com.google.gson.annotations.SerializedName

/** Paginated list `{ data, total, page, per_page }`. */
data class DataListEnvelope<T>(
    val data: List<T> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    @SerializedName("per_page") val perPage: Int = 24,
)

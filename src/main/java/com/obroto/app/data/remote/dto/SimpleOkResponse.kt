/*
 * Carries a success flag, a status string and an optional error message.
 */
package com.obroto.app.data.remote.dto

data class SimpleOkResponse(
    val ok: Boolean = false,
    val status: String = "",
    val error: String? = null,
)

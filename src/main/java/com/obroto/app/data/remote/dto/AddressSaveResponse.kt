/*
 * Reply to an address create or update: a success flag and the saved address's id.
 */
package com.obroto.app.data.remote.dto

data class AddressSaveResponse(
    val ok: Boolean = false,
    val id: Long = 0,
)

/*
 * Contact form payload; only the subject may be left out, defaulting to empty.
 */
package com.obroto.app.data.remote.dto

data class ContactRequest(
    val name: String,
    val email: String,
    val subject: String = "",
    val message: String,
)

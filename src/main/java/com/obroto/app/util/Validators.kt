/*
 * Form checks shared by the account, address, checkout and order lookup forms. Each returns a
 * message to show, or null when the value passes.
 */
package com.obroto.app.util

object Validators {
    private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
    private val ORDER_NO = Regex("^[A-Za-z0-9-]{4,32}$")

    fun required(value: String, label: String): String? =
        if (value.isBlank()) "$label is required" else null

    fun email(value: String): String? = when {
        value.isBlank() -> "Email is required"
        !EMAIL.matches(value.trim()) -> "Enter a valid email address"
        else -> null
    }

    fun password(value: String): String? = when {
        value.isEmpty() -> "Password is required"
        value.length < 8 -> "Password must be at least 8 characters"
        else -> null
    }

    fun orderNo(value: String): String? = when {
        value.isBlank() -> "Enter your order number"
        !ORDER_NO.matches(value.trim()) -> "That doesn't look like an order number"
        else -> null
    }
}

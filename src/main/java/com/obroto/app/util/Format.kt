/*
 * Formats integer cents as a dollar amount and server timestamps as a short calendar date.
 */
package com.obroto.app.util

import java.text.NumberFormat
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Currency
import java.util.Locale

/** 1999 cents gives "$19.99"; negative amounts keep their sign. */
fun formatMoney(cents: Int): String =
    NumberFormat.getCurrencyInstance(Locale.US).apply { currency = Currency.getInstance("USD") }
        .format(cents / 100.0)

/**
 * Accepts ISO timestamps with or without an offset ("2026-03-01T10:00:00Z"), the SQL form
 * "2026-03-01 10:00:00" and a plain date, and gives "Mar 1, 2026". Blank gives ""; any other text
 * is shown as it came.
 */
fun formatDate(value: String?): String {
    val s = value?.trim().orEmpty()
    if (s.isEmpty()) return ""
    val date = runCatching { OffsetDateTime.parse(s).toLocalDate() }
        .recoverCatching { LocalDateTime.parse(s.replace(' ', 'T')).toLocalDate() }
        .recoverCatching { LocalDate.parse(s.take(10)) }
        .getOrNull() ?: return s
    return date.format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US))
}

@file:JvmName("CatalogViewModelKt")

package com.obroto.app.ui.screen.catalog

/** Sort choices exposed to the user, paired with the backend token. */
val catalogSortOptions: List<Pair<String, String>> = listOf(
    "" to "Featured",
    "price_asc" to "Price: low to high",
    "price_desc" to "Price: high to low",
    "newest" to "Newest",
    "popular" to "Most viewed",
)

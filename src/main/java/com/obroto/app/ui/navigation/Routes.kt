/*
 * Defines navigation route patterns and builds concrete routes by URL-encoding each argument into
 * the position of the matching pattern's placeholder.
 */
package com.obroto.app.ui.navigation

import android.net.Uri

/** Navigation route patterns and builders for parameterised routes. */
object Routes {
    const val Home = "home"
    const val Account = "account"
    const val Cart = "cart"
    const val CatalogPattern = "catalog?category={category}&q={query}&title={title}"

    const val ProductPattern = "product/{slug}"
    const val Checkout = "checkout"
    const val Addresses = "addresses"
    const val Settings = "settings"
    const val OrderPattern = "order/{orderNo}"
    const val OrderLookup = "order-lookup"

    /** Null arguments are encoded as empty query values. */
    fun catalog(category: String? = null, query: String? = null, title: String? = null): String {
        // Uri.encode escapes characters such as & and = so that one value cannot split the query;
        // for example, "a&b" stays a single category.
        fun enc(s: String?) = Uri.encode(s.orEmpty())
        return "catalog?category=${enc(category)}&q=${enc(query)}&title=${enc(title)}"
    }

    /**
     * The path segment must match the {slug} position in ProductPattern.
     */
    fun product(slug: String) = "product/${Uri.encode(slug)}"
    fun order(orderNo: String) = "order/${Uri.encode(orderNo)}"
}

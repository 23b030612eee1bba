/*
 * Pairs an integer item id with an integer quantity, both required.
 */
package com.obroto.app.data.remote.dto

data class QuoteItemRequest(val id: Int, val qty: Int)

/*
 * Address list response: data holds the account's addresses, defaulting to empty when absent.
 */
package com.obroto.app.data.remote.dto

data class AddressListResponse(
    val data: List<AddressDto> = emptyList(),
)

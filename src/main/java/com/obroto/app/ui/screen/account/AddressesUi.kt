/*
 * Address-book state: the saved list, the open add/edit form (null when closed) with its field
 * errors, the address waiting for delete confirmation and a one-shot message.
 */
package com.obroto.app.ui.screen.account

import com.obroto.app.data.remote.dto.AddressDto

data class AddressesUi(
    val addresses: List<AddressDto> = emptyList(),
    val loading: Boolean = false,
    val error: String? = null,
    val form: AddressForm? = null,
    val fieldErrors: Map<String, String> = emptyMap(),
    val formError: String? = null,
    val saving: Boolean = false,
    val deleteTarget: AddressDto? = null,
    val message: String? = null,
)

/** The add/edit form; a null id is a new address. */
data class AddressForm(
    val id: Long? = null,
    val label: String = "",
    val name: String = "",
    val phone: String = "",
    val address1: String = "",
    val address2: String = "",
    val city: String = "",
    val state: String = "",
    val postcode: String = "",
    val country: String = "",
    val isDefault: Boolean = false,
) {
    companion object {
        fun from(a: AddressDto) = AddressForm(
            a.id, a.label, a.name, a.phone, a.address1, a.address2, a.city, a.state, a.postcode, a.country, a.isDefault,
        )
    }
}

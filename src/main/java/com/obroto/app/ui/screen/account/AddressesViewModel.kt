/*
 * Holds the address-book screen's state as one AddressesUi value in a StateFlow and changes it
 * only through copy updates. The list loads on construction and again after each successful save.
 * A non-null form means the add/edit form is open; save checks required fields locally before
 * calling the repository. Deleting takes two steps, requestDelete then confirmDelete, and results
 * reach the user through the message field.
 */
package com.obroto.app.ui.screen.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.obroto.app.data.remote.ApiResult
import com.obroto.app.data.remote.dto.AddressDto
import com.obroto.app.data.remote.dto.AddressRequest
import com.obroto.app.data.repository.AccountRepository
import com.obroto.app.util.Validators

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Address book: list, add/edit form, delete confirmation. */
class AddressesViewModel(private val account: AccountRepository) : ViewModel() {

    private val _state = MutableStateFlow(AddressesUi())
    val state: StateFlow<AddressesUi> = _state.asStateFlow()

    init {
        // Starts loading the list as soon as the view model is created.
        load()
    }

    fun load() {
        viewModelScope.launch {
            _state.update { it.copy(loading = true, error = null) }
            when (val result = account.addresses()) {
                is ApiResult.Ok -> _state.update { it.copy(addresses = result.value, loading = false) }
                is ApiResult.Err -> _state.update { it.copy(loading = false, error = result.message) }
            }
        }
    }

    /** Start the add form (blank). */
    fun startAdd() =
        _state.update { it.copy(form = AddressForm(), fieldErrors = emptyMap(), formError = null) }

    /** Start the edit form pre-filled from an existing address. */
    fun startEdit(address: AddressDto) =
        _state.update { it.copy(form = AddressForm.from(address), fieldErrors = emptyMap(), formError = null) }

    fun updateForm(transform: (AddressForm) -> AddressForm) {
        // Edits are ignored while no form is open, so a late callback cannot reopen a closed form.
        val form = _state.value.form ?: return
        _state.update { it.copy(form = transform(form), formError = null) }
    }

    fun cancelForm() =
        _state.update { it.copy(form = null, fieldErrors = emptyMap(), formError = null) }

    fun save() {
        val form = _state.value.form ?: return
        // Keeps a second save from starting while one is still in flight.
        if (_state.value.saving) return

        // Keys are the form field names; an entry is added only for a field where
        // Validators.required returned a message.
        val errors = buildMap {
            Validators.required(form.name, "Recipient name")?.let { put("name", it) }
            Validators.required(form.address1, "Address")?.let { put("address1", it) }
            Validators.required(form.city, "City")?.let { put("city", it) }
            Validators.required(form.country, "Country")?.let { put("country", it) }
        }
        if (errors.isNotEmpty()) {
            // Returns before saving is set and before any network call, so the form stays open
            // showing these errors.
            _state.update { it.copy(fieldErrors = errors) }
            return
        }

        // Sets saving before launching so that a repeated tap stops at the guard above.
        _state.update { it.copy(saving = true, fieldErrors = emptyMap(), formError = null) }
        viewModelScope.launch {
            // Built from the form read before launch, so edits made while the request runs are not
            // sent.
            val request = AddressRequest(
                label = form.label.trim(),
                name = form.name.trim(),
                phone = form.phone.trim(),
                address1 = form.address1.trim(),
                address2 = form.address2.trim(),
                city = form.city.trim(),
                state = form.state.trim(),
                postcode = form.postcode.trim(),
                country = form.country.trim(),
                isDefault = form.isDefault,
            )
            when (val result = account.saveAddress(form.id, request)) {
                is ApiResult.Ok -> {
                    _state.update { it.copy(form = null, saving = false, message = "Address saved") }
                    load() // refresh the list after a mutation
                }
                is ApiResult.Err -> _state.update { it.copy(saving = false, formError = result.message) }
            }
        }
    }

    /** Ask for confirmation before deleting an address. */
    fun requestDelete(address: AddressDto) = _state.update { it.copy(deleteTarget = address) }

    fun dismissDelete() = _state.update { it.copy(deleteTarget = null) }

    fun confirmDelete() {
        val target = _state.value.deleteTarget ?: return
        viewModelScope.launch {
            // Clears the target before the request so the dialog closes at once; a failure is
            // reported only through message.
            _state.update { it.copy(deleteTarget = null) }
            when (val result = account.deleteAddress(target.id)) {
                is ApiResult.Ok -> _state.update {
                    // Updates the list locally instead of reloading, e.g. ids 1, 2, 3 with target
                    // 2 become 1, 3.
                    it.copy(
                        addresses = it.addresses.filterNot { a -> a.id == target.id },
                        message = "Address deleted",
                    )
                }
                is ApiResult.Err -> _state.update { it.copy(message = result.message) }
            }
        }
    }

    /**
     * Clears the one-shot message so it is shown only once.
     */
    fun consumeMessage() = _state.update { it.copy(message = null) }
}

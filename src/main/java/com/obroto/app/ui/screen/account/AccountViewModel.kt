/*
 * Drives an account screen with a sign-in or registration form, a profile and an order list,
 * exposing one AccountUi snapshot through state. Two collectors started in init copy the
 * repository's token and user flows into that snapshot, and each non-blank token also starts an
 * order load and a profile refresh. Form edits write fields directly. submit validates the form,
 * then calls login or register in a coroutine and maps the ApiResult to message or error.
 */
package com.obroto.app.ui.screen.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obroto.app.data.remote.ApiResult
import com.obroto.app.data.repository.AccountRepository
import com.obroto.app.util.Validators
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AccountViewModel(private val account: AccountRepository) : ViewModel() {

    private val _state = MutableStateFlow(AccountUi())
    val state: StateFlow<AccountUi> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            // A non-blank token means there is a signed-in session.
            account.token.collect { t ->
                _state.update { it.copy(signedIn = !t.isNullOrBlank()) }
                // Runs on every non-blank emission, so each new token reloads orders and profile.
                // The update above has already set signedIn, which the guard in loadOrders needs.
                if (!t.isNullOrBlank()) {
                    loadOrders()
                    refreshProfile()
                }
            }
        }
        viewModelScope.launch {
            account.user.collect { u -> _state.update { it.copy(user = u) } }
        }
    }

    private fun refreshProfile() {
        viewModelScope.launch { account.refreshMe() }
    }

    fun switchMode(mode: AuthMode) {
        // Errors from the other mode are dropped so they don't show on the new form.
        _state.update { it.copy(mode = mode, fieldErrors = emptyMap(), error = null) }
    }

    /**
     * Server error clears on edit, but fieldErrors stay until the next submit.
     */
    fun onEmailChange(value: String) = _state.update { it.copy(email = value, error = null) }
    fun onPasswordChange(value: String) = _state.update { it.copy(password = value, error = null) }
    fun onNameChange(value: String) = _state.update { it.copy(name = value) }
    fun onPhoneChange(value: String) = _state.update { it.copy(phone = value) }

    fun submit() {
        // The snapshot s serves the whole request, so edits made during the call don't change what
        // is sent or which success message is picked.
        val s = _state.value
        if (s.submitting) return
        // Field validation errors, keyed by field name.
        val errors = buildMap {
            Validators.email(s.email)?.let { put("email", it) }
            Validators.password(s.password)?.let { put("password", it) }
            // Phone is never validated, and name is checked only when registering.
            if (s.mode == AuthMode.Register) {
                Validators.required(s.name, "Name")?.let { put("name", it) }
            }
        }
        // Example: a bad email in Login mode gives one "email" entry, and no request is sent.
        if (errors.isNotEmpty()) {
            _state.update { it.copy(fieldErrors = errors) }
            return
        }
        // submitting is set before launch, so a second tap stops at the guard in submit.
        _state.update { it.copy(fieldErrors = emptyMap(), submitting = true, error = null) }
        viewModelScope.launch {
            val result = if (s.mode == AuthMode.Login) {
                account.login(s.email, s.password)
            } else {
                account.register(s.email, s.password, s.name, s.phone)
            }
            when (result) {
                is ApiResult.Ok -> _state.update {
                    it.copy(
                        submitting = false,
                        password = "",
                        message = if (s.mode == AuthMode.Login) "Signed in" else "Welcome to ExampleShop",
                    )
                }
                is ApiResult.Err -> _state.update { it.copy(submitting = false, error = result.message) }
            }
        }
    }

    fun loadOrders() {
        // Does nothing while signed out. loadingOrders is set inside the coroutine.
        if (!_state.value.signedIn) return
        viewModelScope.launch {
            _state.update { it.copy(loadingOrders = true, ordersError = null) }
            when (val r = account.orders()) {
                is ApiResult.Ok -> _state.update { it.copy(loadingOrders = false, orders = r.value) }
                is ApiResult.Err -> _state.update { it.copy(loadingOrders = false, ordersError = r.message) }
            }
        }
    }

    fun logout() {
        // Local state is reset at once and does not wait for the token collector.
        account.logout()
        _state.update { it.copy(signedIn = false, user = null, orders = emptyList(), password = "", message = "Signed out") }
    }

    /**
     * Setting message to null stops the same message from being shown again.
     */
    fun consumeMessage() = _state.update { it.copy(message = null) }
}

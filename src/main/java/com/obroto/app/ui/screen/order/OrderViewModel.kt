/*
 * All screen state lives in one MutableStateFlow that each method rewrites through update and
 * copy, while the UI reads only the read-only state. Both retry and lookup go through load, which
 * runs the repository call in viewModelScope. A validation message stays in state until
 * consumeMessage clears it.
 */
package com.obroto.app.ui.screen.order

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.obroto.app.data.remote.ApiResult
import com.obroto.app.data.repository.OrderRepository
import com.obroto.app.util.Validators

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * View-model for the order-status screen. Loads a public order by its number
 * and exposes loading, error and offline state, plus a lookup field whose
 * input is validated before a new order is fetched.
 */
class OrderViewModel(
    private val orders: OrderRepository,
    initialOrderNo: String?
) : ViewModel() {

    /**
     * Loading starts true when a number is passed in, so the first emission already shows progress
     * before init's coroutine runs.
     */
    private val _state = MutableStateFlow(
        OrderUi(orderNo = initialOrderNo.orEmpty(), loading = !initialOrderNo.isNullOrBlank())
    )
    val state: StateFlow<OrderUi> = _state.asStateFlow()

    /**
     * The running load; a new load cancels it, so an earlier order never lands under a newer
     * number.
     */
    private var loadJob: Job? = null

    init {
        if (!initialOrderNo.isNullOrBlank()) load(initialOrderNo)
    }

    fun load(orderNo: String) {
        if (orderNo.isBlank()) return
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Clearing the old order and error first means a failed reload never shows stale data
            // beside the new error.
            _state.update { it.copy(orderNo = orderNo, loading = true, error = null, offline = false, order = null) }
            when (val res = orders.byNumber(orderNo)) {
                is ApiResult.Ok -> _state.update { it.copy(loading = false, order = res.value) }
                is ApiResult.Err -> _state.update {
                    it.copy(loading = false, error = res.message, offline = res.offline)
                }
            }
        }
    }

    /**
     * Reuses the last number given to load; if that is blank, load returns without changing state.
     */
    fun retry() = load(_state.value.orderNo)

    fun onLookupInputChange(value: String) {
        _state.update { it.copy(lookupInput = value) }
    }

    fun lookup() {
        val no = _state.value.lookupInput.trim()
        // A non-null result is shown as the message and no request is made.
        val invalid = Validators.orderNo(no)
        if (invalid != null) {
            _state.update { it.copy(message = invalid) }
            return
        }
        load(no)
    }

    fun consumeMessage() {
        _state.update { it.copy(message = null) }
    }
}

/*
 * Callback object that forwards each text change in the lookup input to the view model's
 * onLookupInputChange.
 */
package com.obroto.app.ui.screen.order

private class OrderLookupInputChange(
    private val viewModel: OrderViewModel,
) : (String) -> Unit {
    override fun invoke(input: String) {
        viewModel.onLookupInputChange(input)
    }
}

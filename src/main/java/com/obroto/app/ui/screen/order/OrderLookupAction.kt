/*
 * Callback object that starts an order lookup by calling the view model's lookup with no
 * arguments.
 */
package com.obroto.app.ui.screen.order

private class OrderLookupAction(
    private val viewModel: OrderViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.lookup()
    }
}

/*
 * Renders the order-number entry area as one lazy-list item: a hint, a single-line text field and
 * a full-width lookup button. Each keystroke goes to model.onLookupInputChange, and the field
 * shows uiState.value.lookupInput, so the text on screen comes from the view model's state. Both
 * the button and the keyboard's Search action call model.lookup.
 */
package com.obroto.app.ui.screen.order

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/** Input row + Look up button; the button is enabled only for non-blank input while not loading. */
@Composable
internal fun LazyItemScope.LookupInputItem(
    model: OrderViewModel,
    uiState: State<OrderUi>,
) {
    Column(
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            "Enter your order number, for example KW-2026-0001, to see its status.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(12.dp))
        // The input is read once here, so the field's value and the button's enabled check use the
        // same snapshot of the state.
        val input = uiState.value.lookupInput
        // The Search action calls model.lookup directly, without the blank-input and loading
        // checks that gate the button.
        OutlinedTextField(
            value = input,
            onValueChange = model::onLookupInputChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Order number") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Search,
            ),
            keyboardActions = KeyboardActions(onSearch = { model.lookup() }),
        )
        Spacer(Modifier.height(10.dp))
        // For example, "   " leaves the button disabled because it is blank, while "KW-1" enables
        // it unless loading is true.
        Button(
            onClick = model::lookup,
            modifier = Modifier.fillMaxWidth().height(48.dp),
            enabled = input.isNotBlank() && !uiState.value.loading,
        ) { LookupButtonLabel(uiState).Content(this) }
    }
}

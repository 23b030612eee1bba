/*
 * Checkout screen: contact fields, the shipping form, the server-priced order summary and the
 * place-order button. Everything shown comes from CheckoutViewModel's state; once an order is
 * placed its number is handed to onPlaced, which opens that order. FormField is the labelled text
 * field the checkout and address forms share.
 */
package com.obroto.app.ui.screen.checkout

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obroto.app.ui.component.OrderTotals
import com.obroto.app.ui.component.ScreenHeader
import com.obroto.app.ui.component.TotalRow
import com.obroto.app.util.formatMoney

@Composable
fun CheckoutScreen(innerPadding: PaddingValues, viewModel: CheckoutViewModel, onBack: () -> Unit, onPlaced: (String) -> Unit) {
    val state = viewModel.state.collectAsStateWithLifecycle()
    val s by state
    // Fires once per placed order number.
    LaunchedEffect(s.placedOrderNo) { s.placedOrderNo?.let(onPlaced) }
    LazyColumn(Modifier.fillMaxSize().padding(innerPadding), contentPadding = PaddingValues(bottom = 32.dp)) {
        item { ScreenHeader("Checkout", onBack = onBack) }
        item {
            FormField(
                s.form.email, { v -> viewModel.updateForm { it.copy(email = v) } }, "Email",
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
                error = s.errors["email"], keyboardType = KeyboardType.Email,
            )
            FormField(
                s.form.phone, { v -> viewModel.updateForm { it.copy(phone = v) } }, "Phone (optional)",
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
                keyboardType = KeyboardType.Phone,
            )
        }
        item { with(ShippingFormContent(s.form, viewModel, state)) { invoke() } }
        item { Text("Order summary", Modifier.padding(horizontal = 20.dp, vertical = 8.dp), style = MaterialTheme.typography.titleMedium) }
        val quote = s.quoteUi.quote
        if (quote != null) {
            items(quote.items) { line -> TotalRow("${line.qty} × ${line.name}", formatMoney(line.totalCents), Modifier.padding(horizontal = 20.dp)) }
            item { OrderTotals(quote, Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) }
        }
        item {
            when {
                s.quoteUi.error != null -> TextButton(onClick = viewModel::retryQuote, modifier = Modifier.padding(horizontal = 12.dp)) { Text("Retry price check") }
                s.quoteUi.loading -> Text("Recalculating…", Modifier.padding(horizontal = 20.dp), style = MaterialTheme.typography.labelSmall)
            }
            s.error?.let { Text(it, Modifier.padding(horizontal = 20.dp, vertical = 4.dp), color = MaterialTheme.colorScheme.error) }
            Spacer(Modifier.height(8.dp))
            Button(
                onClick = viewModel::submit,
                enabled = !s.submitting,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).height(52.dp),
            ) {
                if (s.submitting) CircularProgressIndicator(Modifier.padding(end = 8.dp), strokeWidth = 2.dp)
                Text("Place order")
            }
        }
    }
}

/** Outlined text field with a label and, when [error] is set, the error shown under it. */
@Composable
fun FormField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier.fillMaxWidth(),
    error: String? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    singleLine: Boolean = true,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = { Text(label) },
        isError = error != null,
        supportingText = error?.let { { Text(it) } },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        visualTransformation = if (keyboardType == KeyboardType.Password) PasswordVisualTransformation() else VisualTransformation.None,
        singleLine = singleLine,
    )
}

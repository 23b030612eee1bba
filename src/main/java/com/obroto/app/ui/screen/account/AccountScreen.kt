/*
 * Account screen: signed out, a sign-in or registration form (per AuthMode); signed in, the
 * profile, links to addresses, order tracking and settings, sign out and the account's orders.
 * Everything shown comes from AccountViewModel's state.
 */
package com.obroto.app.ui.screen.account

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obroto.app.data.remote.dto.AccountOrderDto
import com.obroto.app.ui.LocalSnackbar
import com.obroto.app.ui.component.ErrorState
import com.obroto.app.ui.component.LoadingState
import com.obroto.app.ui.component.ScreenHeader
import com.obroto.app.ui.component.SectionTitle
import com.obroto.app.ui.component.StatusChip
import com.obroto.app.ui.screen.checkout.FormField
import com.obroto.app.util.formatDate
import com.obroto.app.util.formatMoney

@Composable
fun AccountScreen(
    innerPadding: PaddingValues,
    vm: AccountViewModel,
    onAddresses: () -> Unit,
    onSettings: () -> Unit,
    onOrderLookup: () -> Unit,
    onOrder: (String) -> Unit,
) {
    // The lifecycle-aware collection stops reading state while the screen is below the started
    // state.
    val s by vm.state.collectAsStateWithLifecycle()
    val snackbar = LocalSnackbar.current
    // Keyed on the message, so each new message is posted once; consumeMessage then clears it, so
    // going back to the screen or recomposing does not show it again.
    LaunchedEffect(s.message) { s.message?.let { snackbar(it); vm.consumeMessage() } }
    // The bottom content padding keeps the last order card clear of the screen edge.
    LazyColumn(Modifier.fillMaxSize().padding(innerPadding), contentPadding = PaddingValues(bottom = 28.dp)) {
        item {
            ScreenHeader("Account") {
                IconButton(onClick = onSettings) { Icon(Icons.Filled.Settings, contentDescription = "Settings") }
            }
        }
        // signedIn adds its own items straight into this LazyColumn, so orders scroll as list
        // rows, while the sign-in form is a single item.
        if (s.signedIn) signedIn(s, vm, onAddresses, onOrderLookup, onOrder) else item { AuthForm(s, vm, onOrderLookup) }
    }
}

/**
 * Builds the signed-in part of the list: a profile block, the orders heading, then one of four
 * order states.
 */
private fun LazyListScope.signedIn(
    s: AccountUi,
    vm: AccountViewModel,
    onAddresses: () -> Unit,
    onOrderLookup: () -> Unit,
    onOrder: (String) -> Unit,
) {
    item {
        Column(Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) {
            // A null user or a blank name both show "Signed in" instead of an empty line.
            Text(s.user?.name.orEmpty().ifBlank { "Signed in" }, style = MaterialTheme.typography.titleMedium)
            // The email line is left out when no user object is loaded.
            s.user?.let { Text(it.email, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            Spacer(Modifier.height(12.dp))
            Row {
                OutlinedButton(onClick = onAddresses) { Text("Addresses") }
                Spacer(Modifier.width(8.dp))
                OutlinedButton(onClick = onOrderLookup) { Text("Track an order") }
            }
            TextButton(onClick = vm::logout) { Text("Sign out") }
        }
    }
    // Refresh calls loadOrders again; the same call backs the retry button below.
    item { SectionTitle("Your orders", "Refresh", vm::loadOrders) }
    val orders = s.orders
    // The order of cases matters: the spinner shows only while loading with nothing to show, so a
    // refresh keeps the current list visible, but an error wins over existing orders and replaces
    // them.
    when {
        s.loadingOrders && orders.isEmpty() -> item { LoadingState("Loading orders…") }
        s.ordersError != null -> item { ErrorState(message = s.ordersError, onRetry = vm::loadOrders, title = "We couldn't load your orders") }
        orders.isEmpty() -> item { Text("No orders yet.", Modifier.padding(horizontal = 20.dp), color = MaterialTheme.colorScheme.onSurfaceVariant) }
        else -> items(
            count = orders.size,
            contentType = AccountOrderIndexContentType({ "order" }, orders),
            itemContent = AccountOrderItemContent(orders) { onOrder(it.orderNo) },
        )
    }
}

/**
 * One form serves both modes; register mode only adds the name and phone fields and changes the
 * wording.
 */
@Composable
private fun AuthForm(s: AccountUi, vm: AccountViewModel, onOrderLookup: () -> Unit) {
    val register = s.mode == AuthMode.Register
    Column(Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) {
        Text(if (register) "Create your account" else "Sign in", style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(8.dp))
        // Field errors are looked up by the keys "email", "password" and "name"; the phone field
        // never shows one.
        FormField(s.email, vm::onEmailChange, "Email", error = s.fieldErrors["email"], keyboardType = KeyboardType.Email)
        FormField(s.password, vm::onPasswordChange, "Password", error = s.fieldErrors["password"], keyboardType = KeyboardType.Password)
        if (register) {
            FormField(s.name, vm::onNameChange, "Name", error = s.fieldErrors["name"])
            FormField(s.phone, vm::onPhoneChange, "Phone (optional)", keyboardType = KeyboardType.Phone)
        }
        // A general error from the view model shows under all the fields, apart from the per-field
        // errors.
        s.error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        Spacer(Modifier.height(8.dp))
        // The button is disabled while a submit is in flight, so repeated taps cannot send a
        // second request.
        Button(onClick = vm::submit, enabled = !s.submitting, modifier = Modifier.fillMaxWidth()) {
            Text(if (register) "Create account" else "Sign in")
        }
        // The mode switch goes through the view model so its state, not this composable, decides
        // which form is shown.
        TextButton(onClick = { vm.switchMode(if (register) AuthMode.Login else AuthMode.Register) }) {
            Text(if (register) "I already have an account" else "New here? Create an account")
        }
        // Order lookup stays reachable from the form, so tracking needs no account.
        TextButton(onClick = onOrderLookup) { Text("Track an order without an account") }
    }
}

/** One order of the account: number, status, date, item count and total. */
@Composable
fun AccountOrderCard(dto: AccountOrderDto, onClick: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 6.dp).clickable(onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        color = MaterialTheme.colorScheme.surface,
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(dto.orderNo, style = MaterialTheme.typography.titleSmall)
                // The plural follows the count: 1 gives "1 item", while 0 or 3 give "items".
                Text(
                    "${formatDate(dto.createdAt)} · ${dto.items} item${if (dto.items == 1) "" else "s"}",
                    style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // The tracking line shows only with a tracking number; trim drops the leading
                // space when the carrier is blank, so "" and "AB1" give "AB1".
                if (dto.trackingNo.isNotBlank()) Text("${dto.carrier} ${dto.trackingNo}".trim(), style = MaterialTheme.typography.labelSmall)
            }
            Column(horizontalAlignment = Alignment.End) {
                // A blank status is shown as "pending", which StatusChip colours with the
                // secondary palette.
                StatusChip(dto.status.ifBlank { "pending" })
                Text(formatMoney(dto.totalCents), style = MaterialTheme.typography.titleSmall)
            }
        }
    }
}

/*
 * Address book: the saved addresses with an add action, the add/edit form in a dialog and a
 * confirmation before deleting. All state lives in AddressesViewModel.
 */
package com.obroto.app.ui.screen.account

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obroto.app.data.remote.dto.AddressDto
import com.obroto.app.ui.LocalSnackbar
import com.obroto.app.ui.component.EmptyState
import com.obroto.app.ui.component.ErrorState
import com.obroto.app.ui.component.LoadingState
import com.obroto.app.ui.component.ScreenHeader
import com.obroto.app.ui.component.StatusChip

@Composable
fun AddressesScreen(innerPadding: PaddingValues, vm: AddressesViewModel, onBack: () -> Unit) {
    // Collection pauses while the screen is below the started state.
    val s by vm.state.collectAsStateWithLifecycle()
    val snackbar = LocalSnackbar.current
    // Each message is shown once and then cleared with consumeMessage, so recomposition does not
    // repeat it.
    LaunchedEffect(s.message) { s.message?.let { snackbar(it); vm.consumeMessage() } }
    Column(Modifier.fillMaxSize().padding(innerPadding)) {
        ScreenHeader("Addresses", onBack = onBack) {
            // The add icon and the empty state's button both open a blank form through startAdd.
            IconButton(onClick = vm::startAdd) { Icon(Icons.Filled.Add, contentDescription = "Add address") }
        }
        when {
            // The spinner shows only while the list is still empty, so a reload keeps the saved
            // addresses on screen; an error, though, replaces the list.
            s.loading && s.addresses.isEmpty() -> LoadingState("Loading addresses…")
            s.error != null -> ErrorState(message = s.error ?: "", onRetry = vm::load)
            s.addresses.isEmpty() -> EmptyState("No saved addresses", "Save an address to fill in checkout faster.", "Add address", vm::startAdd)
            else -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp)) {
                val list = s.addresses
                // Rows are keyed by address id, so a row keeps its identity when addresses before
                // it are added or removed.
                items(count = list.size, key = { list[it].id }) { index -> with(AddressItemContent(list, vm)) { invoke(index) } }
            }
        }
    }
    // The form dialog is open exactly while the state holds a form, for adding and editing alike;
    // dismissing it outside the buttons also calls cancelForm.
    s.form?.let { form ->
        Dialog(onDismissRequest = vm::cancelForm) {
            Surface(shape = RoundedCornerShape(16.dp)) {
                // AddressFormDialogContent is built with the form state and callbacks and then
                // invoked at once with the trailing call.
                AddressFormDialogContent(form, s.fieldErrors, vm::updateForm, s.formError, vm::cancelForm, s.saving, vm::save)()
            }
        }
    }
    // The confirmation shows while an address is marked for deletion; dismissing and Cancel both
    // call dismissDelete, and only Delete calls confirmDelete.
    s.deleteTarget?.let { target ->
        AlertDialog(
            onDismissRequest = vm::dismissDelete,
            title = { Text("Delete address?") },
            text = { Text("${target.label.ifBlank { target.name }} will be removed from your address book.") },
            confirmButton = { TextButton(onClick = vm::confirmDelete) { Text("Delete") } },
            dismissButton = { TextButton(onClick = vm::dismissDelete) { Text("Cancel") } },
        )
    }
}

/** One saved address; tapping it opens the edit form. */
@Composable
fun AddressCard(dto: AddressDto, onSelect: () -> Unit, onRemove: () -> Unit) {
    // The whole card opens the edit form; the trailing delete icon has its own handler.
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).clickable(onClick = onSelect),
        shape = RoundedCornerShape(14.dp),
        color = MaterialTheme.colorScheme.surface,
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A blank label falls back to the recipient name; the default chip uses
                    // StatusChip, where "default" matches no status and so takes the secondary
                    // colours.
                    Text(dto.label.ifBlank { dto.name }, Modifier.padding(end = 8.dp), style = MaterialTheme.typography.titleSmall)
                    if (dto.isDefault) StatusChip("default")
                }
                Text(dto.name, style = MaterialTheme.typography.bodyMedium)
                // Blank parts are dropped before joining, so an empty address2 gives "12 Elm Rd,
                // Springfield" rather than a doubled comma.
                Text(
                    listOf(dto.address1, dto.address2, dto.city, dto.state, dto.postcode, dto.country).filter { it.isNotBlank() }.joinToString(", "),
                    style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // The phone line is left out when no phone was saved.
                if (dto.phone.isNotBlank()) Text(dto.phone, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // The content description names the address, so screen readers can tell the delete
            // buttons apart.
            IconButton(onClick = onRemove) { Icon(Icons.Filled.Delete, contentDescription = "Delete ${dto.label.ifBlank { dto.name }}") }
        }
    }
}

/*
 * Renders the add/edit address form from an immutable AddressForm snapshot plus the error map, the
 * form-level error and the saving flag, all passed in by the caller. The component keeps no state
 * of its own apart from the scroll position. Every edit goes out through onChange as an updater
 * function, so the caller owns the form and applies each change. Field errors are looked up in the
 * map by field-name keys. Cancel and Save call the caller's callbacks and are both disabled while
 * a save is running.
 */
package com.obroto.app.ui.screen.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.obroto.app.ui.screen.checkout.FormField

/**
 * Displays the content of the address form dialog.
 *
 * This is the actual form UI displayed in the dialog.
 * @param form The address form data.
 * @param errors Validation errors for each field.
 * @param onChange Callback to update the form when fields change.
 * @param formError Overall form error message if any.
 * @param onDismiss Callback when the dialog is dismissed.
 * @param saving Whether a save operation is in progress.
 * @param onSave Callback when the save button is pressed.
 */
class AddressFormDialogContent(
    private val form: AddressForm,
    private val errors: Map<String, String>,
    private val onChange: ((AddressForm) -> AddressForm) -> Unit,
    private val formError: String?,
    private val onDismiss: () -> Unit,
    private val saving: Boolean,
    private val onSave: () -> Unit
) {
    /**
     * Declared as an operator, so an instance is drawn by calling it directly, as in
     * AddressFormDialogContent(...)(). All shown values come from the constructor properties, so a
     * changed form needs a new instance to appear.
     */
    @Composable
    operator fun invoke() {
        // heightIn caps the column at 620dp, and verticalScroll lets taller content scroll inside
        // that cap instead of growing the dialog. The padding sits outside both, so it stays fixed
        // while the fields scroll.
        Column(
            modifier = Modifier
                .padding(18.dp)
                .heightIn(max = 620.dp)
                .verticalScroll(rememberScrollState())
        ) {
            // A null id marks an address that has not been saved yet. Any non-null id switches the
            // title to editing.
            Text(
                if (form.id == null) "Add address" else "Edit address",
                style = MaterialTheme.typography.titleLarge
            )
            Spacer(Modifier.height(10.dp))

            // Each field hands onChange a function rather than a finished form, so the caller
            // applies it to its own current copy. For example, typing "Home" sends { it.copy(label
            // = "Home") }, which changes only label and keeps every other field as the caller
            // holds it.
            FormField(
                label = "Label (e.g. Home)",
                value = form.label,
                error = errors["label"],
                onValueChange = { v -> onChange { it.copy(label = v) } }
            )

            FormField(
                label = "Recipient name",
                value = form.name,
                error = errors["name"],
                onValueChange = { v -> onChange { it.copy(name = v) } }
            )

            FormField(
                label = "Phone",
                value = form.phone,
                error = null,
                keyboardType = KeyboardType.Phone,
                onValueChange = { v -> onChange { it.copy(phone = v) } }
            )

            FormField(
                label = "Address",
                value = form.address1,
                error = errors["address1"],
                onValueChange = { v -> onChange { it.copy(address1 = v) } }
            )

            FormField(
                label = "Apartment, suite, etc.",
                value = form.address2,
                error = null,
                onValueChange = { v -> onChange { it.copy(address2 = v) } }
            )

            FormField(
                label = "City",
                value = form.city,
                error = errors["city"],
                onValueChange = { v -> onChange { it.copy(city = v) } }
            )

            FormField(
                label = "State / province",
                value = form.state,
                error = null,
                onValueChange = { v -> onChange { it.copy(state = v) } }
            )

            FormField(
                label = "Postcode",
                value = form.postcode,
                error = null,
                onValueChange = { v -> onChange { it.copy(postcode = v) } }
            )

            FormField(
                label = "Country",
                value = form.country,
                error = errors["country"],
                onValueChange = { v -> onChange { it.copy(country = v) } }
            )

            Row(
                modifier = Modifier.padding(vertical = 6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The switch edits isDefault through the same updater path as the text fields.
                Switch(
                    checked = form.isDefault,
                    onCheckedChange = { v -> onChange { it.copy(isDefault = v) } }
                )
                Spacer(Modifier.width(10.dp))
                Text(
                    "Use as my default address",
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            // The form-level message appears below the switch only when formError is non-null.
            // Otherwise nothing takes its place.
            if (formError != null) {
                Text(
                    formError,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            Spacer(Modifier.height(10.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // Both buttons are disabled while saving, so the dialog cannot be dismissed and
                // onSave cannot fire a second time until the caller clears saving.
                TextButton(onClick = onDismiss, enabled = !saving) { Text("Cancel") }
                Spacer(Modifier.width(8.dp))
                Button(onClick = onSave, enabled = !saving) {
                    // While saving, a small spinner is drawn before the label inside the disabled
                    // Save button. The label itself stays in place.
                    if (saving) {
                        CircularProgressIndicator(
                            modifier = Modifier
                                .padding(end = 8.dp),
                            strokeWidth = 2.dp
                        )
                    }
                    Text("Save")
                }
            }
        }
    }
}

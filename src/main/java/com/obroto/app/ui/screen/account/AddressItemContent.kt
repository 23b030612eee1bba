/*
 * Renders one address row by reading the entry at the given index and giving its card callbacks
 * that send selection and removal of that entry to the view model.
 */
package com.obroto.app.ui.screen.account

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.obroto.app.data.remote.dto.AddressDto

/** Item content for the addresses list: one [AddressCard] per entry. */
class AddressItemContent(
    private val items: List<AddressDto>,
    private val vm: AddressesViewModel
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val dto = items[index]
        // Keyed on vm and dto, so both lambdas are rebuilt when the row's entry changes and never
        // act on an earlier address.
        val onSelect = remember(vm, dto) { { vm.startEdit(dto) } }
        val onRemove = remember(vm, dto) { { vm.requestDelete(dto) } }
        AddressCard(
            dto = dto,
            onSelect = onSelect,
            onRemove = onRemove,
        )
    }
}

/*
 * Renders the lower part of the order detail list as one padded Column. Top to bottom, it shows a
 * divider, the order's totals from OrderTotalsBlock, a tinted note about exchanges, and a button
 * that calls onTrackAnother.
 */
package com.obroto.app.ui.screen.order

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obroto.app.data.remote.dto.PublicOrderDto

/** Totals breakdown, info note, and track-another action. */
class OrderDetailActionsItem(
    private val order: PublicOrderDto,
    private val onTrackAnother: () -> Unit,
) {
    @Composable
    fun Content(scope: LazyItemScope) {
        // The 20dp horizontal padding insets the divider, totals, note and button from the screen
        // edges, and the 8dp vertical padding spaces the whole block from its neighbours.
        Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) {
            HorizontalDivider()
            // Spacers set the gaps: 8dp below the divider, 14dp before the note and 8dp before the
            // button.
            Spacer(Modifier.height(8.dp))
            OrderTotalsBlock(order)

            Spacer(Modifier.height(14.dp))
            // The note spans the padded width, and its background is surfaceVariant at 60% alpha,
            // so the colour underneath shows through slightly.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f),
            ) {
                Text(
                    text = "Need an exchange? Reply to any message with your order number.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(12.dp),
                )
            }

            Spacer(Modifier.height(8.dp))
            // A click only invokes onTrackAnother, so any navigation or state reset is up to the
            // caller.
            TextButton(onClick = onTrackAnother) { Text("Track another order") }
        }
    }
}

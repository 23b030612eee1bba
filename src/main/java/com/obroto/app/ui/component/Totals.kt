/*
 * Renders a quote's price breakdown as a column of label/value rows. OrderTotals reads cent
 * amounts and flags from a QuoteDto, turns amounts into text with formatMoney, and passes each
 * pair to TotalRow, which only picks typography and colour. No figure is computed here, so the
 * shown rows need not add up to the total.
 */
package com.obroto.app.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obroto.app.data.remote.dto.QuoteDto
import com.obroto.app.util.formatMoney

/**
 * One row of the totals block. Emphasised rows use titleMedium with the high-contrast
 * onSurface colour (used for the Total row); un-emphasised rows use bodyMedium with
 * onSurfaceVariant. The value is right-aligned and, for accent rows, painted primary.
 */
@Composable
fun TotalRow(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    emphasized: Boolean = false,
    accent: Boolean = false,
) {
    Row(
        modifier = modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A weight of 1f gives the label all width the value leaves over, which pushes the value
        // to the right edge.
        Text(
            label,
            modifier = Modifier.weight(1f),
            style = if (emphasized) MaterialTheme.typography.titleMedium
                    else MaterialTheme.typography.bodyMedium,
            color = if (emphasized) MaterialTheme.colorScheme.onSurface
                    else MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            value,
            style = if (emphasized) MaterialTheme.typography.titleMedium
                    else MaterialTheme.typography.bodyMedium,
            color = when {
                // Accent is checked first, so a row that is both accent and emphasized paints its
                // value primary.
                accent -> MaterialTheme.colorScheme.primary
                emphasized -> MaterialTheme.colorScheme.onSurface
                else -> MaterialTheme.colorScheme.onSurface
            },
        )
    }
}

/**
 * Compact Subtotal / Discount / Shipping / Total block for a quote.
 */
@Composable
fun OrderTotals(quote: QuoteDto, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TotalRow("Subtotal", formatMoney(quote.subtotalCents))
        // Shown only for a strictly positive discount, so zero or negative hides the row. The
        // amount sits in the label with "Applied" as the value; a blank promoName gives "Promotion
        // (−" plus the formatted amount plus ")".
        if (quote.promoDiscountCents > 0) {
            TotalRow(
                quote.promoName.ifBlank { "Promotion" } +
                    " (−${formatMoney(quote.promoDiscountCents)})",
                "Applied",
                accent = true,
            )
        }
        if (quote.couponDiscountCents > 0) {
            // A blank coupon code falls back to "Coupon", giving the label "Discount Coupon"; here
            // the amount is the value.
            TotalRow(
                "Discount " + quote.couponCode.ifBlank { "Coupon" },
                "−${formatMoney(quote.couponDiscountCents)}",
                accent = true,
            )
        }
        // When freeShipping is set, shippingCents is ignored and the row reads Free in the accent
        // colour.
        TotalRow(
            label = "Shipping",
            value = if (quote.freeShipping) "Free" else formatMoney(quote.shippingCents),
            accent = quote.freeShipping,
        )
        HorizontalDivider(Modifier.padding(vertical = 8.dp))
        // The value comes straight from totalCents rather than from summing the rows above.
        TotalRow("Total", formatMoney(quote.totalCents), emphasized = true)
        Text(
            "Taxes and duties, if any, are calculated at checkout.",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

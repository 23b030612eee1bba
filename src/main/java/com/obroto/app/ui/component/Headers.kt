/*
 * Screen and section headings: ScreenHeader is the top row with an optional back arrow, a title
 * and trailing actions; SectionTitle heads a block with an optional text action; CartIconButton is
 * the cart icon with its count badge.
 */
package com.obroto.app.ui.component

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Only the title carries a weight, so it takes all the width left over by the optional back button
 * and the actions, and the actions end up against the right edge.
 */
@Composable
fun ScreenHeader(
    title: String,
    onBack: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The back arrow appears only when a handler is passed, so a root screen simply leaves
        // onBack null.
        if (onBack != null) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
        }
        // Without the arrow the title gets 12.dp of side padding so it does not sit at the screen
        // edge; with the arrow it gets 4.dp.
        Text(
            title,
            modifier = Modifier.weight(1f).padding(horizontal = if (onBack == null) 12.dp else 4.dp),
            style = MaterialTheme.typography.titleLarge,
        )
        // Actions run in the RowScope after the weighted title, so callers can place icon buttons
        // or use weight themselves.
        actions()
    }
}

/**
 * Used as a heading inside lists, with wider horizontal padding than ScreenHeader so it lines up
 * with the cards below it.
 */
@Composable
fun SectionTitle(title: String, actionLabel: String? = null, onAction: (() -> Unit)? = null) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
        // The text action needs both a label and a handler; passing only one of them shows no
        // button at all.
        if (actionLabel != null && onAction != null) {
            TextButton(onClick = onAction) { Text(actionLabel) }
        }
    }
}

/** The badge shows the count when above zero, capped at "99+". */
@Composable
fun CartIconButton(count: Int, onClick: () -> Unit) {
    // Clicking anywhere on the icon, badge included, calls onClick.
    IconButton(onClick = onClick) {
        // A zero or negative count renders no badge; 7 shows "7" and 150 shows "99+".
        BadgedBox(badge = {
            if (count > 0) Badge { Text(if (count > 99) "99+" else count.toString()) }
        }) {
            Icon(Icons.Filled.ShoppingCart, contentDescription = "Cart")
        }
    }
}

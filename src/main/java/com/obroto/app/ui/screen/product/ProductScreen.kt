/*
 * Renders the product detail screen from the view model's state flow: a loading view, an error
 * view with retry, or a lazy column that stacks the header, gallery, price, cart controls,
 * description, specs, reviews and related items. ProductScreen collects the state with lifecycle
 * awareness and shows each one-shot message in the snackbar before asking the view model to clear
 * it. The helper composables hold no state of their own except the gallery's pager position. They
 * draw only from the product, review or summary data passed to them.
 */
package com.obroto.app.ui.screen.product

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.obroto.app.data.remote.dto.ProductDto
import com.obroto.app.data.remote.dto.ReviewDto
import com.obroto.app.data.remote.dto.ReviewSummaryDto
import com.obroto.app.ui.LocalSnackbar
import com.obroto.app.ui.component.ErrorState
import com.obroto.app.ui.component.LoadingState
import com.obroto.app.ui.component.SectionTitle
import com.obroto.app.util.formatDate
import com.obroto.app.util.Images

@Composable
fun ProductScreen(
    padding: PaddingValues,
    vm: ProductViewModel,
    cartCount: Int,
    onBack: () -> Unit,
    onOpenProduct: (String) -> Unit,
    onOpenCart: () -> Unit,
) {
    val state = vm.state.collectAsStateWithLifecycle()
    val ui by state
    val snackbar = LocalSnackbar.current
    // Keyed on the message, so the effect runs again only when the text changes. Calling
    // consumeMessage afterwards resets it to null, which lets a later identical message change the
    // key and show again.
    LaunchedEffect(ui.message) {
        ui.message?.let { snackbar(it); vm.consumeMessage() }
    }

    Box(Modifier.fillMaxSize().padding(padding)) {
        val p = ui.product
        when {
            ui.loading -> LoadingState()
            // A finished load that has no error but also no product still lands here and shows the
            // fallback text. Retry simply calls vm.load again.
            ui.error != null || p == null -> ErrorState(
                message = ui.error ?: "This piece is no longer available.",
                onRetry = vm::load,
                offline = ui.offline,
            )
            else -> LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = 32.dp),
                content = ProductScreenLazyListContent(onBack, cartCount, onOpenCart, p, vm, state, onOpenProduct),
            )
        }
    }
}

/** The detail list's items, emitted into [scope] by ProductScreenLazyListContent. */
internal fun productScreenContent(
    onBack: () -> Unit,
    cartCount: Int,
    onOpenCart: () -> Unit,
    p: ProductDto,
    vm: ProductViewModel,
    state: State<ProductUi>,
    onOpenProduct: (String) -> Unit,
    scope: LazyListScope,
) = with(scope) {
    val ui by state
    item { with(ProductScreenHeaderItem(onBack, cartCount, onOpenCart)) { Content() } }
    item { ProductGallery(p) }
    item { ProductHeaderItem(p) }
    item { ProductActionsItem(vm, p, state) }
    // This item exists only while the cart already holds at least one of this product,
    // so the list has one fewer item otherwise.
    if (ui.inCartQty > 0) item { CartCountItem(state) }
    item { ProductDescription(p) }
    item { SpecTable(p) }
    item { ProductReviewsHeader(ui) }

    // Reviews
    when {
        // The review branches are checked in order: loading wins over error, and error
        // wins over empty. Only the last branch emits one item per review, keyed by
        // id. Duplicate ids in the list would make LazyColumn throw.
        ui.reviewsLoading -> item { ProductReviewsLoading() }
        ui.reviewsError != null -> item {
            ProductReviewsError(vm)
        }
        ui.reviews.isEmpty() -> item { ProductReviewsEmpty() }
        else -> items(ui.reviews, key = { it.id }) { r -> ReviewCard(r) }
    }
    // The header and row are added or skipped together, so a bare "related" header
    // never appears without items.
    if (ui.related.isNotEmpty()) {
        item { RelatedHeader() }
        item { with(ProductRelatedRowItem(state, onOpenProduct)) { Content() } }
    }
}

/** Plain-text description; nothing is drawn when it is blank. */
@Composable internal fun ProductDescription(p: ProductDto) {
    if (p.descriptionText.isBlank()) return
    Text(
        p.descriptionText,
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
        style = MaterialTheme.typography.bodyMedium,
    )
}

/** "Reviews" title with the rating summary under it. */
@Composable internal fun ProductReviewsHeader(ui: ProductUi) {
    Column(Modifier.padding(top = 12.dp)) {
        SectionTitle("Reviews")
        Box(Modifier.padding(horizontal = 20.dp)) { RatingBadge(ui.summary, ui.reviews.size) }
    }
}

@Composable internal fun ProductReviewsLoading() {
    LoadingState(message = "Loading reviews…")
}

/** The review failure as its own line with a retry; the rest of the page stays. */
@Composable internal fun ProductReviewsError(vm: ProductViewModel) {
    val ui by vm.state.collectAsStateWithLifecycle()
    Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(
            ui.reviewsError ?: "",
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall,
        )
        TextButton(onClick = vm::loadReviews) { Text("Try again") }
    }
}

@Composable internal fun ProductReviewsEmpty() {
    Text(
        "No reviews yet.",
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
}

@Composable internal fun RelatedHeader() {
    SectionTitle("You may also like")
}

@Composable internal fun ProductGallery(p: ProductDto) {
    // Falls back to the single main image only when the images list is empty, and blank paths are
    // dropped after that. For example, paths ["", "a.jpg"] yield ["a.jpg"], while no images and a
    // blank main image yield an empty list.
    val imgs = p.images.map { it.path }.ifEmpty { listOf(p.image) }.filter { it.isNotBlank() }
    // The empty square keeps the same 1:1 footprint as the pager, so the content below does not
    // jump up.
    if (imgs.isEmpty()) {
        Box(Modifier.fillMaxWidth().aspectRatio(1f).background(MaterialTheme.colorScheme.surfaceVariant))
        return
    }
    // The page count comes from a lambda, so the pager reads imgs.size directly instead of a
    // copied count.
    val pager = rememberPagerState { imgs.size }
    Column {
        HorizontalPager(state = pager, modifier = Modifier.fillMaxWidth().aspectRatio(1f)) { page ->
            AsyncImage(
                model = Images.detail(imgs[page]),
                contentDescription = p.name,
                modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceVariant),
                placeholder = ColorPainter(MaterialTheme.colorScheme.surfaceVariant),
                error = ColorPainter(MaterialTheme.colorScheme.surfaceVariant),
                contentScale = ContentScale.Crop,
            )
        }
        // Dots appear only for two or more images. The dot matching pager.currentPage is drawn
        // larger (8 dp instead of 6 dp) and in the primary colour.
        if (imgs.size > 1) {
            Row(Modifier.fillMaxWidth().padding(top = 10.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
                imgs.forEachIndexed { i, _ ->
                    val active = pager.currentPage == i
                    val dotColor = if (active) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.outline.copy(alpha = 0.5f)
                    Box(
                        Modifier.padding(horizontal = 3.dp).size(if (active) 8.dp else 6.dp)
                            .clip(CircleShape).background(dotColor),
                    )
                }
            }
        }
    }
}

@Composable internal fun StockLine(dto: ProductDto) {
    // Thresholds: zero or negative stock gives "Sold out", 1 to 10 gives a count warning, and 11
    // or more gives "In stock". For example, stock 3 reads "Only 3 left — ships within 2 business
    // days".
    val (text, color) = when {
        dto.stock <= 0 -> "Sold out" to MaterialTheme.colorScheme.error
        dto.stock <= 10 -> "Only ${dto.stock} left — ships within 2 business days" to MaterialTheme.colorScheme.tertiary
        else -> "In stock" to MaterialTheme.colorScheme.primary
    }
    Text(text, color = color, style = MaterialTheme.typography.labelMedium)
}

@Composable internal fun SpecTable(dto: ProductDto) {
    // Each row is added only when its field is non-blank or positive. Rows keep this fixed order,
    // so absent fields leave no gaps.
    val specs = buildList {
        if (dto.material.isNotBlank()) add("Material" to dto.material)
        if (dto.style.isNotBlank()) add("Style" to dto.style)
        if (dto.color.isNotBlank()) add("Colour" to dto.color)
        if (dto.pieces > 0) add("Pieces" to dto.pieces.toString())
        if (dto.dimensions.isNotBlank()) add("Dimensions" to dto.dimensions)
        if (dto.weightG > 0) add("Weight" to "${dto.weightG} g")
        if (dto.care.isNotBlank()) add("Care" to dto.care)
        if (dto.origin.isNotBlank()) add("Origin" to dto.origin)
        if (dto.sku.isNotBlank()) add("SKU" to dto.sku)
    }
    // When no field qualifies, the whole card is left out rather than drawn empty.
    if (specs.isEmpty()) return
    Column(Modifier.padding(horizontal = 20.dp, vertical = 4.dp)) {
        Surface(
            Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
        ) {
            Column(Modifier.padding(14.dp)) {
                // A divider goes before every row except the first, so n rows get n − 1 dividers.
                // The fixed 110 dp label width lines the values up in a column.
                specs.forEachIndexed { i, (k, v) ->
                    if (i > 0) HorizontalDivider(Modifier.padding(vertical = 8.dp), color = MaterialTheme.colorScheme.outline.copy(alpha = 0.25f))
                    Row(verticalAlignment = Alignment.Top) {
                        Text(k, modifier = Modifier.width(110.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                        Text(v, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }
    }
}

@Composable internal fun RatingBadge(dto: ReviewSummaryDto?, count: Int) {
    // The summary's count wins when it is positive; otherwise the passed count is used. For
    // example, a summary count of 0 with count 4 gives n = 4. Nothing is drawn when n is zero or
    // less.
    val n = dto?.count?.takeIf { it > 0 } ?: count
    if (n <= 0) return
    Row(verticalAlignment = Alignment.CenterVertically) {
        // With no summary, the rating is 0.0. All stars are then outlined, but the text still
        // shows "0.0" with the count.
        val rating = dto?.average ?: 0.0
        // Stars are filled by the truncated rating, not the rounded one. A 3.8 average fills three
        // stars and outlines two, while the text reads "3.8".
        for (i in 0 until 5) {
            Icon(
                imageVector = if (i < rating.toInt()) Icons.Filled.Star else Icons.Filled.StarBorder,
                contentDescription = null,
                modifier = Modifier.size(15.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
        }
        Spacer(Modifier.width(6.dp))
        // String.format uses the default locale, so the decimal separator can appear as a comma on
        // some devices.
        Text("%.1f (%d)".format(rating, n), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
    }
}

@Composable internal fun ReviewCard(dto: ReviewDto) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The integer rating fills that many leading stars. A 4 fills four, values of 5 or
            // more fill all five, and zero or less fills none.
            for (i in 0 until 5) {
                Icon(
                    imageVector = if (i < dto.rating) Icons.Filled.Star else Icons.Filled.StarBorder,
                    contentDescription = null,
                    modifier = Modifier.size(13.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
            }
            Spacer(Modifier.width(8.dp))
            // A blank reviewer name falls back to a generic label. The separate "Verified" tag
            // still depends only on the verified flag.
            Text(dto.name.ifBlank { "Verified customer" }, style = MaterialTheme.typography.labelMedium)
            if (dto.verified) {
                Spacer(Modifier.width(6.dp))
                Text("Verified", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelSmall)
            }
            // This weighted spacer takes up the leftover width, pushing the date to the trailing
            // edge of the row.
            Spacer(Modifier.weight(1f))
            Text(formatDate(dto.createdAt), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        }
        // The title and the body each bring their own spacer only when they are present, so a
        // missing part adds no blank gap.
        if (dto.title.isNotBlank()) {
            Spacer(Modifier.height(4.dp))
            Text(dto.title, style = MaterialTheme.typography.titleSmall)
        }
        if (dto.body.isNotBlank()) {
            Spacer(Modifier.height(2.dp))
            Text(dto.body, color = MaterialTheme.colorScheme.onSurfaceVariant, fontStyle = FontStyle.Normal, style = MaterialTheme.typography.bodySmall)
        }
    }
}

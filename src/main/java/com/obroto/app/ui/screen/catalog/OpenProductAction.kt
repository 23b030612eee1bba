package com.obroto.app.ui.screen.catalog

import com.obroto.app.data.remote.dto.ProductDto

/** Opens the detail screen of [product] by its slug. */
internal fun openProductAction(onOpenProduct: (String) -> Unit, product: ProductDto): () -> Unit =
    { onOpenProduct(product.slug) }

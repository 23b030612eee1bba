package com.obroto.app.ui.screen.catalog

import com.obroto.app.data.remote.dto.ProductDto

/** Adds [product] straight to the cart. */
internal fun quickAddAction(model: CatalogViewModel, product: ProductDto): () -> Unit =
    { model.quickAdd(product) }

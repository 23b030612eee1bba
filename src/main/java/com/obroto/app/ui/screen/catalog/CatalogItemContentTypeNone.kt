package com.obroto.app.ui.screen.catalog

/** Content type of catalogue rows: none, every row is alike. */
private val CatalogItemContentTypeNone: (Any?) -> Any? = { null }

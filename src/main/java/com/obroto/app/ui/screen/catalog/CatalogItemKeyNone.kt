package com.obroto.app.ui.screen.catalog

/** Content type of catalogue rows: none, every row is alike. */
private val CatalogItemKeyNone: (Any?) -> Any? = { null }

package com.obroto.app.ui.screen.home

import com.obroto.app.data.remote.dto.CategoryDto
import com.obroto.app.data.remote.dto.ConfigDto
import com.obroto.app.data.remote.dto.ProductDto

/** Home screen state. */
data class HomeUi(
    val loading: Boolean = true,
    val error: String? = null,
    val offline: Boolean = false,
    val config: ConfigDto? = null,
    val categories: List<CategoryDto> = emptyList(),
    val featured: List<ProductDto> = emptyList(),
    /** One-shot user message (e.g. from quick-add). */
    val message: String? = null,
)

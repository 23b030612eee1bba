/*
 * Pairs a nullable summary with a review list that defaults to empty.
 */
package com.obroto.app.data.remote.dto

data class ReviewsResponse(
    val summary: ReviewSummaryDto? = null,
    val data: List<ReviewDto> = emptyList(),
)

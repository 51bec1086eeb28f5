/*
 * Serializable image URL with a detail level that defaults to AUTO.
 */
package com.soltevio.ai

import kotlinx.serialization.Serializable

@Serializable
data class ImageUrlContent(
    val url: String,
    val detail: ImageDetail = ImageDetail.AUTO,
)

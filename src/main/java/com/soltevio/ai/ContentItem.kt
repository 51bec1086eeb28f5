/*
 * Serializable content entry with a type string and optional TextContent, null when absent.
 */
package com.soltevio.ai

import kotlinx.serialization.Serializable

@Serializable
data class ContentItem(
    val type: String,
    val text: TextContent? = null
)

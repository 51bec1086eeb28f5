/*
 * Serializable text value whose annotations default to null when the field is absent.
 */
package com.soltevio.ai

import kotlinx.serialization.Serializable

@Serializable
data class TextContent(
    val value: String,
    val annotations: List<String>? = null
)

/*
 * Serializable response holding an id, an `object` string and a list of ContentItem entries.
 */
package com.soltevio.ai

import kotlinx.serialization.Serializable

@Serializable
data class SendMessageResponse(
    val id: String,
    val `object`: String,
    val content: List<ContentItem>
)

package com.soltevio.ai

import kotlinx.serialization.Serializable

/**
 * A message of a thread as the API lists it; role is "user" or "assistant".
 */
@Serializable
data class MessageData(
    val role: String,
    val content: List<ContentItem>
)

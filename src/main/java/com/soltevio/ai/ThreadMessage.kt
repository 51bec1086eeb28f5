/*
 * Serializable message that pairs a MessageRole with plain string content.
 */
package com.soltevio.ai

import kotlinx.serialization.Serializable

@Serializable
data class ThreadMessage(
    val role: MessageRole,
    val content: String
)

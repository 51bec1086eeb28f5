package com.soltevio.ai

import kotlinx.serialization.Serializable

/**
 * Data class representing a request to send a message to the assistant.
 *
 * @property role The role of the message sender (defaults to "user").
 * @property content The content of the message, represented as a list of MessageContent objects.
 */
@Serializable
data class SendMessageRequest(
    val role: String = "user",
    val content: List<MessageContent>,
)

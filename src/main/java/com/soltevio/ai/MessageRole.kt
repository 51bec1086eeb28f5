/*
 * The SerialName values fix the JSON strings, so the Kotlin constant names are free to differ.
 */
package com.soltevio.ai

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Who wrote a thread message.
 */
@Serializable
enum class MessageRole {
    @SerialName("user") USER,
    @SerialName("assistant") ASSISTANT
}

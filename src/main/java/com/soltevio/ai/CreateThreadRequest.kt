/*
 * Serializable thread-creation request whose message list is optional and null unless given.
 */
package com.soltevio.ai

import kotlinx.serialization.Serializable

@Serializable
data class CreateThreadRequest(
    val messages: List<ThreadMessage>? = null
)

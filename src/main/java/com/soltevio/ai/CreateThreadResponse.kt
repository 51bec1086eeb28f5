/*
 * Decodes a thread-creation JSON reply into its id, object kind and created_at time as createdAt.
 */
package com.soltevio.ai

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class CreateThreadResponse(
    val id: String,
    val`object`: String,
    @SerialName("created_at")
    val createdAt: Long
)

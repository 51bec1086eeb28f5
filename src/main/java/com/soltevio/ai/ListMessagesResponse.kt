/*
 * Serializable list of MessageData entries; object is backticked because it is a Kotlin keyword.
 */
package com.soltevio.ai

import kotlinx.serialization.Serializable

@Serializable
data class ListMessagesResponse(
    val `object`: String,
    val data: List<MessageData>
)

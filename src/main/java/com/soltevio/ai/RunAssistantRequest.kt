/*
 * Models a request body carrying one assistant identifier, serialized under the snake_case JSON
 * key assistant_id.
 */
package com.soltevio.ai

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RunAssistantRequest(@SerialName("assistant_id") val assistantId: String) {
}

/*
 * Models a run reply holding its id, object kind and RunStatus.
 */
package com.soltevio.ai

import kotlinx.serialization.Serializable

/**
 * Backticks let the Kotlin keyword object serve as the property name, which is also its serialized
 * field name.
 */
@Serializable
data class RunAssistantResponse(val id: String, val `object`: String, val status: RunStatus) {
}

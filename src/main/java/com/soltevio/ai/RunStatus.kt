/*
 * Each constant's SerialName is the exact JSON string, so the Kotlin names can differ from the
 * form sent and received, as IN_PROGRESS does for in_progress. The Kotlin name is what shows up in
 * messages that print a status, such as FAILED.
 */
package com.soltevio.ai

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The statuses of an Assistants v2 run, under the API's lowercase names.
 */
@Serializable
enum class RunStatus {
    @SerialName("queued") QUEUED,
    @SerialName("in_progress") IN_PROGRESS,
    @SerialName("requires_action") REQUIRES_ACTION,
    @SerialName("cancelling") CANCELLING,
    @SerialName("cancelled") CANCELLED,
    @SerialName("failed") FAILED,
    @SerialName("completed") COMPLETED,
    @SerialName("incomplete") INCOMPLETE,
    @SerialName("expired") EXPIRED
}

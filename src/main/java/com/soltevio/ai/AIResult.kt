/*
 * Outcome of an AI call: Success wraps an AssistantCanvasResponse, and Error carries a message
 * with an optional cause.
 */
package com.soltevio.ai

import com.soltevio.core.AssistantCanvasResponse

sealed class AIResult {
    data class Success(val response: AssistantCanvasResponse) : AIResult()
    data class Error(val message: String, val cause: Throwable? = null) : AIResult()
}

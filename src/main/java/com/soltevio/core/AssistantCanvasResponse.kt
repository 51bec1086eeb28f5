package com.soltevio.core

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so JSON missing any of them still decodes.
 */
@Serializable
data class AssistantCanvasResponse(
    val analysis: String = "",
    val explanation: String? = null,
    val message: String? = null,
    val annotations: List<CanvasAnnotation> = emptyList()
) {
    /** Retorna analysis si no está vacío, si no explanation, si no message, o "" */
    val analysisText: String
        get() = when {
            analysis.isNotEmpty() -> analysis
            // Only analysis is checked for emptiness, so an empty explanation still wins over
            // message.
            explanation != null -> explanation
            message != null -> message
            else -> ""
        }
}

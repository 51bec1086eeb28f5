/*
 * Holds a serializable canvas annotation whose shape fields are all optional, plus a fresh random
 * id per instance, and turns its hex color text into a packed ARGB Long, falling back to opaque
 * red.
 */
package com.soltevio.core

import kotlinx.serialization.Serializable
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * An annotation drawn on the canvas, positioned with normalized coordinates.
 */
@Serializable
data class CanvasAnnotation(
    val type: AnnotationType,
    val label: String? = null,
    /** "#RRGGBB" or "#AARRGGBB" */
    val color: String? = null,
    // rect
    val rect: NormalizedRect? = null,
    // circle
    val center: NormalizedPoint? = null,
    val radius: Float? = null,
    val start: NormalizedPoint? = null,
    val end: NormalizedPoint? = null,
    val position: NormalizedPoint? = null,
) {
    // Serialized, but not part of equals/hashCode/copy.
    @OptIn(ExperimentalUuidApi::class)
    val id: String = Uuid.random().toString()

    fun colorLong(): Long {
        val c = color ?: return 0xFFFF0000L
        // trimStart strips every leading '#', so "##00FF00" still parses; "#00FF00" becomes
        // "FF00FF00", giving 0xFF00FF00.
        val hex = c.trimStart('#')
        return try {
            when (hex.length) {
                6 -> ("FF$hex").toLong(16)
                8 -> hex.toLong(16)
                else -> 0xFFFF0000L
            }
        } catch (_: NumberFormatException) {
            // Non-hex digits, such as "#GGHHII", also fall back to opaque red.
            0xFFFF0000L
        }
    }
}

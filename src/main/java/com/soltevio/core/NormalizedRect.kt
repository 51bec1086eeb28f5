/*
 * Serializable rectangle stored as origin plus size, scaled to canvas coordinates on demand.
 */
package com.soltevio.core

import kotlinx.serialization.Serializable

@Serializable
data class NormalizedRect(
    val x: Float,
    val y: Float,
    val width: Float,
    val height: Float
) {
    /**
     * Right and bottom add size before scaling: x 0.1, width 0.5 on canvas width 200 gives left
     * 20, right 120.
     */
    fun toRect(canvasWidth: Float, canvasHeight: Float) = Rect(
        left = x * canvasWidth,
        top = y * canvasHeight,
        right = (x + width) * canvasWidth,
        bottom = (y + height) * canvasHeight
    )
}

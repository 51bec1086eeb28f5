/*
 * Serializable position kept independent of canvas size and scaled on demand.
 */
package com.soltevio.core

import kotlinx.serialization.Serializable

@Serializable
data class NormalizedPoint(
    val x: Float,
    val y: Float
) {
    /**
     * Multiplies by canvas dimensions: x 0.25 on width 800 gives 200.
     */
    fun toPoint(canvasWidth: Float, canvasHeight: Float) = Point(
        x = x * canvasWidth,
        y = y * canvasHeight
    )
}

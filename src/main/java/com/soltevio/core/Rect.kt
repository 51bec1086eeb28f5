/*
 * width and height are worked out from the edges on every read and are negative when the edges are
 * reversed.
 */
package com.soltevio.core

/**
 * A rectangle in canvas pixels, from NormalizedRect.toRect.
 */
data class Rect(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float
) {
    val width: Float get() = right - left
    val height: Float get() = bottom - top
}

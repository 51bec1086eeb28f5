package com.soltevio.core

/**
 * A point in canvas pixels, from NormalizedPoint.toPoint.
 */
data class Point(
    val x: Float,
    val y: Float
)

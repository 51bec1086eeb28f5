/*
 * One sampled drawing position; pressure defaults to 1 and timestamp to 0.
 */
package com.soltevio.core

data class DrawingPoint(
    val x: Float,
    val y: Float,
    val pressure: Float = 1f,
    val timestamp: Long = 0L
)

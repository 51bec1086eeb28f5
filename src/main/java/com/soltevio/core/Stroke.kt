/*
 * A drawn line made of a list of points, with a color and a line width that defaults to 2.
 */
package com.soltevio.core

data class Stroke(
    val points: List<DrawingPoint>,
    val color: Long = 0xFF000000,
    val lineWidth: Float = 2f
)

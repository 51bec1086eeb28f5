package com.soltevio.core

/**
 * Snapshot of the canvas: strokes, annotations and undo/redo availability.
 */
data class CanvasState(
    val strokes: List<Stroke> = emptyList(),
    val annotations: List<CanvasAnnotation> = emptyList(),
    val canUndo: Boolean = false,
    val canRedo: Boolean = false,
)

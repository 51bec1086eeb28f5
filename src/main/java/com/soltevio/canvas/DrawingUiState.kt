package com.soltevio.canvas

import com.soltevio.core.CanvasState

/**
 * Top-level UI state for the canvas screen.
 *
 * One data class holds everything the screen needs to render.
 */
data class DrawingUiState(
    /** The canvas document — strokes + metadata */
    val canvasState: CanvasState = CanvasState(),

    /** Whether an analysis is currently in progress */
    val isAnalyzing: Boolean = false,

    /** Result text from the last analysis */
    val analysisText: String = "",

    /** Step-by-step working shown under the analysis, when there is one */
    val stepByStepText: String? = null,

    /** Error message shown when analysis fails */
    val errorMessage: String? = null,

    /** Colour of the pen, as an ARGB Long */
    val strokeColor: Long = 0xFF000000L,

    /** Width of the pen */
    val strokeWidth: Float = 3f,

    /** Which drawing tool is active */
    val currentTool: DrawingTool = DrawingTool.PEN
)

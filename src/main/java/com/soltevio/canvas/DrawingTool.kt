package com.soltevio.canvas

/**
 * Exactly one tool is active at a time; DrawingUiState defaults to PEN.
 */
enum class DrawingTool {
    PEN,        // draw freehand strokes
    ERASER,     // erase touched strokes
    SELECT      // move/scale selection
}

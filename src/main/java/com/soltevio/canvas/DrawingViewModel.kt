package com.soltevio.canvas

import com.soltevio.ai.AIResult
import com.soltevio.ai.AIService
import com.soltevio.core.CanvasState
import com.soltevio.core.DrawingPoint
import com.soltevio.core.Stroke
import com.soltevio.storage.StorageService
import com.soltevio.storage.UploadResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.datetime.Clock
import kotlin.math.hypot

/**
 * ViewModel for managing drawing canvas state and AI analysis.
 */
class DrawingViewModel(
    private val aiService: AIService,
    private val storageService: StorageService,
) {
    private val _uiState = MutableStateFlow(DrawingUiState())
    val uiState: StateFlow<DrawingUiState> = _uiState.asStateFlow()

    private val strokeHistory = mutableListOf<Stroke>()
    private val undoStack = mutableListOf<List<Stroke>>()
    private val redoStack = mutableListOf<List<Stroke>>()
    private var currentStrokePoints = mutableListOf<DrawingPoint>()

    // The strokes as they were when an eraser drag began, and the eraser's last point; both are
    // null while no eraser drag is under way.
    private var strokesBeforeErasing: List<Stroke>? = null
    private var lastEraserPoint: DrawingPoint? = null

    /**
     * Start a new stroke at the given point.
     */
    fun onStrokeStart(point: DrawingPoint) {
        // The eraser draws nothing: its drag removes the strokes it passes over.
        if (_uiState.value.currentTool == DrawingTool.ERASER) {
            strokesBeforeErasing = strokeHistory.toList()
            lastEraserPoint = point
            return
        }
        // This draws nothing yet. The canvas updates from the second point, in onStrokeMove.
        currentStrokePoints = mutableListOf(point)
    }

    /**
     * Continue the current stroke to the given point.
     */
    fun onStrokeMove(point: DrawingPoint) {
        val eraserFrom = lastEraserPoint
        if (eraserFrom != null) {
            strokeHistory.removeAll { it.isTouchedBy(eraserFrom, point) }
            lastEraserPoint = point
            updateCanvasState()
            return
        }
        currentStrokePoints.add(point)
        updateCanvasState()
    }

    /**
     * End the current stroke and add it to history.
     */
    fun onStrokeEnd() {
        val beforeErasing = strokesBeforeErasing
        if (beforeErasing != null) {
            // The whole eraser drag is one undo step, and only when it erased something.
            if (beforeErasing.size != strokeHistory.size) {
                undoStack.add(beforeErasing)
                redoStack.clear()
            }
            strokesBeforeErasing = null
            lastEraserPoint = null
            updateCanvasState()
            return
        }
        // A stroke with fewer than two points is dropped without an undo snapshot, so a tap leaves
        // the undo and redo stacks unchanged.
        if (currentStrokePoints.size >= 2) {
            // Save current state for undo
            undoStack.add(strokeHistory.toList())
            // A new stroke starts a new branch, so the undone states can no longer be redone.
            redoStack.clear()

            // Create the new stroke
            val stroke = Stroke(
                points = currentStrokePoints.toList(),
                color = _uiState.value.strokeColor,
                lineWidth = _uiState.value.strokeWidth,
            )
            strokeHistory.add(stroke)
        }
        currentStrokePoints.clear()
        updateCanvasState()
    }

    /**
     * Undo the last stroke.
     */
    fun undo() {
        if (undoStack.isNotEmpty()) {
            // Undo and redo store whole copies of strokeHistory rather than single strokes, so
            // each step swaps the full list and pushes the current one onto the opposite stack.
            redoStack.add(strokeHistory.toList())
            strokeHistory.clear()
            strokeHistory.addAll(undoStack.removeLast())
            updateCanvasState()
        }
    }

    /**
     * Redo the last undone stroke.
     */
    fun redo() {
        if (redoStack.isNotEmpty()) {
            undoStack.add(strokeHistory.toList())
            strokeHistory.clear()
            strokeHistory.addAll(redoStack.removeLast())
            updateCanvasState()
        }
    }

    /**
     * Clear the entire canvas.
     */
    fun clearCanvas() {
        // Clearing an empty canvas adds no undo entry, but annotations and analysis are still
        // cleared below.
        if (strokeHistory.isNotEmpty()) {
            undoStack.add(strokeHistory.toList())
            redoStack.clear()
            strokeHistory.clear()
            updateCanvasState()
        }
        // Also clear annotations
        clearAnnotations()
        // Clear analysis text
        clearAnalysis()
    }

    /**
     * Set the current stroke color.
     */
    fun setStrokeColor(color: Long) {
        _uiState.update { it.copy(strokeColor = color) }
    }

    /**
     * Set the current stroke width.
     */
    fun setStrokeWidth(width: Float) {
        _uiState.update { it.copy(strokeWidth = width) }
    }

    /**
     * Set the current drawing tool.
     */
    fun setTool(tool: DrawingTool) {
        _uiState.update { it.copy(currentTool = tool) }
    }

    /**
     * Analyze the current canvas content with AI.
     * @param imageData The canvas snapshot as PNG bytes
     * @param prompt Optional custom prompt
     */
    suspend fun analyzeCanvas(imageData: ByteArray, prompt: String? = null) {
        // Any earlier error is cleared first, so a stale message does not outlast this attempt.
        _uiState.update { it.copy(isAnalyzing = true, errorMessage = null) }

        // Generate a unique filename
        val filename = "canvas_${Clock.System.now().toEpochMilliseconds()}.png"

        // Upload the image
        val uploadResult = storageService.uploadImage(imageData, filename)

        // The image is deleted only after a successful upload, and after both AI outcomes. A
        // failed upload has no file to delete.
        when (uploadResult) {
            is UploadResult.Success -> {
                // Call AI service with the uploaded image URL
                val result = aiService.analyzeHandwriting(
                    imageUrl = uploadResult.downloadUrl,
                    prompt = prompt,
                )

                when (result) {
                    is AIResult.Success -> {
                        // Annotations are replaced wholesale by the AI result, while strokes stay
                        // untouched.
                        _uiState.update {
                            it.copy(
                                isAnalyzing = false,
                                analysisText = result.response.analysisText,
                                canvasState = it.canvasState.copy(
                                    annotations = result.response.annotations,
                                ),
                            )
                        }
                    }
                    is AIResult.Error -> {
                        // On an AI error, earlier analysisText and annotations are kept.
                        _uiState.update {
                            it.copy(
                                isAnalyzing = false,
                                errorMessage = result.message,
                            )
                        }
                    }
                }

                // Clean up: delete the temporary image
                storageService.deleteImage(filename)
            }
            is UploadResult.Error -> {
                _uiState.update {
                    it.copy(
                        isAnalyzing = false,
                        errorMessage = "Failed to upload image: ${uploadResult.message}",
                    )
                }
            }
        }
    }

    /**
     * Clear the analysis text and error message.
     */
    fun clearAnalysis() {
        _uiState.update { it.copy(analysisText = "", errorMessage = null) }
    }

    /**
     * Clear all annotations from the canvas.
     */
    fun clearAnnotations() {
        _uiState.update {
            it.copy(
                canvasState = it.canvasState.copy(annotations = emptyList()),
            )
        }
    }

    /**
     * Clear the error message.
     */
    fun dismissError() {
        _uiState.update { it.copy(errorMessage = null) }
    }

    /**
     * canUndo and canRedo are set only here, so every change to either stack must end with this
     * call.
     */
    private fun updateCanvasState() {
        // The in-progress stroke is shown only once it has at least two points, the same threshold
        // onStrokeEnd uses to keep it, so a lone tap is never drawn.
        val allStrokes = if (currentStrokePoints.size >= 2) {
            strokeHistory + Stroke(
                points = currentStrokePoints.toList(),
                color = _uiState.value.strokeColor,
                lineWidth = _uiState.value.strokeWidth,
            )
        } else {
            strokeHistory.toList()
        }

        _uiState.update {
            it.copy(
                canvasState = it.canvasState.copy(
                    strokes = allStrokes,
                    canUndo = undoStack.isNotEmpty(),
                    canRedo = redoStack.isNotEmpty(),
                ),
            )
        }
    }
}

/** How far from its path, beyond a stroke's half width, the eraser reaches. */
private const val ERASER_RADIUS = 12f

/** True when the eraser's move from a to b passes within reach of one of the stroke's segments. */
private fun Stroke.isTouchedBy(a: DrawingPoint, b: DrawingPoint): Boolean =
    points.zipWithNext().any { (p, q) -> segmentDistance(a, b, p, q) <= lineWidth / 2 + ERASER_RADIUS }

private fun segmentDistance(a: DrawingPoint, b: DrawingPoint, c: DrawingPoint, d: DrawingPoint): Float {
    val crossing = cross(a, b, c) * cross(a, b, d) < 0 && cross(c, d, a) * cross(c, d, b) < 0
    return if (crossing) 0f else minOf(
        pointToSegment(a, c, d), pointToSegment(b, c, d), pointToSegment(c, a, b), pointToSegment(d, a, b),
    )
}

private fun cross(o: DrawingPoint, p: DrawingPoint, q: DrawingPoint): Float =
    (p.x - o.x) * (q.y - o.y) - (p.y - o.y) * (q.x - o.x)

private fun pointToSegment(p: DrawingPoint, a: DrawingPoint, b: DrawingPoint): Float {
    val dx = b.x - a.x
    val dy = b.y - a.y
    val lengthSquared = dx * dx + dy * dy
    val t = if (lengthSquared == 0f) 0f else (((p.x - a.x) * dx + (p.y - a.y) * dy) / lengthSquared).coerceIn(0f, 1f)
    return hypot(p.x - (a.x + t * dx), p.y - (a.y + t * dy))
}

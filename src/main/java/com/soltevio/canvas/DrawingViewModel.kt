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

    /**
     * Start a new stroke at the given point.
     */
    fun onStrokeStart(point: DrawingPoint) {
        // This draws nothing yet. The canvas updates from the second point, in onStrokeMove.
        currentStrokePoints = mutableListOf(point)
    }

    /**
     * Continue the current stroke to the given point.
     */
    fun onStrokeMove(point: DrawingPoint) {
        currentStrokePoints.add(point)
        updateCanvasState()
    }

    /**
     * End the current stroke and add it to history.
     */
    fun onStrokeEnd() {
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
                width = _uiState.value.strokeWidth,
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
        _uiState.update { it.copy(tool = tool) }
    }

    /**
     * Analyze the current canvas content with AI.
     * @param imageData The canvas snapshot as PNG bytes
     * @param prompt Optional custom prompt
     */
    suspend fun analyzeCanvas(imageData: ByteArray, prompt: String? = null) {
        // Any earlier error is cleared first, so a stale message does not outlast this attempt.
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }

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
                                isLoading = false,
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
                                isLoading = false,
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
                        isLoading = false,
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
                width = _uiState.value.strokeWidth,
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

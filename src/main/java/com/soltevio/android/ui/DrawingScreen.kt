/*
 * Provides a Compose drawing screen that shows the strokes held in DrawingViewModel's uiState,
 * forwards drag gestures to the view model to build new strokes, and overlays annotations whose
 * positions are scaled by the current canvas width and height. DrawingCanvas reports its pixel
 * size through onSizeChanged into the canvasSize state of DrawingScreen. When Analyze is pressed,
 * that size and the current stroke list are rasterized off the main thread into PNG bytes by
 * captureStrokesToPng and passed to analyzeCanvas. Analysis text, step text, annotations and
 * errors then come back through uiState and are rendered by the same composables.
 */
package com.soltevio.android.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Undo
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path as ComposePath
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import com.soltevio.android.ui.theme.CanvasSurface
import com.soltevio.canvas.DrawingTool
import com.soltevio.canvas.DrawingViewModel
import com.soltevio.core.AnnotationType
import com.soltevio.core.CanvasAnnotation
import com.soltevio.core.DrawingPoint
import com.soltevio.core.Stroke
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.compose.koinInject
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

/**
 * Redraws the strokes into an offscreen ARGB_8888 bitmap of width by height pixels, filled with
 * backgroundColor, and returns it PNG-encoded. Stroke points are in the Compose canvas's pixel
 * space, so passing the measured canvas size reproduces the on-screen layout. Annotations are not
 * drawn into the image. Bitmap.createBitmap throws for a zero width or height, which is why the
 * caller checks canvasSize first.
 */
private suspend fun captureStrokesToPng(
    strokes: List<Stroke>,
    width: Int,
    height: Int,
    backgroundColor: Int = CanvasSurface.toArgb()
): ByteArray = withContext(Dispatchers.Default) {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.drawColor(backgroundColor)

    val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    for (stroke in strokes) {
        // Strokes with fewer than two points are skipped, the same rule DrawingCanvas uses, so a
        // bare tap appears neither on screen nor in the PNG.
        if (stroke.points.size < 2) continue
        // stroke.color is a Long, and toInt keeps its low 32 bits, which is the ARGB int Paint
        // expects. For example, 0xFF000000L becomes -16777216, which is opaque black.
        paint.color = stroke.color.toInt()
        paint.strokeWidth = stroke.lineWidth

        // A fresh Path per stroke keeps each stroke's segments separate, so each one is drawn with
        // its own color and width.
        val path = Path()
        val first = stroke.points.first()
        path.moveTo(first.x, first.y)
        for (point in stroke.points.drop(1)) {
            path.lineTo(point.x, point.y)
        }
        canvas.drawPath(path, paint)
    }

    val baos = ByteArrayOutputStream()
    // PNG is lossless, and the quality argument of 100 is ignored for this format.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
    // Recycling frees the pixel memory right away. It must come after compress, because compress
    // reads those pixels.
    bitmap.recycle()
    baos.toByteArray()
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DrawingScreen(
    viewModel: DrawingViewModel = koinInject()
) {
    // Every new uiState emission recomposes the screen, which is how strokes, annotations and
    // analysis results appear.
    val uiState by viewModel.uiState.collectAsState()

    val scope = rememberCoroutineScope()
    // canvasSize stays IntSize.Zero until DrawingCanvas is laid out, and Analyze does nothing
    // until then.
    var canvasSize by remember { mutableStateOf(IntSize.Zero) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Soltevio") },
                actions = {
                    IconButton(onClick = { viewModel.clearCanvas() }) {
                        Icon(Icons.Default.Refresh, contentDescription = "Clear")
                    }
                    IconButton(onClick = { viewModel.undo() }) {
                        Icon(Icons.Default.Undo, contentDescription = "Undo")
                    }
                }
            )
        },
        bottomBar = {
            BottomToolbar(
                currentTool = uiState.currentTool,
                onToolSelected = { viewModel.setTool(it) },
                isAnalyzing = uiState.isAnalyzing,
                onAnalyze = {
                    if (canvasSize.width > 0 && canvasSize.height > 0 &&
                        uiState.canvasState.strokes.isNotEmpty()
                    ) {
                        // Capture and encoding run on Dispatchers.Default inside
                        // captureStrokesToPng. analyzeCanvas is only called once the bytes are
                        // ready.
                        scope.launch {
                            // The stroke list and size are the ones in state when this line runs,
                            // so strokes drawn while encoding is in progress are not in the image.
                            val imageBytes = captureStrokesToPng(
                                strokes = uiState.canvasState.strokes,
                                width = canvasSize.width,
                                height = canvasSize.height
                            )
                            viewModel.analyzeCanvas(imageBytes)
                        }
                    }
                }
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // weight(1f) gives the canvas whatever height the analysis card and snackbar leave.
            // When they appear, canvasSize shrinks and annotations rescale to the new size, while
            // strokes keep their raw pixel coordinates.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(16.dp),
                contentAlignment = Alignment.TopStart
            ) {
                DrawingCanvas(
                    strokes = uiState.canvasState.strokes,
                    annotations = uiState.canvasState.annotations,
                    currentColor = uiState.strokeColor,
                    currentWidth = uiState.strokeWidth,
                    onStrokeStart = { viewModel.onStrokeStart(it) },
                    onStrokeMove = { viewModel.onStrokeMove(it) },
                    onStrokeEnd = { viewModel.onStrokeEnd() },
                    onSizeChanged = { canvasSize = it },
                    modifier = Modifier.fillMaxSize()
                )
            }

            // The result card is shown only while analysisText is non-empty.
            if (uiState.analysisText.isNotEmpty()) {
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text(
                            text = "Analysis",
                            style = MaterialTheme.typography.titleMedium
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = uiState.analysisText,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        // Copying the nullable property into a local val lets the null check
                        // smart-cast it to String.
                        val step = uiState.stepByStepText
                        if (step != null) {
                            Spacer(modifier = Modifier.height(8.dp))
                            Text(
                                text = step,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                        Spacer(modifier = Modifier.height(8.dp))
                        // Only the annotations are cleared here. Whether the card disappears
                        // depends on how the view model handles analysisText.
                        TextButton(onClick = { viewModel.clearAnnotations() }) {
                            Text("Clear annotations")
                        }
                    }
                }
            }

            // The snackbar is laid out inline below the canvas rather than through a SnackbarHost.
            // It stays visible until dismissError clears errorMessage.
            uiState.errorMessage?.let { error ->
                Snackbar(
                    modifier = Modifier.padding(16.dp),
                    action = {
                        TextButton(onClick = { viewModel.dismissError() }) {
                            Text("Dismiss")
                        }
                    }
                ) {
                    Text(error)
                }
            }
        }
    }
}

/**
 * Stateless canvas that draws the given strokes, then the annotations, and reports gestures as
 * DrawingPoint values in pixels relative to its own top-left corner. The caller's state holder
 * owns the stroke list, so a new stroke only appears once the callbacks update that list.
 */
@Composable
fun DrawingCanvas(
    strokes: List<Stroke>,
    annotations: List<CanvasAnnotation>,
    currentColor: Long,
    currentWidth: Float,
    onStrokeStart: (DrawingPoint) -> Unit,
    onStrokeMove: (DrawingPoint) -> Unit,
    onStrokeEnd: () -> Unit,
    onSizeChanged: (IntSize) -> Unit,
    modifier: Modifier = Modifier
) {
    // Clip is applied before the background so the background fill gets the rounded corners.
    // onSizeChanged reports the drawable area's size in pixels.
    Canvas(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(CanvasSurface)
            .onSizeChanged { onSizeChanged(it) }
            .pointerInput(Unit) {
                // Keyed on Unit, the gesture-detection coroutine starts once and keeps running
                // across recompositions. onDragCancel ends the stroke the same way onDragEnd does,
                // so no stroke is left open after an interrupted gesture.
                detectDragGestures(
                    onDragStart = { offset ->
                        onStrokeStart(
                            DrawingPoint(
                                x = offset.x,
                                y = offset.y,
                                timestamp = System.currentTimeMillis()
                            )
                        )
                    },
                    onDragEnd = { onStrokeEnd() },
                    onDragCancel = { onStrokeEnd() },
                    onDrag = { change, _ ->
                        onStrokeMove(
                            DrawingPoint(
                                x = change.position.x,
                                y = change.position.y,
                                timestamp = System.currentTimeMillis()
                            )
                        )
                    }
                )
            }
    ) {
        // Draw strokes
        for (stroke in strokes) {
            // A stroke needs at least two points to form a segment, so a one-point stroke is
            // skipped.
            if (stroke.points.size < 2) continue
            val path = ComposePath()
            val first = stroke.points.first()
            path.moveTo(first.x, first.y)
            for (point in stroke.points.drop(1)) {
                path.lineTo(point.x, point.y)
            }
            drawPath(
                path = path,
                color = Color(stroke.color),
                style = androidx.compose.ui.graphics.drawscope.Stroke(
                    width = stroke.lineWidth,
                    cap = StrokeCap.Round,
                    join = StrokeJoin.Round
                )
            )
        }

        // Draw annotations
        for (annotation in annotations) {
            // Annotations are drawn after all strokes, so they sit on top of the drawing.
            drawAnnotation(this, annotation)
        }
    }
}

/**
 * Draws one annotation according to its type, converting its stored geometry to pixels with toRect
 * and toPoint using the canvas width and height. If a required field is null, the early return
 * draws nothing for that annotation, label included.
 */
private fun drawAnnotation(drawScope: DrawScope, annotation: CanvasAnnotation) {
    val annoColor = Color(annotation.colorLong())
    val w = drawScope.size.width
    val h = drawScope.size.height

    when (annotation.type) {
        AnnotationType.BOX -> {
            val rect = annotation.rect ?: return
            val pixelRect = rect.toRect(w, h)
            drawScope.drawRect(
                color = annoColor,
                topLeft = Offset(pixelRect.left, pixelRect.top),
                size = Size(pixelRect.width, pixelRect.height),
                style = androidx.compose.ui.graphics.drawscope.Stroke(
                    width = 3f,
                    cap = StrokeCap.Round,
                    join = StrokeJoin.Round
                )
            )
            // Labels
            annotation.label?.let { label ->
                val safeY = max(pixelRect.top - 26f, 0f)
                // The label sits 26 px above the box's top edge, clamped at 0. For example, a box
                // top of 10 gives a label y of 0, and drawAnnotationLabel then pushes the label
                // fully inside the canvas.
                drawAnnotationLabel(drawScope, label, Offset(pixelRect.left, safeY), annoColor, w, h)
            }
        }
        AnnotationType.CIRCLE -> {
            val center = annotation.center ?: return
            val radius = annotation.radius ?: return
            val pixelCenter = center.toPoint(w, h)
            // The radius is scaled by width only, so the circle stays round on a non-square
            // canvas. For example, a radius of 0.1 on a 1000×2000 canvas becomes 100 px.
            val pixelRadius = radius * w
            drawScope.drawCircle(
                color = annoColor,
                radius = pixelRadius,
                center = Offset(pixelCenter.x, pixelCenter.y),
                style = androidx.compose.ui.graphics.drawscope.Stroke(width = 3f)
            )
            annotation.label?.let { label ->
                val safeY = max(pixelCenter.y - pixelRadius - 26f, 0f)
                // The label starts 60 px left of the center and 26 px above the circle's top, and
                // drawAnnotationLabel's clamping keeps it on the canvas.
                drawAnnotationLabel(drawScope, label, Offset(pixelCenter.x - 60f, safeY), annoColor, w, h)
            }
        }
        AnnotationType.ARROW -> {
            val start = annotation.start ?: return
            val end = annotation.end ?: return
            val pixelStart = start.toPoint(w, h)
            val pixelEnd = end.toPoint(w, h)
            val offsetStart = Offset(pixelStart.x, pixelStart.y)
            val offsetEnd = Offset(pixelEnd.x, pixelEnd.y)

            drawScope.drawLine(
                color = annoColor,
                start = offsetStart,
                end = offsetEnd,
                strokeWidth = 3f,
                cap = StrokeCap.Round
            )
            // The head is drawn at the end point, so the arrow points from start to end.
            drawArrowHead(drawScope, offsetStart, offsetEnd, annoColor)
            annotation.label?.let { label ->
                val labelOffset = Offset(offsetEnd.x + 8f, offsetEnd.y - 20f)
                // The label is offset 8 px right of and 20 px above the arrow tip.
                drawAnnotationLabel(drawScope, label, labelOffset, annoColor, w, h)
            }
        }
        AnnotationType.TEXT -> {
            val position = annotation.position ?: return
            // A TEXT annotation needs both a position and a label. If either is null, nothing is
            // drawn.
            val label = annotation.label ?: return
            val pixelPos = position.toPoint(w, h)
            drawAnnotationLabel(drawScope, label, Offset(pixelPos.x, pixelPos.y), annoColor, w, h)
        }
    }
}

/**
 * Draws two 18 px lines from the tip, each angled 30° to either side of the reversed shaft
 * direction. For start (0,0) and end (100,0), the angle is 0, so the lines go to (84.4, 9) and
 * (84.4, -9). For a zero-length arrow, atan2(0,0) is 0, so the head points as if the arrow ran
 * along +x.
 */
private fun drawArrowHead(drawScope: DrawScope, start: Offset, end: Offset, color: Color) {
    val arrowLength = 18f
    val arrowAngle = 0.5235988f  // 30 degrees in radians
    val dx = end.x - start.x
    val dy = end.y - start.y
    val angle = atan2(dy, dx)

    val leftX = end.x - arrowLength * cos(angle - arrowAngle)
    val leftY = end.y - arrowLength * sin(angle - arrowAngle)
    val rightX = end.x - arrowLength * cos(angle + arrowAngle)
    val rightY = end.y - arrowLength * sin(angle + arrowAngle)

    drawScope.drawLine(color, end, Offset(leftX, leftY), strokeWidth = 3f, cap = StrokeCap.Round)
    drawScope.drawLine(color, end, Offset(rightX, rightY), strokeWidth = 3f, cap = StrokeCap.Round)
}

private fun drawAnnotationLabel(
    drawScope: DrawScope,
    text: String,
    position: Offset,
    color: Color,
    canvasWidth: Float,
    canvasHeight: Float
) {
    // Measure text
    val paint = Paint().apply {
        // The 42 px text size is in raw pixels and does not scale with screen density.
        textSize = 42f
        isFakeBoldText = true
        isAntiAlias = true
    }
    val textWidth = paint.measureText(text)
    // The ascent is negative, so descent minus ascent gives the full line height.
    val textHeight = paint.fontMetrics.let { it.descent - it.ascent }
    val padding = 16f

    // The pill extends padding/2 (8 px) beyond the requested position on each side, so the text
    // itself starts at the position.
    var labelLeft = position.x - padding / 2
    var labelTop = position.y - padding / 2
    var labelRight = labelLeft + textWidth + padding
    var labelBottom = labelTop + textHeight + padding

    // Clamp to canvas bounds
    if (labelRight > canvasWidth) {
        // A label overflowing the right edge is shifted left until it ends 4 px inside. For
        // example, a right edge of 1030 on a 1000 px canvas shifts by 34, giving 996.
        val shift = labelRight - canvasWidth + 4f
        labelLeft -= shift
        labelRight -= shift
    }
    if (labelLeft < 0) {
        // The left check runs after the right check, so a label wider than the canvas ends up
        // aligned 4 px from the left edge and overflows on the right.
        val shift = -labelLeft + 4f
        labelLeft += shift
        labelRight += shift
    }
    if (labelBottom > canvasHeight) {
        val shift = labelBottom - canvasHeight + 4f
        labelTop -= shift
        labelBottom -= shift
    }
    // Likewise, a label taller than the canvas keeps its top 4 px inside and overflows at the
    // bottom.
    if (labelTop < 0) {
        val shift = -labelTop + 4f
        labelTop += shift
        labelBottom += shift
    }

    // Draw translucent pill background
    drawScope.drawRoundRect(
        color = Color.White.copy(alpha = 0.85f),
        topLeft = Offset(labelLeft, labelTop),
        size = Size(labelRight - labelLeft, labelBottom - labelTop),
        cornerRadius = CornerRadius(24f, 24f)
    )

    // Draw text using native canvas
    drawScope.drawContext.canvas.nativeCanvas.apply {
        // Compose color components are floats from 0 to 1 and are scaled to the 0–255 ints that
        // android.graphics.Paint uses. The conversion truncates, so 0.5 becomes 127.
        paint.color = android.graphics.Color.argb(
            (color.alpha * 255).toInt(),
            (color.red * 255).toInt(),
            (color.green * 255).toInt(),
            (color.blue * 255).toInt()
        )
        // drawText takes a baseline, so subtracting the descent from the inner bottom keeps
        // descenders inside the pill.
        drawText(
            text,
            labelLeft + padding / 2,
            labelBottom - padding / 2 - paint.fontMetrics.descent,
            paint
        )
    }
}

/**
 * Row of tool buttons and the Analyze button. The selected tool is tinted with the primary color.
 * Analyze is disabled and shows a spinner while isAnalyzing is true, which blocks repeated
 * requests only once the view model has set that flag.
 */
@Composable
fun BottomToolbar(
    currentTool: DrawingTool,
    onToolSelected: (DrawingTool) -> Unit,
    isAnalyzing: Boolean,
    onAnalyze: () -> Unit
) {
    Surface(
        shadowElevation = 8.dp,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = { onToolSelected(DrawingTool.PEN) }) {
                Icon(
                    Icons.Default.Edit,
                    contentDescription = "Pen",
                    tint = if (currentTool == DrawingTool.PEN) {
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    }
                )
            }
            IconButton(onClick = { onToolSelected(DrawingTool.ERASER) }) {
                Icon(
                    Icons.Default.Delete,
                    contentDescription = "Eraser",
                    tint = if (currentTool == DrawingTool.ERASER) {
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    }
                )
            }
            // onAnalyze is passed through unchanged, so DrawingScreen's size and stroke checks
            // decide whether anything happens.
            Button(
                onClick = onAnalyze,
                enabled = !isAnalyzing
            ) {
                if (isAnalyzing) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        strokeWidth = 2.dp,
                        color = MaterialTheme.colorScheme.onPrimary
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text("Analyzing...")
                } else {
                    Text("Analyze")
                }
            }
        }
    }
}

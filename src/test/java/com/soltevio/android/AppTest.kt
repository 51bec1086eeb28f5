/*
 * Runs MainActivity under Robolectric with native graphics and drives it through the Compose test
 * rule, checking drawing, erasing, undo and redo, clearing, analysis with its upload, the lessons
 * and resource reading. Each test gets the Koin that SoltevioApp starts; stopApp stops it and
 * clears the storage property so the next test starts fresh. Analysis tests point
 * firebase.storage.dir at a temporary folder, or at a plain file to make the upload fail, and wait
 * up to ten seconds for the asynchronous result.
 */
package com.soltevio.android

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ActivityScenario
import com.soltevio.canvas.DrawingViewModel
import com.soltevio.core.DrawingPoint
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.AndroidContextProvider
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.mp.KoinPlatform
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import soltevio.shared.generated.resources.Res

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppTest {
    /**
     * The empty rule composes nothing itself; it finds whatever the launched activity composes.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val storage = TemporaryFolder()

    @After
    fun stopApp() {
        System.clearProperty("firebase.storage.dir")
        stopKoin()
    }

    /** Starts MainActivity under the SoltevioApp Robolectric made, and gives the canvas's view model. */
    private fun launch(): DrawingViewModel {
        // sharedModule makes a view model per request; one instance here lets the test read the screen's.
        val koin = KoinPlatform.getKoin()
        // Must load before launch, because App asks Koin for its view model when it first composes
        // and would otherwise get one of its own.
        koin.loadModules(listOf(module { single { DrawingViewModel(get(), get()) } }), allowOverride = true)
        ActivityScenario.launch(MainActivity::class.java)
        return koin.get()
    }

    /**
     * swipe moves one pointer in root pixel coordinates from one point to the other over 300 ms.
     */
    private fun drag(from: Offset, to: Offset) = compose.onRoot().performTouchInput { swipe(from, to, 300) }

    /** Draws a stroke and presses Analyze; gives the canvas's view model. */
    private fun drawAndAnalyze(): DrawingViewModel {
        val viewModel = launch()
        // The only stroke, whose points the analysis test later checks against the annotation box.
        drag(Offset(100f, 300f), Offset(250f, 400f))
        compose.onNodeWithText("Analyze").performClick()
        return viewModel
    }

    private fun strokes(viewModel: DrawingViewModel) = viewModel.uiState.value.canvasState.strokes

    @Test
    fun startShowsTheCanvasAndTheLessonsTab() {
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Soltevio").assertIsDisplayed()
        compose.onNodeWithText("Analyze").assertIsDisplayed()
        compose.onNodeWithText("Lessons").performClick()
        compose.onNodeWithText("Algebra lessons").assertIsDisplayed()
        compose.onNodeWithText("A little balance").assertIsDisplayed()
    }

    @Test
    fun dragDrawsOneStrokeTapNoneAndUndoTakesItBack() {
        val viewModel = launch()
        drag(Offset(100f, 300f), Offset(300f, 320f))
        // A click at (200, 500) is a tap, which must add no stroke, so the count stays at 1.
        compose.onRoot().performTouchInput { click(Offset(200f, 500f)) }
        compose.waitForIdle()
        assertEquals(1, strokes(viewModel).size)
        assertEquals(0xFF000000L, strokes(viewModel).single().color)
        compose.onNodeWithContentDescription("Undo").performClick()
        compose.waitForIdle()
        assertEquals(0, strokes(viewModel).size)
    }

    @Test
    fun eraserDragRemovesTheStrokesItCrossesAsOneUndoStep() {
        val viewModel = launch()
        // Strokes at y 250 and 300 and one at y 500; the vertical eraser drag at x 200 from y 200
        // to 350 crosses only the first two.
        drag(Offset(100f, 250f), Offset(300f, 250f))
        drag(Offset(100f, 300f), Offset(300f, 300f))
        drag(Offset(100f, 500f), Offset(300f, 500f))
        val untouched = strokes(viewModel).last()
        compose.onNodeWithContentDescription("Eraser").performClick()
        drag(Offset(200f, 200f), Offset(200f, 350f))
        compose.waitForIdle()
        // Both crossed strokes are gone and the untouched one stays; a single Undo brings both
        // back, which proves the erase was one step.
        assertEquals(listOf(untouched), strokes(viewModel))
        compose.onNodeWithContentDescription("Undo").performClick()
        compose.waitForIdle()
        assertEquals(3, strokes(viewModel).size)
    }

    @Test
    fun analyzeShowsTheStandInsFeedbackBoxesTheStrokesAndDeletesTheUpload() {
        // Uploads land in this fresh folder, so it can be checked afterwards.
        System.setProperty("firebase.storage.dir", storage.root.path)
        val viewModel = drawAndAnalyze()
        compose.waitUntil(10_000) { viewModel.uiState.value.analysisText.isNotEmpty() }
        compose.onNodeWithText("Stand-in for Gemini", substring = true).assertIsDisplayed()

        // The stand-in names the image's size, which is the canvas's, in its text.
        val (width, height) = Regex("(\\d+)×(\\d+)").find(viewModel.uiState.value.analysisText)!!.destructured
        // toRect takes the image's width and height to give the box in canvas pixels.
        val box = viewModel.uiState.value.canvasState.annotations.single().rect!!.toRect(width.toFloat(), height.toFloat())
        // Every point of the one stroke must lie inside the box, edges included.
        assertTrue(strokes(viewModel).single().points.all { it.x in box.left..box.right && it.y in box.top..box.bottom })
        // The box must be narrower than half the image, so one that just covers the whole canvas
        // fails.
        assertTrue(box.width < width.toFloat() / 2)
        // The upload folder must exist and be empty, which means the image was deleted after
        // analysis; File.list gives null for a folder that was never made, and the !! then fails.
        assertEquals(emptyList<String>(), storage.root.resolve("canvas_images").list()!!.toList())

        compose.onNodeWithText("Clear annotations").performClick()
        compose.waitForIdle()
        assertEquals(0, viewModel.uiState.value.canvasState.annotations.size)
    }

    @Test
    fun clearEmptiesStrokesAnnotationsAndAnalysisAndCanBeUndone() {
        System.setProperty("firebase.storage.dir", storage.root.path)
        val viewModel = drawAndAnalyze()
        // Waits for annotations, so that Clear is tried with strokes, annotations and analysis all
        // present.
        compose.waitUntil(10_000) { viewModel.uiState.value.canvasState.annotations.isNotEmpty() }
        compose.onNodeWithContentDescription("Clear").performClick()
        compose.waitForIdle()
        val state = viewModel.uiState.value
        assertEquals(listOf(0, 0, 0), listOf(state.canvasState.strokes.size, state.canvasState.annotations.size, state.analysisText.length))
        compose.onNodeWithContentDescription("Undo").performClick()
        compose.waitForIdle()
        assertEquals(1, strokes(viewModel).size)
    }

    @Test
    fun failedUploadShowsASnackbarThatDismissHides() {
        System.setProperty("firebase.storage.dir", storage.newFile().path) // a file: no folder can be made in it
        val viewModel = drawAndAnalyze()
        // A non-null errorMessage is what shows the snackbar; Dismiss must then take its text off
        // the screen.
        compose.waitUntil(10_000) { viewModel.uiState.value.errorMessage != null }
        compose.onNodeWithText("Failed to upload image: Upload failed", substring = true).assertIsDisplayed()
        compose.onNodeWithText("Dismiss").performClick()
        compose.onNodeWithText("Failed to upload image", substring = true).assertDoesNotExist()
    }

    @Test
    fun viewModelHistoryRules() {
        // Taken straight from Koin with no activity, so these rules are checked on the view
        // model's state alone.
        val viewModel = KoinPlatform.getKoin().get<DrawingViewModel>()
        fun stroke(y: Float) = viewModel.run {
            onStrokeStart(DrawingPoint(0f, y))
            onStrokeMove(DrawingPoint(50f, y))
            onStrokeEnd()
        }
        // Clear on an empty canvas adds no undo step.
        viewModel.clearCanvas()
        assertEquals(false, viewModel.uiState.value.canvasState.canUndo)
        // redo() puts back what undo() took.
        stroke(10f)
        viewModel.undo()
        viewModel.redo()
        assertEquals(1, strokes(viewModel).size)
        // A new stroke empties the redo stack.
        viewModel.undo()
        stroke(20f)
        viewModel.redo()
        // Only the new stroke at y 20 remains: the redo after it did nothing, and the undone
        // stroke at y 10 is lost.
        assertEquals(listOf(20f), strokes(viewModel).map { it.points.first().y })
    }

    @Test
    fun lessonOneIsSolvedByDraggingThreeAcrossTheEqualsSign() {
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Lessons").performClick()
        // The 3 chip sits left of "="; dragging its centre 200 pixels to the right crosses it, so
        // x + 3 = 7 becomes x = 4 with no divide.
        compose.onNodeWithText("3").performTouchInput { swipe(center, center + Offset(200f, 0f), 300) }
        compose.onNodeWithText("x = 4").assertIsDisplayed()
        compose.onNodeWithText("Next lesson").performClick()
        // Next lesson moves the index to 1, the second lesson.
        compose.onNodeWithText("The missing piece").assertIsDisplayed()
    }

    @OptIn(ExperimentalResourceApi::class)
    @Test
    fun resReadsAFileUnderComposeResources() {
        // Registers the provider that gives Compose resources the Android context, which Res needs
        // to open files.
        Robolectric.setupContentProvider(AndroidContextProvider::class.java)
        val bytes = runBlocking { Res.readBytes("files/hello.txt") }
        assertEquals("Read through Res.readBytes.\n", bytes.decodeToString())
        // Only the end of the URI is checked, because its leading part depends on where the
        // resources are packaged.
        assertTrue(Res.getUri("files/hello.txt").endsWith("composeResources/soltevio.shared.generated.resources/files/hello.txt"))
    }
}

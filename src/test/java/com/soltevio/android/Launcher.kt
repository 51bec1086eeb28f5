/*
 * A driver rather than a check: it launches MainActivity, runs each step from the steps property
 * in order, and then saves the window. Steps are split on semicolons and trimmed, and empty ones
 * are dropped. The first word picks click, drag or wait, and the rest is the argument. After every
 * step waitForIdle runs, so the next step sees a settled screen.
 */
package com.soltevio.android

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start (README): Robolectric runs SoltevioApp with its Koin modules and the stand-ins, then
 * MainActivity; the steps in -Dsteps are done as a user would ("click Lessons; drag 100 300 300 400;
 * wait Analysis"), and the screen is saved as a PNG whose path is printed. Kept out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // Without a steps property the string is empty, so the app is only launched and captured.
        for (step in System.getProperty("steps").orEmpty().split(";").map { it.trim() }.filter { it.isNotEmpty() }) {
            val action = step.substringBefore(" ")
            // For a one-word step substringAfter returns the whole step, so the argument is the
            // same as the action.
            val argument = step.substringAfter(" ")
            // drag needs at least four numbers, x1 y1 x2 y2 in root pixels: fewer make the
            // destructuring throw, extra ones are ignored, and a non-number fails in toFloat.
            when (action) {
                "click" -> compose.onAllNodes(hasText(argument) or hasContentDescription(argument)).onFirst().performClick()
                "drag" -> argument.split(" ").map { it.toFloat() }.let { (x1, y1, x2, y2) ->
                    compose.onRoot().performTouchInput { swipe(Offset(x1, y1), Offset(x2, y2), 300) }
                }
                "wait" -> compose.waitUntil(10_000) {
                    // Polled until some node's text contains the argument; after ten seconds
                    // waitUntil throws and the run stops.
                    compose.onAllNodes(hasText(argument, substring = true)).fetchSemanticsNodes().isNotEmpty()
                }
                else -> error("Unknown step: $step")
            }
            compose.waitForIdle()
        }
        // The screenshot property picks the output path, and absoluteFile makes the printed path
        // usable from any directory.
        val file = File(System.getProperty("screenshot") ?: "target/soltevio.png").absoluteFile
        // onActivity runs on the main thread, where the decor view is drawn into a bitmap of its
        // laid-out size.
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screenshot: $file")
    }
}

/*
 * Runs GeminiService under Robolectric with native graphics, so that a real PNG can be written and
 * read. Each test swaps the model's answer through the mutable standInReply. A missing file URI
 * must give the download error. A fenced JSON reply must be parsed into analysis text and
 * annotations, while a plain reply becomes analysis text with no annotations.
 */
package com.soltevio.ai

import android.graphics.Bitmap
import android.graphics.Color
import com.google.firebase.vertexai.standInReply
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GeminiServiceTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Saved when the test instance is made, so that restoreModelAndStopApp can put the original
     * back after a test swaps in its own reply.
     */
    private val modelReply = standInReply

    @After
    fun restoreModelAndStopApp() {
        standInReply = modelReply
        stopKoin() // SoltevioApp starts Koin again for the next test
    }

    private fun imageUrl(): String {
        val file = folder.newFile("canvas.png")
        // A 40 by 20 white PNG is enough for the service to read a real image from a file URI.
        file.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.toURI().toString()
    }

    @Test
    fun anImageThatCannotBeReadIsAnError() = runBlocking {
        val result = GeminiService().analyzeHandwriting(folder.root.resolve("missing.png").toURI().toString())
        assertEquals(AIResult.Error("Failed to download image from URL"), result)
    }

    @Test
    fun fencedRepliesDecodeAndOtherTextIsKeptWhole() = runBlocking {
        val url = imageUrl()
        standInReply = { "```json\n{\"analysis\": \"Well done\", \"annotations\": [{\"type\": \"text\", \"label\": \"ok\"}]}\n```" }
        val fenced = GeminiService().analyzeHandwriting(url) as AIResult.Success
        assertEquals("Well done", fenced.response.analysisText)
        assertEquals(1, fenced.response.annotations.size)

        standInReply = { "Nice work, no JSON here." }
        val plain = GeminiService().analyzeHandwriting(url) as AIResult.Success
        assertEquals("Nice work, no JSON here.", plain.response.analysisText)
        assertEquals(0, plain.response.annotations.size)
    }
}

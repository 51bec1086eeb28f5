/*
 * Drives OpenAIService over HTTP against an AssistantsServer started for each case, pointing
 * OpenAIConfig's base URL and key at it before the service is made. The cases cover a full
 * analysis, reuse of the thread until clearThread is called, a wrong key failing at thread
 * creation, a different assistant id ending the run as FAILED, and a custom reply function whose
 * plain text becomes the analysis.
 */
package com.soltevio.ai

import kotlinx.coroutines.test.runTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.openai.AssistantsServer

class OpenAIServiceTest {
    private var server: AssistantsServer? = null

    /** Starts the stand-in Assistants server and points OpenAIConfig at it. */
    private fun serve(assistantId: String = "asst_PLACEHOLDER", reply: ((String, String?) -> String)? = null) {
        // The two-argument constructor is used when no reply is given, leaving the server's own
        // reply text in place.
        server = (if (reply == null) AssistantsServer("sk-test", assistantId) else AssistantsServer("sk-test", assistantId, reply))
            .also { OpenAIConfig.baseUrl = it.baseUrl }
        // OpenAIConfig is one global object, so each call sets both values again; the base URL
        // differs for each server started.
        OpenAIConfig.apiKey = "sk-test"
    }

    @After
    fun stopServer() {
        server?.close()
    }

    @Test
    fun analysisRunsThroughAThreadThatIsReusedUntilCleared() = runTest {
        serve()
        val service = OpenAIService()
        val result = service.analyzeHandwriting("https://storage.test/canvas.png", "Check my fractions") as AIResult.Success
        assertTrue(result.response.analysisText.contains("Prompt: Check my fractions Image: https://storage.test/canvas.png"))

        val thread = service.getOrCreateThread()
        assertEquals(thread, service.getOrCreateThread())
        service.clearThread()
        assertNotEquals(thread, service.getOrCreateThread())
    }

    @Test
    fun errorsAndPlainTextReplies() = runTest {
        serve()
        OpenAIConfig.apiKey = "sk-wrong"
        val noThread = OpenAIService().analyzeHandwriting("https://storage.test/a.png") as AIResult.Error
        assertTrue(noThread.message.startsWith("Failed to create thread"))
        // Closed before serve runs again, so every case gets its own server; stopServer then
        // closes only the last one.
        server!!.close()

        serve(assistantId = "asst_other")
        assertEquals(AIResult.Error("Assistant run failed with status: FAILED"), OpenAIService().analyzeHandwriting("https://storage.test/a.png"))
        server!!.close()

        serve(reply = { _, _ -> "Looks right to me." })
        val plain = OpenAIService().analyzeHandwriting("https://storage.test/a.png") as AIResult.Success
        assertEquals("Looks right to me.", plain.response.analysisText)
    }
}

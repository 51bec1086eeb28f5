/*
 * Sends a photo of handwritten math to a Gemini model through Firebase Vertex AI and turns the
 * reply into an AIResult. analyzeHandwriting downloads and decodes the image, sends it with a
 * prompt that asks for a fixed JSON shape, and parses the reply into AssistantCanvasResponse. Each
 * successful call adds its prompt and analysis to an in-memory history. clearThread empties that
 * history, and the history is never sent to the model.
 */
package com.soltevio.ai

import android.graphics.BitmapFactory
import android.util.Log
import com.soltevio.core.AssistantCanvasResponse
import com.google.firebase.Firebase
import com.google.firebase.vertexai.type.content
import com.google.firebase.vertexai.vertexAI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import java.net.URL

class GeminiService : AIService {

    /**
     * The lenient parser that ignores unknown keys lets loosely formed or extra model output still
     * decode.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    /**
     * The model is created on first use, so constructing the service does not touch Firebase.
     */
    private val generativeModel by lazy {
        Firebase.vertexAI.generativeModel("gemini-2.0-flash")
    }

    private val conversationHistory = mutableListOf<String>()

    override suspend fun analyzeHandwriting(
        imageUrl: String,
        prompt: String?
    ): AIResult {
        // A null prompt falls back to a generic analysis request.
        val userPrompt = prompt ?: "Please analyze this handwritten math work."

        // Defines the JSON the parser below expects, with all coordinates normalized to the
        // 0.0–1.0 image range.
        val systemPrompt = """You are Soltevio, a friendly and encouraging math tutor. Analyze the handwritten math work in the image and provide helpful feedback.

Your response MUST be valid JSON with this exact structure:
{
  "analysis": "Your detailed feedback here - be encouraging and educational",
  "annotations": [
    {
      "type": "box",
      "label": "Label text",
      "color": "#FF0000",
      "rect": {"x": 0.1, "y": 0.2, "width": 0.3, "height": 0.1}
    }
  ]
}

Annotation types:
- "box": Rectangle around an area. Requires "rect" with x, y, width, height (0.0-1.0 normalized)
- "circle": Circle around something. Requires "center" {x, y} and "radius" (0.0-1.0)
- "arrow": Arrow pointing to something. Requires "start" and "end" points {x, y}
- "text": Text label at a position. Requires "position" {x, y}

Colors: Use hex like "#FF0000" (red for errors), "#00FF00" (green for correct), "#FF9800" (orange for suggestions).

Be specific about:
- What the student did correctly (celebrate wins!)
- Any errors and how to fix them
- Next steps or hints

Keep annotations minimal and meaningful. Return ONLY the JSON, no markdown."""

        return try {
            // A failed download is logged and becomes null here, so it returns a specific error
            // rather than the generic outer one.
            val bitmap = withContext(Dispatchers.IO) {
                try {
                    val connection = URL(imageUrl).openConnection()
                    // Both timeouts are 10 seconds, which bounds how long a stalled host can block
                    // the IO thread.
                    connection.connectTimeout = 10000
                    connection.readTimeout = 10000

                    // decodeStream returns null for data it cannot decode, which also leads to the
                    // download error below.
                    connection.getInputStream().use { inputStream ->
                        BitmapFactory.decodeStream(inputStream)
                    }
                } catch (e: Exception) {
                    Log.e("GeminiService", "Failed to download image", e)
                    null
                }
            }

            if (bitmap == null) {
                return AIResult.Error("Failed to download image from URL")
            }

            val content = content {
                image(bitmap)
                // The system and user prompts are joined into one text part that follows the
                // image.
                text(systemPrompt + "\n\n" + userPrompt)
            }

            val response = generativeModel.generateContent(content)

            // If the reply has no text, an error is returned and the history is left unchanged.
            val responseText = response.text ?: return AIResult.Error("Empty response from Gemini")

            Log.d("GeminiService", "Response: $responseText")

            // Strip markdown code fences the model may wrap around the JSON
            val cleanedResponse = responseText.trim()
                .removePrefix("```json")
                .removePrefix("```")
                .removeSuffix("```")
                .trim()

            // If parsing fails, the uncleaned reply text becomes the analysis with no annotations,
            // so the caller still gets Success.
            val parsedResponse = try {
                json.decodeFromString<AssistantCanvasResponse>(cleanedResponse)
            } catch (e: Exception) {
                Log.w("GeminiService", "Failed to parse JSON, using raw text", e)
                AssistantCanvasResponse(
                    analysis = responseText,
                    annotations = emptyList()
                )
            }

            // Only successful calls are recorded, as a user line followed by an assistant line.
            conversationHistory.add("User: $userPrompt")
            conversationHistory.add("Assistant: ${parsedResponse.analysisText}")

            AIResult.Success(parsedResponse)

        } catch (e: Exception) {
            Log.e("GeminiService", "Analysis failed", e)
            AIResult.Error("Analysis failed: ${e.message}", e)
        }
    }

    /**
     * Returns a fixed id without creating anything.
     */
    override suspend fun getOrCreateThread(): String {
        return "gemini-session"
    }

    /**
     * Clears only the local history.
     */
    override suspend fun clearThread() {
        conversationHistory.clear()
    }
}

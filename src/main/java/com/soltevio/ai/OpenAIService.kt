/*
 * Sends an image URL and a prompt to the OpenAI Assistants API (v2) and returns the reply as an
 * AssistantCanvasResponse wrapped in AIResult. analyzeHandwriting gets a thread id from
 * getOrCreateThread, posts a message with text and image, starts a run, polls it once a second
 * until it leaves the queued or in-progress state, and then lists the thread's messages to pick
 * the first assistant text. The thread id is cached in threadId and reused across calls until
 * clearThread resets it. All requests go through one Ktor client that shares its JSON settings
 * with the manual decode of the reply.
 */
package com.soltevio.ai

import com.soltevio.core.AssistantCanvasResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.delay
import kotlinx.serialization.json.Json

class OpenAIService : AIService {
    
    /**
     * Set only when thread creation succeeds, so later analyses post into the same conversation
     * until clearThread drops it.
     */
    private var threadId: String? = null
    // Why the last thread creation failed, so analyzeHandwriting can report the cause.
    private var threadError: Exception? = null
    /**
     * ignoreUnknownKeys lets API objects with fields the models lack still decode, and isLenient
     * accepts relaxed JSON in the assistant's text.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }
    
    /**
     * ContentNegotiation serializes request objects and decodes bodies with the json config above,
     * and Logging at BODY level writes full request and response bodies to the log.
     */
    private val client = HttpClient(OkHttp) {
        install(ContentNegotiation) {
            json(json)
        }
        install(Logging) {
            level = LogLevel.BODY
        }
    }
    
    private val assistantId = "asst_PLACEHOLDER"
    /**
     * A custom getter reads OpenAIConfig on every access, so a changed key applies to the next
     * request.
     */
    private val apiKey: String
        get() = OpenAIConfig.apiKey
    
    override suspend fun analyzeHandwriting(imageUrl: String, prompt: String?): AIResult {
        return try {
            // The elvis return exits before any message is sent; if threadError is null the text
            // reads "null".
            val threadId = getOrCreateThread()
                ?: return AIResult.Error("Failed to create thread: ${threadError?.message}", threadError)
            
            // Create message content with image and text
            val messageContent = listOf(
                MessageContent.Text(prompt ?: "Analyze this handwritten math work and provide feedback."),
                MessageContent.ImageUrl(ImageUrlContent(imageUrl))
            )

            // Send message to thread
            client.post("${OpenAIConfig.baseUrl}/threads/$threadId/messages") {
                contentType(ContentType.Application.Json)
                bearerAuth(apiKey)
                // Every Assistants call in this class sends this beta header.
                header("OpenAI-Beta", "assistants=v2")
                setBody(SendMessageRequest(
                    content = messageContent
                ))
            }
            
            // Run the assistant
            val runResponse = client.post("${OpenAIConfig.baseUrl}/threads/$threadId/runs") {
                contentType(ContentType.Application.Json)
                bearerAuth(apiKey)
                header("OpenAI-Beta", "assistants=v2")
                setBody(RunAssistantRequest(assistantId))
            }.body<RunAssistantResponse>()
            
            // Poll for completion
            var status = runResponse.status
            // Any status other than queued or in progress ends the loop. For example, QUEUED, then
            // IN_PROGRESS, then COMPLETED takes two polls and about two seconds.
            while (status == RunStatus.QUEUED || status == RunStatus.IN_PROGRESS) {
                delay(1000) // Wait 1 second
                val statusResponse = client.get("${OpenAIConfig.baseUrl}/threads/$threadId/runs/${runResponse.id}") {
                    bearerAuth(apiKey)
                    header("OpenAI-Beta", "assistants=v2")
                }.body<RunAssistantResponse>()
                status = statusResponse.status
            }
            
            // A run that ends in any other state becomes an Error without an attached exception.
            if (status != RunStatus.COMPLETED) {
                return AIResult.Error("Assistant run failed with status: $status")
            }
            
            // Get the assistant's response
            val messagesResponse = client.get("${OpenAIConfig.baseUrl}/threads/$threadId/messages") {
                bearerAuth(apiKey)
                header("OpenAI-Beta", "assistants=v2")
            }.body<ListMessagesResponse>()
            
            // Find the assistant's message
            val assistantMessage = messagesResponse.data.firstOrNull { it.role == "assistant" }
            // Takes the first text part of the first assistant message in the returned list.
            val textContent = assistantMessage?.content?.firstOrNull { it.type == "text" }?.text?.value
            
            // Parse the response as AssistantCanvasResponse
            val assistantResponse = if (textContent != null) {
                // Text that decodes as AssistantCanvasResponse JSON is used as is. Plain text such
                // as "Good work" fails to decode and is wrapped by the single-argument
                // constructor.
                try {
                    // Try to parse as JSON (structured response)
                    json.decodeFromString<AssistantCanvasResponse>(textContent)
                } catch (e: Exception) {
                    // Fallback: create response from text
                    AssistantCanvasResponse(textContent)
                }
            } else null
            
            if (assistantResponse != null) {
                AIResult.Success(assistantResponse)
            } else {
                // Reached when there is no assistant message or that message has no text part.
                AIResult.Error("No response from assistant")
            }
        } catch (e: Exception) {
            // Catches failures from every step, including thread lookup, requests and body
            // decoding, and keeps the cause.
            AIResult.Error("Analysis failed: ${e.message}", e)
        }
    }
    
    override suspend fun getOrCreateThread(): String? {
        // A cached id returns at once with no request.
        if (threadId != null) return threadId
        
        return try {
            val response = client.post("${OpenAIConfig.baseUrl}/threads") {
                contentType(ContentType.Application.Json)
                bearerAuth(apiKey)
                header("OpenAI-Beta", "assistants=v2")
                setBody(CreateThreadRequest())
            }.body<CreateThreadResponse>()
            
            // Stored before returning so that the next call reuses it.
            threadId = response.id
            response.id
        } catch (e: Exception) {
            // Callers see null; the exception is kept for analyzeHandwriting's error.
            threadError = e
            null
        }
    }
    
    override suspend fun clearThread() {
        // Only the local id is dropped and no request is sent, so the next analysis creates a
        // fresh thread.
        threadId = null
    }
}

/*
 * A process-wide mutable object: whatever is set here, as the tests do, applies to every later
 * request.
 */
package com.soltevio.ai

/**
 * Settings OpenAIService reads on each request: the API key and the Assistants API's base URL, which
 * can point at another server (such as the stand-in the tests start on this machine).
 */
object OpenAIConfig {
    var apiKey: String = ""
    var baseUrl: String = "https://api.openai.com/v1"
}

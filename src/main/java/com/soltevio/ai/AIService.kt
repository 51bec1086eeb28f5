package com.soltevio.ai

/**
 * Abstraction for AI-powered handwriting analysis.
 */
interface AIService {
    /**
     * Analyze handwriting from an image URL
     * @param imageUrl URL to the stored canvas image
     * @param prompt Optional custom prompt override
     * @return AI response with analysis
     */
    suspend fun analyzeHandwriting(imageUrl: String, prompt: String? = null): AIResult

    /**
     * Get or create the assistant thread
     * @return Thread ID
     */
    suspend fun getOrCreateThread(): String?

    /**
     * Clear the assistant thread
     */
    suspend fun clearThread()
}

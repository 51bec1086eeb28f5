// Stand-in for Firebase Vertex AI (com.google.firebase:firebase-vertexai, which no registry here
// serves, and Gemini, a model that can't run here), with only the members the app calls. Its reply is
// worked out from the image it gets: JSON in the shape GeminiService's prompt asks for, whose
// "analysis" says it is a stand-in and gives the image's size and inked pixels, with one "box"
// annotation around the pixels that differ from the background (the top-left pixel's colour).
package com.google.firebase.vertexai

import android.graphics.Bitmap
import com.google.firebase.Firebase
import com.google.firebase.vertexai.type.Content
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

val Firebase.vertexAI: FirebaseVertexAI get() = FirebaseVertexAI()

class FirebaseVertexAI internal constructor() {
    fun generativeModel(modelName: String): GenerativeModel = GenerativeModel(modelName)
}

class GenerateContentResponse(val text: String?)

class GenerativeModel internal constructor(private val modelName: String) {
    /**
     * No model is called: text parts are ignored and only the first Bitmap is read, whereas the
     * real method sends every part to the named model; modelName shows only in the no-image text.
     */
    suspend fun generateContent(vararg prompt: Content): GenerateContentResponse {
        val image = prompt.flatMap { it.parts }.filterIsInstance<Bitmap>().firstOrNull()
        return GenerateContentResponse(if (image == null) "Stand-in for $modelName: no image was sent." else standInReply(image))
    }
}

/** How the stand-in answers an image; a test may set another answer, since a real model's vary. */
var standInReply: (Bitmap) -> String = ::describeInk

private fun describeInk(image: Bitmap): String {
    val width = image.width
    val height = image.height
    val pixels = IntArray(width * height)
    image.getPixels(pixels, 0, width, 0, 0, width, height)
    var inked = 0
    var left = width
    var top = height
    var right = -1
    var bottom = -1
    for (i in pixels.indices) {
        if (pixels[i] == pixels[0]) continue
        inked++
        left = minOf(left, i % width)
        right = maxOf(right, i % width)
        top = minOf(top, i / width)
        bottom = maxOf(bottom, i / width)
    }
    return buildJsonObject {
        put("analysis", "Stand-in for Gemini, no model: the image is $width×$height pixels, $inked of them inked.")
        putJsonArray("annotations") {
            if (inked > 0) addJsonObject {
                put("type", "box")
                put("label", "Your work")
                put("color", "#FF9800")
                putJsonObject("rect") {
                    put("x", left.toFloat() / width)
                    put("y", top.toFloat() / height)
                    put("width", (right - left + 1).toFloat() / width)
                    put("height", (bottom - top + 1).toFloat() / height)
                }
            }
        }
    }.toString()
}

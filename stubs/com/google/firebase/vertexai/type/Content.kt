// Stand-in for Firebase Vertex AI's prompt content (com.google.firebase:firebase-vertexai, which no
// registry here serves): the parts, images and texts, in the order they were added.
package com.google.firebase.vertexai.type

import android.graphics.Bitmap

/**
 * Holds raw Bitmaps and Strings as parts, with no role, unlike the real Content.
 */
class Content(val parts: List<Any>) {
    class Builder {
        private val parts = mutableListOf<Any>()

        fun image(image: Bitmap) = apply { parts += image }

        fun text(text: String) = apply { parts += text }

        fun build() = Content(parts.toList())
    }
}

fun content(init: Content.Builder.() -> Unit): Content = Content.Builder().apply(init).build()

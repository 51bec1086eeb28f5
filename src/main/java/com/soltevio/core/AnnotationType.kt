/*
 * Enumerates the annotation kinds that kotlinx serialization encodes and decodes by serial name.
 */
package com.soltevio.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class AnnotationType {
    /**
     * Encoded text uses the lowercase serial name, so renaming these strings breaks decoding.
     */
    @SerialName("box") BOX,
    @SerialName("circle") CIRCLE,
    @SerialName("arrow") ARROW,
    @SerialName("text") TEXT
}

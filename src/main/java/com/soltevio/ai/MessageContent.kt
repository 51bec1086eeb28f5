/*
 * kotlinx.serialization writes and reads each subclass under its SerialName in the type field, so
 * a new kind of part needs its own annotated subclass here.
 */
package com.soltevio.ai

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One content part of a message, serialized with its "type": {"type":"text","text":…} or
 * {"type":"image_url","image_url":{"url":…}}.
 */
@Serializable
sealed class MessageContent {
    @Serializable
    @SerialName("text")
    data class Text(val text: String) : MessageContent()

    @Serializable
    @SerialName("image_url")
    data class ImageUrl(@SerialName("image_url") val imageUrl: ImageUrlContent) : MessageContent()
}

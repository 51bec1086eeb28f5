/*
 * Lists the image detail levels, serialized as the strings auto, low and high.
 */
package com.soltevio.ai

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ImageDetail {
    @SerialName("auto")
    AUTO,
    @SerialName("low")
    LOW,
    @SerialName("high")
    HIGH
}

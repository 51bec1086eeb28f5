/*
 * Tests the analysisText fallback of AssistantCanvasResponse and how CanvasAnnotation.colorLong
 * parses hex colours.
 */
package com.soltevio.core

import org.junit.Assert.assertEquals
import org.junit.Test

class CoreTest {
    @Test
    fun analysisTextPrefersAnalysisThenExplanationThenMessage() {
        assertEquals("a", AssistantCanvasResponse("a", "e", "m").analysisText)
        // Empty strings count as present, so only absent fields fall through to the message.
        assertEquals("", AssistantCanvasResponse("", "", "m").analysisText)
        assertEquals("m", AssistantCanvasResponse(message = "m").analysisText)
        assertEquals("", AssistantCanvasResponse().analysisText)
    }

    @Test
    fun colorLongReadsSixAndEightDigitsElseRed() {
        fun color(hex: String?) = CanvasAnnotation(AnnotationType.BOX, color = hex).colorLong()
        assertEquals(0xFF00FF00L, color("#00FF00"))
        // Eight digits are read as AARRGGBB, with 80 as alpha; six digits get alpha FF.
        assertEquals(0x8000FF00L, color("#8000FF00"))
        assertEquals(0xFFFF0000L, color("#GG00FF"))
        assertEquals(0xFFFF0000L, color("#FFF"))
        assertEquals(0xFFFF0000L, color(null))
    }
}

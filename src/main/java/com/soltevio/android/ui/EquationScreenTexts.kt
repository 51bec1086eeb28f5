/*
 * Holds the fixed composable lambdas that EquationScreen passes as content, each typed to the slot
 * it fills: the RowScope ones for Button and OutlinedButton content, and the AnimatedContentScope
 * ones taking the String being shown. Each Text reads MaterialTheme when composed, so it follows
 * the theme around its call site.
 */
package com.soltevio.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.soltevio.android.ui.theme.InkColor

/**
 * Top-level values are created once, so every call site reuses the same lambda instance instead of
 * allocating a new one on each recomposition.
 */
internal val lessonsHeading: @Composable () -> Unit = {
    Text("Algebra lessons", style = MaterialTheme.typography.headlineSmall)
}

/**
 * The receiver and String parameter match AnimatedContent's content signature, where the String is
 * the target state being shown.
 */
internal val hintText: @Composable AnimatedContentScope.(String) -> Unit = { hint: String ->
    Text(hint, style = MaterialTheme.typography.bodyLarge)
}

internal val resetLabel: @Composable RowScope.() -> Unit = { Text("Reset") }

/**
 * Its text is the label AppTest clicks to move on to the next lesson.
 */
internal val nextLessonLabel: @Composable RowScope.() -> Unit = { Text("Next lesson") }

// Longer texts get a smaller font so they still fit
internal val termLabelText: @Composable AnimatedContentScope.(String) -> Unit = { label: String ->
        Text(text = label, color = InkColor, fontSize = (if (label.length > 4) 18 else 24).sp, fontWeight = FontWeight.Bold)
    }

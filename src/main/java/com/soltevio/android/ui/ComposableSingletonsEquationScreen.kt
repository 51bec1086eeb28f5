package com.soltevio.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.soltevio.android.ui.theme.InkColor

/**
 * Top-level values are created once, so every call site reuses the same lambda instance instead of
 * allocating a new one on each recomposition.
 */
internal val lambda_1: @Composable () -> Unit = EquationScreenLambda1

/**
 * The receiver and String parameter match AnimatedContent's content signature, where the String is
 * the target state being shown.
 */
internal val lambda_2: @Composable AnimatedContentScope.(String) -> Unit = EquationScreenLambda2

internal val lambda_3: @Composable RowScope.() -> Unit = EquationScreenLambda3

internal val lambda_4: @Composable RowScope.() -> Unit = EquationScreenLambda4

// Longer texts get a smaller font so they still fit
internal val lambda_5: @Composable AnimatedContentScope.(String) -> Unit = { it: String ->
        Text(text = it, color = InkColor, fontSize = (if (it.length > 4) 18 else 24).sp, fontWeight = FontWeight.Bold)
    }

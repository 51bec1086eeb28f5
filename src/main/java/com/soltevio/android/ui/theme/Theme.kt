/*
 * Defines the brand colours, builds fixed light and dark Material 3 colour schemes from them, and
 * provides a composable that applies one scheme around the given content. The scheme is chosen
 * during composition. On Android 12 or later with dynamic colour enabled, the palette comes from
 * the system through the current context. Otherwise the fixed dark or light scheme is picked by
 * the dark-theme flag, which defaults to the system setting.
 */
package com.soltevio.android.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

// ── Brand colours ──────────────────────────────────────────────────────────

val SoltevioBlue       = Color(0xFF2563EB)
val SoltevioBlueDark   = Color(0xFF1D4ED8)
val SoltevioBlueLight  = Color(0xFF60A5FA)

val CanvasSurface     = Color(0xFFFFFBF5)   // cream paper
val CanvasSurfaceDark = Color(0xFF1C1B1F)

val InkColor          = Color(0xFF1F2937)
val InkColorDark      = Color(0xFFE5E7EB)

val ErrorRed          = Color(0xFFDC2626)
val SuccessGreen      = Color(0xFF16A34A)

// ── Colour schemes ─────────────────────────────────────────────────────────

private val LightColorScheme = lightColorScheme(
    primary           = SoltevioBlue,
    onPrimary         = Color.White,
    primaryContainer  = SoltevioBlueLight,
    onPrimaryContainer= Color.White,
    secondary         = Color(0xFF6B7280),
    onSecondary       = Color.White,
    background        = CanvasSurface,
    onBackground      = InkColor,
    surface           = Color.White,
    onSurface         = InkColor,
    error             = ErrorRed,
    onError           = Color.White,
)

/**
 * The dark scheme uses the lighter blue as primary and pairs it and the error colour with black
 * on-colours.
 */
private val DarkColorScheme = darkColorScheme(
    primary           = SoltevioBlueLight,
    onPrimary         = Color.Black,
    primaryContainer  = SoltevioBlueDark,
    onPrimaryContainer= Color.White,
    secondary         = Color(0xFF9CA3AF),
    onSecondary       = Color.Black,
    background        = CanvasSurfaceDark,
    onBackground      = InkColorDark,
    surface           = Color(0xFF2D2D30),
    onSurface         = InkColorDark,
    error             = Color(0xFFF87171),
    onError           = Color.Black,
)

// ── Theme composable ───────────────────────────────────────────────────────

/**
 * Root theme wrapper. Wrap the entire app content in this composable.
 *
 * Requires API 31 (Android 12) for dynamic colour (wallpaper-derived palette).
 * Falls back to static colours on earlier versions.
 */
@Composable
fun SoltevioTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = true,   // set false to force brand colours
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // The S version code is API 31, which the dynamic scheme functions require, so this SDK
        // check guards both calls.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context)
            else dynamicLightColorScheme(context)
        }
        // Reached when dynamic colour is off or the device is older; for example, dynamicColor =
        // true on API 30 with darkTheme = true gives DarkColorScheme.
        darkTheme -> DarkColorScheme
        else      -> LightColorScheme
    }

    // Only the colour scheme is set; typography and shapes stay at the MaterialTheme defaults.
    MaterialTheme(
        colorScheme = colorScheme,
        content = content
    )
}

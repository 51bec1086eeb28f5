/*
 * Builds the whole screen: SoltevioTheme wraps a Surface whose Column holds a two-tab TabRow with
 * the chosen screen below it. The selected tab is an Int that rememberSaveable keeps across
 * recreation. The DrawingViewModel is fetched from Koin once and handed to DrawingScreen, while
 * EquationScreen keeps its own state.
 */
package com.soltevio.android

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.soltevio.android.ui.DrawingScreen
import com.soltevio.android.ui.EquationScreen
import com.soltevio.android.ui.theme.SoltevioTheme
import com.soltevio.canvas.DrawingViewModel
import org.koin.mp.KoinPlatform

/**
 * The app's root: the theme around two tabs, the handwriting canvas and the algebra lessons, with
 * the content kept below the system bars.
 */
@Composable
fun App() {
    SoltevioTheme {
        // Taken once from the running Koin, so the drawing outlives a visit to the Lessons tab.
        val drawingViewModel = remember { KoinPlatform.getKoin().get<DrawingViewModel>() }
        // 0 is Canvas and 1 is Lessons; any other value would fall to EquationScreen.
        var tab by rememberSaveable { mutableIntStateOf(0) }
        Surface(Modifier.fillMaxSize()) {
            Column(Modifier.systemBarsPadding()) {
                TabRow(selectedTabIndex = tab) {
                    Tab(selected = tab == 0, onClick = { tab = 0 }, text = { Text("Canvas") })
                    Tab(selected = tab == 1, onClick = { tab = 1 }, text = { Text("Lessons") })
                }
                // Only the chosen branch stays in composition, so switching tabs disposes the
                // other screen and composes it anew.
                if (tab == 0) DrawingScreen(drawingViewModel) else EquationScreen()
            }
        }
    }
}

/*
 * Serves as the app's single Activity: it turns on edge-to-edge drawing, then gives its whole
 * screen to the App composable.
 */
package com.soltevio.android

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

/**
 * Main Activity hosting the Compose UI
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContent so the composed UI is laid out behind the system bars.
        enableEdgeToEdge()
        setContent {
            App()
        }
    }
}

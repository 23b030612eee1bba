/*
 * Activity that turns on edge-to-edge drawing and then hands its entire Compose content to
 * ObroToApp(), with no other setup.
 */
package com.obroto.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContent {
            ObroToApp()
        }
    }
}

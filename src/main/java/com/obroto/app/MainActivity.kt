/*
 * Activity that turns on edge-to-edge drawing and then hands its entire Compose content to
 * ObroToRoot(), the navigation host, with no other setup.
 */
package com.obroto.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.obroto.app.ui.navigation.ObroToRoot

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContent {
            ObroToRoot()
        }
    }
}

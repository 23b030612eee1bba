/*
 * Application subclass that initialises the ServiceLocator with the application context when the
 * process starts.
 */
package com.obroto.app

import android.app.Application
import com.obroto.app.di.ServiceLocator

/**
 * Application entry point; initialises the ServiceLocator.
 */
class ObroToApp : Application() {
    override fun onCreate() {
        super.onCreate()
        ServiceLocator.init(this)
    }
}

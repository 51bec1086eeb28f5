/*
 * Sets up process-wide services when the application starts. Firebase is initialized first, then
 * Koin starts with the shared and platform modules. A Firebase exception is logged rather than
 * rethrown, so Koin still starts and the app still launches.
 */
package com.soltevio.android

import android.app.Application
import android.util.Log
import com.soltevio.di.platformModule
import com.soltevio.di.sharedModule
import com.google.firebase.FirebaseApp
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin

/**
 * Custom Application class with Koin dependency injection
 */
class SoltevioApp : Application() {
    override fun onCreate() {
        super.onCreate()
        
        // Initialize Firebase
        initializeFirebase()
        
        // Initialize Koin
        startKoin {
            androidLogger()
            // Registers this Application as the Android context that module definitions can ask
            // Koin for.
            androidContext(this@SoltevioApp)
            modules(
                sharedModule,
                platformModule()
            )
        }
    }
    
    private fun initializeFirebase() {
        try {
            FirebaseApp.initializeApp(this)
            Log.d("SoltevioApp", "Firebase initialized successfully")
        } catch (e: Exception) {
            Log.e("SoltevioApp", "Firebase initialization failed", e)
        }
    }
}

/*
 * Binds the AI and storage interfaces to their Android implementations as singletons, so every
 * lookup shares one instance.
 */
package com.soltevio.di

import com.soltevio.ai.AIService
import com.soltevio.ai.GeminiService
import com.soltevio.storage.FirebaseStorageService
import com.soltevio.storage.StorageService
import org.koin.core.module.Module
import org.koin.dsl.module

fun platformModule(): Module = module {
    single<AIService> { GeminiService() }
    single<StorageService> { FirebaseStorageService() }
}

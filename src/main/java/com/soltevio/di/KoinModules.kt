/*
 * Builds a fresh DrawingViewModel on each request, resolving both constructor arguments from Koin.
 */
package com.soltevio.di

import com.soltevio.canvas.DrawingViewModel
import org.koin.core.module.Module
import org.koin.dsl.module

val sharedModule = module {
    // ViewModel
    factory { DrawingViewModel(get(), get()) }
}

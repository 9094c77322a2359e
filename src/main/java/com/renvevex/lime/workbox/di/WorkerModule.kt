/*
 * Hands Dagger the WorkManager instance for the injected Context; the method is unscoped, so
 * getInstance runs on each injection.
 */
package com.renvevex.lime.workbox.di

import android.content.Context
import androidx.work.WorkManager
import dagger.Module
import dagger.Provides

@Module
object WorkerModule {
    @Provides
    fun providesWorkManager(context: Context,): WorkManager {
        return WorkManager.getInstance(context,)
    }
}

/*
 * Dagger module that builds the Room database in the file lime-database and registers both manual
 * migrations. With no fallback set, a version gap that no migration covers makes Room throw when
 * the database is opened.
 */
package com.renvevex.lime.data.di

import android.content.Context
import androidx.room.Room
import com.renvevex.lime.data.database.AppDatabase
import com.renvevex.lime.data.database.migrations.Migrations
import com.renvevex.lime.hlsdk.di.AppScope
import dagger.Module
import dagger.Provides

@Module
object DatabaseModule {
    /**
     * The application context is passed so the app-scoped database does not keep an Activity
     * alive.
     */
    @AppScope
    @Provides
    fun providesDatabase(context: Context): AppDatabase = Room.databaseBuilder(
        context.applicationContext,
        AppDatabase::class.java,
        "lime-database",
    )
        .addMigrations(Migrations.MIGRATION_ADD_WORKBOX_MESSAGE_COLUMN_SYNCED__CHANGED_WORKBOX_MESSAGES_PRIMARY_KEY)
        .addMigrations(Migrations.ADD_IS_COPIED_COLUMNS__ADD_SYSTEM_CHAT_MESSAGE_DATA)
        .build()
}

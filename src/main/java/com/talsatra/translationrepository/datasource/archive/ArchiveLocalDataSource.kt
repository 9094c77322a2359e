/*
 * Finds a user's downloaded translation archive in local storage, unzips it, and clears the user's
 * translation directory, handing all file work to StorageUtil.
 */
package com.talsatra.translationrepository.datasource.archive

import android.content.Context

import com.talsatra.translationrepository.util.StorageUtil

import java.io.IOException

import timber.log.Timber

internal class ArchiveLocalDataSource(private val context: Context) {

    /**
     * IOException and SecurityException are logged and treated as no archive.
     */
    private fun checkArchiveExist(userId: String): Boolean {
        try {
            return StorageUtil.getArchiveFile(context, userId).exists()
        } catch (ioe: IOException) {
            Timber.e(ioe)
        } catch (se: SecurityException) {
            Timber.e(se)
        }
        return false
    }

    fun cleanTranslations(userId: String) = StorageUtil.cleanTranslationDirForUser(context, userId)

    /**
     * Returns false without unzipping when no archive exists, otherwise the unzip result.
     */
    fun extractArchive(userId: String): Boolean {
        if (!checkArchiveExist(userId)) {
            return false
        }
        return StorageUtil.unzipArchiveFile(context, userId)
    }
}

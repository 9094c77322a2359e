/*
 * Reads a user's translation file on the IO dispatcher, preferring the exact language directory
 * and otherwise the first directory that shares the base language.
 */
package com.talsatra.translationrepository.datasource.translation

import android.content.Context
import com.talsatra.translationrepository.util.StorageUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class TranslationDataSource(
    private val context: Context
) {

    /**
     * Yields null when neither an exact nor a base-language directory exists.
     */
    suspend fun readTranslationFileForUserAndLang(userId: String, language: String): String? = withContext(Dispatchers.IO) {
        if (StorageUtil.checkExactTranslationFileExist(context, userId, language)) {
            StorageUtil.readTranslationFileForUserAndLang(context, userId, language)
        } else {
            // Fall back to the first directory matching the base language (e.g. "en" for "en_US")
            val prefix = language.split("_")[0]
            val fileName = StorageUtil.getUsersTranslationDirectories(context, userId)
                .firstOrNull {
                    // This is a plain string prefix test, so for "en_US" a directory named "en_GB"
                    // also matches, and the first in listing order wins.
                    it.startsWith(prefix)
                }

            fileName?.let {
                StorageUtil.readTranslationFileForUserFromDirectory(context, userId, it)
            }
        }
    }
}

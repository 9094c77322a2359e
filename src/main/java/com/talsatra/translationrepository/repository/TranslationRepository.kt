package com.talsatra.translationrepository.repository

import com.talsatra.translationrepository.datasource.translation.TranslationDataSource
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Instance of this class is responsible for reading translations from json file
 */
internal class TranslationRepository (
    private val dataSource: TranslationDataSource,
    private val gson: Gson
) {

    /**
     * Generics are erased at runtime, so Gson needs this token to build a Map<String, String>.
     */
    private val type = object : TypeToken<Map<String, String>>() {}.type

    /**
     * Load translation for current language
     *
     * @param userId
     * @param lang
     * @return empty map if there is no translation or it can't be parsed
     */
    suspend fun loadTranslation(userId: String, lang: String): Map<String, String> = withContext(Dispatchers.IO) {
        val data = dataSource.readTranslationFileForUserAndLang(userId, lang)
        if (!data.isNullOrEmpty()) {
            try {
                gson.fromJson<Map<String, String>>(data, type)
            } catch (e: JsonSyntaxException) {
                Timber.e(e)
                mapOf()
            }
        } else {
            mapOf()
        }
    }
}

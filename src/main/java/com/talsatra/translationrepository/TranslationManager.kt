/*
 * Keeps a process-wide map from translation key to text, loaded for one user and the device's
 * default locale, and answers lookups with a caller-supplied fallback. loadTranslations launches a
 * coroutine that clears the map, fetches through TranslationRepository, copies in non-null values,
 * records the user and language as current and then notifies the listener. Every map access
 * synchronizes on the map itself. A repeated call with the same user and language is ignored while
 * its load runs, and a call with different ones cancels the running load. Once
 * registerBroadcastReceiver is called, locale changes reload for the current user.
 */
package com.talsatra.translationrepository

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.talsatra.translationrepository.datasource.translation.TranslationDataSource
import com.talsatra.translationrepository.repository.TranslationRepository
import com.google.gson.Gson

import java.util.HashMap
import java.util.Locale
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

import timber.log.Timber

object TranslationManager {

    /**
     * The latest load coroutine; its isActive flag decides whether a new call is skipped or
     * cancels it.
     */
    private var job: Job? = null

    /**
     * The SupervisorJob keeps a failed load from cancelling the scope, so later loads can still
     * launch; the failure is only logged here.
     */
    private val errorHandler = CoroutineExceptionHandler { coroutineContext, throwable ->
        Timber.e(throwable, "error while ${coroutineContext.job}")
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default + errorHandler)

    /**
     * The progress fields hold the parameters of the load in flight and are cleared only when it
     * completes successfully.
     */
    private var progressUserId: String? = null
    /**
     * Stays null until the first load completes, so updates made before then go nowhere.
     */
    internal var currentUserId: String? = null
    private var progressLanguage: String? = null
    internal var currentLanguage: String? = null
    private var onTranslationLoadEventListener: OnTranslationLoadEventListener? = null
    /**
     * Before any load has completed currentUserId is null and a locale change triggers nothing.
     */
    private val languageChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            currentUserId?.let {
                loadTranslations(it, context)
            }
        }
    }
    internal val translations = HashMap<String, String>()

    /**
     * A null key, a missing key and an empty stored value all return defaultValue; for example,
     * "title" mapped to "" gives back the default.
     */
    fun getTranslation(key: String?, defaultValue: String): String {
        Timber.d("getTranslation: $key default: $defaultValue")
        val value = key?.let {
            synchronized(translations) { translations[it] }
        }
        return if (value.isNullOrEmpty()) {
            defaultValue
        } else {
            value
        }
    }

    fun loadTranslations(userId: String, context: Context) {
        // Locale.toString yields forms such as "en_US", and this string is what the repository
        // receives.
        val language = Locale.getDefault().toString()
        Timber.d("loadTranslations for user: $userId and language: $language")
        // Same user and language while active means return; any difference cancels the old job
        // before a new one starts.
        if (job?.isActive == true) {
            if (userId != progressUserId || progressLanguage != language) {
                Timber.d("skip current job as we have another params")
                job?.cancel(CancellationException("Input parameters have been changed"))
            } else {
                Timber.d("skip starting new job with similar params")
                return
            }
        }
        progressUserId = userId
        progressLanguage = language
        val repository = TranslationRepository(TranslationDataSource(context), Gson())
        job = scope.launch(CoroutineName("load-translations")) {
            // ensureActive under the lock makes a cancelled job stop before touching the map.
            // Clearing first means lookups return defaults until the new values arrive.
            synchronized(translations) {
                ensureActive()
                translations.clear()
            }
            // This local shadows the field, hence the qualified TranslationManager.translations
            // below.
            val translations = repository.loadTranslation(userId, language)
            synchronized(TranslationManager.translations) {
                ensureActive()
                // Keys with null values are left out, so lookups for them fall back to the
                // default.
                translations.forEach { (key, value) ->
                    if (value != null) {
                        TranslationManager.translations[key] = value
                    }
                }
            }
            progressUserId = null
            progressLanguage = null
            currentUserId = userId
            currentLanguage = language
            // Runs on a Dispatchers.Default thread, not the main thread.
            onTranslationLoadEventListener?.onTranslationLoad()
            Timber.d("translations were uploaded for user: $userId and language: $language")
        }
    }

    fun registerBroadcastReceiver(context: Context) {
        context.registerReceiver(
            languageChangedReceiver,
            IntentFilter(Intent.ACTION_LOCALE_CHANGED)
        )
    }

    /**
     * Loads only when no user has loaded yet or the same user is current; a different user is
     * ignored, e.g. current "a" with "b" requested does nothing.
     */
    fun reloadTranslationsForUser(context: Context, userId: String) {
        if (currentUserId == null || currentUserId == userId) {
            loadTranslations(userId, context)
        }
    }

    /**
     * Holds a single listener; each call replaces the previous one.
     */
    fun setOnTranslationLoadEventListener(listener: OnTranslationLoadEventListener) {
        this.onTranslationLoadEventListener = listener
    }
}

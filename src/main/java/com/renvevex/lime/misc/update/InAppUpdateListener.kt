package com.renvevex.lime.misc.update

/**
 * What InAppUpdateManager tells the screen that checks for updates.
 */
interface InAppUpdateListener {
    /** The user declined the Play Store update. */
    fun onGooglePlayStoreUpdateCanceled()

    /** A Play Store update is downloaded and waits to be installed. */
    fun onUpdateDownloaded()

    /** The update server lists a newer version for an install that did not come from the Play Store. */
    fun onNonGooglePlayUpdateDetected()
}

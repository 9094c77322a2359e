/*
 * Builds two email intents. One attaches the log file of a planted HLDebugTree and offers it
 * through a chooser. The other opens a mail app addressed to the support address, with a subject
 * that names the app.
 */
package com.renvevex.lime

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import timber.log.Timber

object EmailHelper {

    fun sendLogFileByEmail(context: Context) {
        ((Timber.forest().firstOrNull { it is HLDebugTree }) as? HLDebugTree)?.logFile?.let {
            logFile ->
            val attachmentUri = FileProvider.getUriForFile(context, "net.torvator.bpcastrol.fileprovider", logFile)

            val sendIntent = Intent(Intent.ACTION_SEND)
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Log File")
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Please find the attached log file.")
            sendIntent.putExtra(Intent.EXTRA_STREAM, attachmentUri)
            // Lets the app picked in the chooser read the FileProvider content URI for the
            // attachment.
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(Intent.createChooser(sendIntent, "Send Email"))
        }
    }

    @Throws(ActivityNotFoundException::class)
    fun sendFeedbackByEmail(context: Context) {
        val feedbackIntent = Intent(Intent.ACTION_SENDTO)
        val emailAddress = context.getString(R.string.SUPPORT_EMAIL)
        val label = context.applicationInfo.labelRes
        val applicationName = context.resources.getString(label)
        // Both the address and the formatted subject are URI-encoded so spaces or symbols in them
        // do not break the mailto query.
        feedbackIntent.data = Uri.parse("mailto:${Uri.encode(emailAddress)}?subject=${Uri.encode(context.getString(R.string.SUPPORT_EMAIL_SUBJECT,applicationName))}")

        // Throws ActivityNotFoundException when no installed app handles mailto, as the annotation
        // declares.
        context.startActivity(feedbackIntent)
    }

}

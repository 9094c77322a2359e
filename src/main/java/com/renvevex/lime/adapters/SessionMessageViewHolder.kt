/*
 * Base holder for session message rows: subclasses implement bind, and formatTimestamp turns a
 * timestamp in seconds into a local date string such as a weekday, month, day and year.
 */
package com.renvevex.lime.adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.renvevex.libballyhooj.client.models.SessionMessage

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

abstract class SessionMessageViewHolder(val view: View): RecyclerView.ViewHolder(view) {
    abstract fun bind(sessionMessage: SessionMessage,
             showDetails: Boolean,
             participantName: String
    )

    fun formatTimestamp(timestamp: Double) : String? {
        return try {
            val format = SimpleDateFormat("EEE, MMM dd, yyyy", Locale.getDefault())
            // The value is in seconds: toLong drops the fraction before the multiply by 1000, so
            // 1.5 becomes 1000 ms.
            format.format(Date(timestamp.toLong() * 1000))
        } catch (e: Exception) {
           // On failure the exception's text is returned and shown in place of a date, not null.
           e.toString()
        }
    }
}

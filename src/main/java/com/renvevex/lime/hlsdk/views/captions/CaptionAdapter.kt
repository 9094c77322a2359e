/*
 * Lists live captions as lines of the form "speaker: text", with the spoken text in bold. As a
 * ListAdapter it receives whole lists and lets DiffUtil, through CaptionDiffCallback, work out
 * which rows to insert, move or rebind, so only changed captions are redrawn.
 */
package com.renvevex.lime.hlsdk.views.captions

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.models.gss.av.captions.LiveCaption

class CaptionAdapter : ListAdapter<LiveCaption, CaptionAdapter.CaptionViewHolder>(
    CaptionDiffCallback
) {
    override fun onBindViewHolder(holder: CaptionViewHolder, position: Int) {
        holder.bindCaption(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CaptionViewHolder {
        return CaptionViewHolder(
            LayoutInflater.from(parent.getContext())
                .inflate(R.layout.live_caption_item, parent, false)
        )
    }

    class CaptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val view: View

        init {
            this.view = view
        }

        fun bindCaption(caption: LiveCaption) {
            val captionSpannable = SpannableStringBuilder()
                .append(caption.participant.name)
                .append(": ")
            // The bold span starts after the name and separator. For name "Ana" and caption "hi"
            // the text is "Ana: hi" and the span covers indices 5 to 7.
            val startIndex = captionSpannable.length
            captionSpannable.append(caption.caption)
            // With INCLUSIVE_EXCLUSIVE, text inserted at the span's start would also be bold and
            // text appended at its end would not; the builder is not edited after this.
            captionSpannable.setSpan(
                StyleSpan(Typeface.BOLD),
                startIndex,
                captionSpannable.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            val textView = itemView.findViewById<TextView>(R.id.caption)
            textView.text = captionSpannable
        }
    }

    object CaptionDiffCallback : DiffUtil.ItemCallback<LiveCaption>() {
        override fun areItemsTheSame(oldItem: LiveCaption, newItem: LiveCaption): Boolean {
            // Use a unique identifier for the caption, e.g., its ID
            return oldItem.id == newItem.id
        }

        /**
         * A caption whose id matches but whose speaker name or text differs is rebound in place
         * rather than removed and reinserted.
         */
        override fun areContentsTheSame(oldItem: LiveCaption, newItem: LiveCaption): Boolean {
            // Compare the content of the captions
            return oldItem.participant.name == newItem.participant.name &&
                    oldItem.caption == newItem.caption
        }
    }
}

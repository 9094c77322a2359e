/*
 * Checks the captions list from two sides: a view holder that the adapter creates for a bare
 * parent renders one caption as a single spanned string, and the diff callback decides which rows
 * are the same item and which need rebinding. Every caption comes from one helper, so each
 * assertion varies only the id, the speaker's name or the text.
 */
package com.renvevex.lime.hlsdk.views.captions

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.models.gss.av.captions.LiveCaption
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Live captions show as "speaker: text" rows, the spoken text in bold; rows are matched by id.
 */
@RunWith(RobolectricTestRunner::class)
class CaptionAdapterTest {
    /**
     * The last constructor argument is false for every caption here, so it plays no part in these
     * checks.
     */
    private fun caption(id: String, name: String, text: String) =
        LiveCaption(id, StateParticipant.Builder().setName(name).build(), text, false)

    @Test
    fun aCaptionRowShowsTheSpeakerAndTheTextInBold() {
        val parent = FrameLayout(ApplicationProvider.getApplicationContext())
        val adapter = CaptionsAdapter()
        val holder = adapter.onCreateViewHolder(parent, 0)

        holder.bindCaption(caption("1", "Ann", "hello"))

        val text = holder.itemView.findViewById<TextView>(R.id.caption).text as Spanned
        assertEquals("Ann: hello", text.toString())
        // single() fails if there is no StyleSpan or there are several, so the text must carry
        // exactly one styled run.
        val bold = text.getSpans(0, text.length, StyleSpan::class.java).single()
        assertEquals(Typeface.BOLD, bold.style)
        // Offset 5 is just past the five-character prefix of name, colon and space. The bold
        // therefore starts at the spoken text, and the speaker's name stays plain.
        assertEquals(5, text.getSpanStart(bold))
    }

    @Test
    fun rowsAreTheSameByIdAndChangeWithTextOrSpeaker() {
        val diff = CaptionAdapter.CaptionDiffCallback
        assertTrue(diff.areItemsTheSame(caption("1", "Ann", "hel"), caption("1", "Ann", "hello")))
        assertFalse(diff.areItemsTheSame(caption("1", "Ann", "hi"), caption("2", "Ann", "hi")))
        assertFalse(diff.areContentsTheSame(caption("1", "Ann", "hel"), caption("1", "Ann", "hello")))
        assertFalse(diff.areContentsTheSame(caption("1", "Ann", "hi"), caption("1", "Bob", "hi")))
        assertTrue(diff.areContentsTheSame(caption("1", "Ann", "hi"), caption("1", "Ann", "hi")))
    }
}

/*
 * Drives ParticipantListAdapter by hand, with no RecyclerView: each row is created with
 * onCreateViewHolder, bound at its position with onBindViewHolder, and read through its binding.
 * The constructor takes the viewer's and the host's ids, which decide the row titles.
 * updateParticipants sets the list and the selected and active participant ids, which decide the
 * row indicators. Clicks are observed through a ShareOptionClickListener that records
 * onParticipantChosen and ignores every other callback.
 */
package com.renvevex.lime.hlsdk.fragments

import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.test.core.app.ApplicationProvider
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.controllers.ShareOptionClickListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParticipantListAdapterTest {
    private val context = ContextThemeWrapper(
        ApplicationProvider.getApplicationContext(),
        R.style.Theme_MaterialComponents_DayNight_NoActionBar
    )
    private val chosen = mutableListOf<StateParticipant>()
    private val listener = object : ShareOptionClickListener {
        override fun onTakePhoto() {}
        override fun onShareKnowledge() {}
        override fun onParticipantChosen(participant: StateParticipant) { chosen += participant }
        override fun onFaceToFaceChosen() {}
        override fun onWhiteboard() {}
        override fun onGHoPChosen() {}
        override fun onGHoDChosen() {}
        override fun onShareScreen() {}
        override fun onDismiss() {}
    }

    /**
     * Positional constructor. Only the id and the display name vary between participants here.
     */
    private fun participant(id: String, name: String) = StateParticipant(
        id, null, name, null, null, null, true, null, false, false, null, null, null,
        emptyList(), false, true, false, 0.0, null, null, null, null, null, null, 0, false, null, false
    )

    /** The share menu lists the call's streams, titled for the viewer; a row click picks it. */
    @Test
    fun rowsAreTitledForTheViewerAndAClickChoosesTheParticipant() {
        val me = participant("p-me", "Ana")
        val host = participant("p-host", "Ben")
        val other = participant("p-3", "Cleo")
        // p-me is the viewer and p-host the host. The viewer's row reads Me, the host's row gets a
        // host suffix, and other rows keep their name.
        val adapter = ParticipantListAdapter(currentParticipantId = "p-me", currentHostId = "p-host")
        adapter.setClickListener(listener)
        // p-3 is selected and p-host is active. The host's row is activated but not selected, and
        // the third row is selected.
        adapter.updateParticipants(listOf(me, host, other), selectedParticipant = "p-3", activeParticipant = "p-host")

        val parent = FrameLayout(context)
        // View type 0 is passed for every row, since the rows are created directly rather than by
        // a RecyclerView.
        val rows = (0 until adapter.itemCount).map { position ->
            adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, position) }
        }

        assertEquals(listOf("Me", "Ben (host)", "Cleo"), rows.map { it.binding.participantName.text.toString() })
        assertTrue(rows[1].binding.selectionIndicator.isActivated)
        assertFalse(rows[1].binding.selectionIndicator.isSelected)
        assertTrue(rows[2].binding.selectionIndicator.isSelected)

        // Clicking the row's container hands the bound participant object itself to the listener,
        // exactly once.
        rows[2].binding.participantContainer.performClick()
        assertEquals(1, chosen.size)
        assertSame(other, chosen[0])
    }

    /** A null list keeps the rows, but the ids are always replaced, so null clears the indicators. */
    @Test
    fun nullListKeepsRowsButClearsIndicators() {
        val adapter = ParticipantListAdapter("p-me", "p-host")
        adapter.setClickListener(listener)
        adapter.updateParticipants(listOf(participant("p-3", "Cleo")), "p-3", "p-3")
        adapter.updateParticipants(null, null, null)

        // The row still binds the participant from the earlier list. Now that neither id is set,
        // the row shows neither activated nor selected.
        val row = adapter.onCreateViewHolder(FrameLayout(context), 0).also { adapter.onBindViewHolder(it, 0) }
        assertEquals(1, adapter.itemCount)
        assertFalse(row.binding.selectionIndicator.isActivated)
        assertFalse(row.binding.selectionIndicator.isSelected)
    }
}

/*
 * Builds dialogs from the factory on a set-up activity and drives them through their buttons and
 * list rows. The close-workbox test counts the confirm listener's calls after each button, idling
 * the main looper so that the click's posted work runs before the checks. The owner test builds a
 * workbox with two participants and two guests and records each id and name pair the chooser hands
 * back.
 */
package com.renvevex.lime.misc.dialog

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.renvevex.libballyhooj.client.models.Avatar
import com.renvevex.libballyhooj.client.models.BriefContact
import com.renvevex.lime.workbox.Guest
import com.renvevex.lime.workbox.Participant
import com.renvevex.lime.workbox.Status
import com.renvevex.lime.workbox.Workbox
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.Date

/** The workbox confirmations and the choice of a procedure's owner among its members. */
@RunWith(RobolectricTestRunner::class)
class DialogFactoryTest {

    /**
     * setup() takes the activity through its lifecycle to resumed and visible, so dialogs built on
     * it can be shown.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun closingAWorkboxIsConfirmedOnlyByThePositiveButton() {
        var confirmed = 0
        val listener = object : DialogFactory.OnConfirmListener {
            override fun onConfirmed() { confirmed++ }
        }

        val cancelled = DialogFactory.createCloseWorkboxDialog(activity, listener) as AlertDialog
        cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(0, confirmed)
        assertFalse(cancelled.isShowing)

        val accepted = DialogFactory.createCloseWorkboxDialog(activity, listener) as AlertDialog
        accepted.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(1, confirmed)
        assertFalse(accepted.isShowing)
    }

    @Test
    fun procedureOwnerRowsListParticipantsThenGuests() {
        val avatar = Avatar()
        val workbox = Workbox(
            7, null, Date(), Date(), BriefContact(id = 1, name = "Ada"), 0, Status.ASSIGNED,
            listOf(Participant(1, "Ada", true, false, true, avatar, 0), Participant(2, "Alan", false, false, true, avatar, 0)),
            null, "Pump", emptyList(), emptyList(), 0, emptyList(),
            listOf(Guest(30, "g-30", "Grace", true, 0, avatar, 0), Guest(31, "g-31", "Hedy", true, 0, avatar, 0))
        )
        val chosen = mutableListOf<Pair<Int, String>>()
        // The lambda appends every pick, so the list also shows how many callbacks each click
        // produced.
        val dialog = DialogFactory.createSelectProcedureOwnerDialog(activity, workbox) { id, name -> chosen += id to name } as AlertDialog
        dialog.show()

        // Positions 1 and 3 give the second participant and the second guest. The rows are
        // therefore the participants in order, followed by the guests in order.
        dialog.listView.performItemClick(null, 1, 1)
        dialog.show()
        dialog.listView.performItemClick(null, 3, 3)

        assertEquals(listOf(2 to "Alan", 31 to "Hedy"), chosen)
    }
}

/*
 * Tests how UiCallableViewHolder shows one contact in a hand-built row: the dimming that follows
 * reachability, which extended-info line is visible, and the name shown for an anonymous contact.
 * Each test gets a new row and holder, and bind wraps only the contact in a UiCallable whose other
 * arguments stay fixed.
 */
package com.renvevex.lime.adapters

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.test.core.app.ApplicationProvider
import com.renvevex.libballyhooj.client.models.BriefContact
import com.renvevex.lime.R
import com.renvevex.lime.contactdata.UiCallable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A contacts row: unreachable contacts are dimmed, anonymous ones get no name. */
@RunWith(RobolectricTestRunner::class)
class UiCallableViewHolderTest {

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    /**
     * The row holds just a name view, two info lines and the avatar, each under the layout id the
     * holder is built against, so no layout is inflated.
     */
    private val row = LinearLayout(context).apply {
        addView(TextView(context).apply { id = R.id.contactName })
        addView(TextView(context).apply { id = R.id.extended_info_1 })
        addView(TextView(context).apply { id = R.id.extended_info_2 })
        addView(AppCompatImageView(context).apply { id = R.id.contact_avatarImage })
    }
    private val holder = UiCallableViewHolder(row)

    /**
     * Every flag and callback is fixed and the callbacks do nothing, so a test varies only the
     * contact.
     */
    private fun bind(contact: BriefContact) = holder.bindCallable(
        UiCallable(contact, true, false, true, true, false, false, {}, {}, {}, {}, {}, {}, { false }, {}, { false }, true)
    )

    @Test
    fun unreachableContactIsDimmedAndReachableOneIsNot() {
        val contact = BriefContact(id = 5, name = "Ada Lovelace").apply {
            extendedInfo1 = "Engineer"
            reachable = false
        }
        bind(contact)
        // An unreachable contact is expected at 0.5f alpha on the name and 128 (about half of 255)
        // on the avatar image.
        assertEquals(0.5f, holder.getName().alpha)
        assertEquals(128, holder.getCallerAvatar().imageAlpha)
        assertEquals("Ada Lovelace", holder.getName().text.toString())
        assertEquals(View.VISIBLE, holder.getExtendedInfo1().visibility)
        // Only extendedInfo1 was set, so the second line is expected INVISIBLE, which keeps its
        // space, not GONE.
        assertEquals(View.INVISIBLE, holder.getExtendedInfo2().visibility)

        // The same holder and contact are bound again, so this checks that full opacity (1.0f,
        // 255) is restored, not just set once.
        contact.reachable = true
        bind(contact)
        assertEquals(1.0f, holder.getName().alpha)
        assertEquals(255, holder.getCallerAvatar().imageAlpha)
    }

    @Test
    fun anonymousContactShowsTheAnonymousLabel() {
        // This contact is built with a string id, and its given name is expected to give way to
        // the anonymous label.
        bind(BriefContact(id = "anon-17", name = "Guest 17"))
        assertEquals(context.getString(R.string.anonymous), holder.getName().text.toString())
    }
}

/*
 * Supplies the pages of the invite pager: an external-guest page and an internal-participant page,
 * both built for the same workbox id. When external invites are off, only one page exists, and
 * position 0 is shifted onto the internal page. The host fragment's child fragment manager is
 * searched by the pager's tag to reach the live internal page.
 */
package com.renvevex.lime.fragments.workbox.workbox.participants.add

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.renvevex.lime.fragments.workbox.workbox.participants.add.external.InviteWorkboxExternalParticipantFragment
import com.renvevex.lime.fragments.workbox.workbox.participants.add.internal.InviteWorkboxInternalParticipantFragment

class InviteWorkboxParticipantScreensAdapter(private val workboxId: Int,
                                             private val fragment: Fragment,
                                             private val externalParticipantsEnabled: Boolean)
    : FragmentStateAdapter(fragment) {

    companion object {
        const val TAB_EXTERNAL = 0
        const val TAB_INTERNAL = 1
    }

    /**
     * Two pages with external invites, otherwise only the internal page.
     */
    override fun getItemCount(): Int = if (externalParticipantsEnabled) 2 else 1

    override fun createFragment(position: Int): Fragment {
        // With external invites off, position 0 becomes TAB_INTERNAL (1), so the single page is
        // always the internal one.
        val pos = if (!externalParticipantsEnabled) position + 1 else position

        return when (pos) {
            TAB_EXTERNAL -> {
                InviteWorkboxExternalParticipantFragment.newInstance(workboxId)
            }

            TAB_INTERNAL -> {
                InviteWorkboxInternalParticipantFragment.newInstance(workboxId)
            }

            else -> {
                throw IllegalArgumentException("Invalid fragment position: $position while item count = $itemCount")
            }
        }
    }

    private fun getInternalInviteFragmentTag(): String {
        // FragmentStateAdapter tags each page "f" plus its item id, which defaults to the
        // position. The internal page sits at position 1 with both tabs and at position 0 when it
        // is alone.
        return "f${if (externalParticipantsEnabled) TAB_INTERNAL else 0}"
    }

    /**
     * Returns null if the pager has not created the internal page yet.
     */
    fun getInternalInviteFragment(): InviteWorkboxInternalParticipantFragment? {
        return fragment.childFragmentManager.findFragmentByTag(getInternalInviteFragmentTag())
                as InviteWorkboxInternalParticipantFragment?
    }
}

/*
 * Supplies the pages of a workbox pager. The chat page is always present, and a tasks page is
 * added only when tasksTabEnabled is true. Pager positions map to pages through TAB_CHAT and
 * TAB_TASKS. Once the pager has created the tasks page, it can be found again in the host
 * fragment's child fragment manager under the tag FragmentStateAdapter gives it.
 */
package com.renvevex.lime.fragments.workbox.workbox

import android.net.Uri

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.talsatra.baseclient.activities.annotations_activity.overlay.fragment.ticket_task.TasksFragment
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB
import com.renvevex.lime.fragments.workbox.chat.WorkboxChatFragment

import java.util.ArrayList

class WorkboxScreensAdapter(
    private val workboxId: Int,
    private val startTaskUid: String?,
    private val knowledge: ArrayList<KnowledgeBaseEntityDB>?,
    private val media: ArrayList<Uri>?,
    private val fragment: Fragment
): FragmentStateAdapter(fragment) {

    companion object {
        const val TAB_CHAT = 0
        const val TAB_TASKS = 1

        private const val BASE_TAB_COUNT = 1
        private const val FULL_TAB_COUNT = 2
    }

    /**
     * Setting this moves getItemCount between 1 and 2, but the setter does not notify the pager of
     * the change.
     */
    var tasksTabEnabled = false

    override fun getItemCount() = if (tasksTabEnabled) FULL_TAB_COUNT else BASE_TAB_COUNT

    /**
     * Positions other than 0 and 1 throw, and position 1 is only requested while the tasks tab is
     * enabled.
     */
    override fun createFragment(position: Int): Fragment {
        return when (position) {
            TAB_CHAT -> WorkboxChatFragment.newInstance(workboxId, knowledge, media)
            TAB_TASKS -> TasksFragment.newInstance("v2", workboxId, "", startTaskUid)
            else -> throw IllegalArgumentException("Invalid fragment position: $position while item count = $itemCount")
        }
    }

    /**
     * Item ids default to positions, so the tasks page is tagged "f1". This is null until the
     * pager has created that page.
     */
    val tasksFragment: TasksFragment? get() = fragment.childFragmentManager.findFragmentByTag(proceduresFragmentTag) as TasksFragment?

    // FragmentStateAdapter tags its fragments with "f" followed by the item id
    private val proceduresFragmentTag get() = "f$TAB_TASKS"

}

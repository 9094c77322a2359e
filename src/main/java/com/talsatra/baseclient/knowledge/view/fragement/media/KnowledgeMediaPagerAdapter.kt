/*
 * Supplies the pages of the full-screen knowledge pager, one KnowledgeImageMediaFragment per list
 * item. Only image entities are supported; any other type throws when its page is requested. Being
 * a state adapter, it can destroy off-screen page fragments and keep their saved state.
 */
package com.talsatra.baseclient.knowledge.view.fragement.media

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeImageEntityDB

/**
 * With this behavior constant, only the visible page fragment is resumed, and the others stop at
 * STARTED.
 */
@SuppressLint("WrongConstant")
class KnowledgeMediaPagerAdapter(fragmentManager: FragmentManager, val items: List<KnowledgeBaseEntityDB>) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Pages are created lazily as the pager asks for them.
     */
    override fun getItem(i: Int): Fragment {
        val item = items[i]
        if (item is KnowledgeImageEntityDB) {
            return KnowledgeImageMediaFragment.newInstance(item)
        } else throw IllegalArgumentException("Only image type is supported for now")
    }

    /**
     * An empty list yields a pager with no pages.
     */
    override fun getCount(): Int = items.size
}

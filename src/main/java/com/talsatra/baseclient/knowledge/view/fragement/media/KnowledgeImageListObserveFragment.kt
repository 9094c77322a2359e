/*
 * Shows a list of knowledge items as a full-screen swipeable pager that opens at a chosen
 * position. newInstance packs the list and start index into the fragment arguments, and the two
 * delegated properties read them back. onViewCreated builds a KnowledgeMediaPagerAdapter on the
 * child fragment manager and hands it to initViewPager. initViewPager places the pager at the
 * start page before turning on the fade transition.
 */
package com.talsatra.baseclient.knowledge.view.fragement.media

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.talsatra.baseclient.R
import com.talsatra.baseclient.activities.base.fragments.BaseActionBarFragment
import com.talsatra.baseclient.utils.animation.FadePageTransformer
import com.talsatra.baseclient.utils.extension.BundleExtractorDelegate
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB
import com.talsatra.common.utils.ResourcesManager

class KnowledgeImageListObserveFragment : BaseActionBarFragment() {

    // Values are read from the fragment arguments; a value of another type fails with ClassCastException
    private val images: List<KnowledgeBaseEntityDB> by BundleExtractorDelegate { thisRef: Fragment ->
        val result = thisRef.arguments?.get(ARG_IMAGES_LIST)
        if (result != null && result !is List<*>) {
            throw ClassCastException("Property $ARG_IMAGES_LIST has different class type")
        }
        // The cast is unchecked, so element types are not verified here. A list holding non-image
        // entities fails only later, in the adapter's getItem. A missing argument also throws,
        // because null cannot become a non-null List.
        result as List<KnowledgeBaseEntityDB>
    }
    private val initialPosition: Int by BundleExtractorDelegate { thisRef: Fragment ->
        val result = thisRef.arguments?.get(ARG_INITIAL_POS)
        if (result != null && result !is Int) {
            throw ClassCastException("Property $ARG_INITIAL_POS has different class type")
        }
        // A missing position throws here instead of defaulting to 0.
        result as Int
    }

    private lateinit var viewPager: ViewPager
    private lateinit var adapter: KnowledgeMediaPagerAdapter

    companion object {

        private const val ARG_IMAGES_LIST = "ARG_IMAGES_LIST"
        private const val ARG_INITIAL_POS = "ARG_INITIAL_POS"

        fun newInstance(
            images: List<KnowledgeBaseEntityDB>,
            position: Int
        ): KnowledgeImageListObserveFragment {
            val bundle = Bundle()
            // The cast requires the caller to pass an ArrayList; any other List implementation
            // throws ClassCastException at this line.
            bundle.putParcelableArrayList(ARG_IMAGES_LIST, images as ArrayList<KnowledgeBaseEntityDB>)
            bundle.putInt(ARG_INITIAL_POS, position)
            val fragment = KnowledgeImageListObserveFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getAnalyticsCategory(): String = "Knowledge Image Full View"
    override fun getActionBarTitle() = ""
    override fun getActionBarIconColor(): Int = ResourcesManager.getColor(R.color.black)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated layout must contain a ViewPager with id pager, which onViewCreated looks
        // up.
        return inflater.inflate(R.layout.fragment_main_observe, container, false)
    }

    override fun onViewCreated(root: View, savedInstanceState: Bundle?) {
        super.onViewCreated(root, savedInstanceState)
        viewPager = root.findViewById(R.id.pager)
        // Using childFragmentManager ties the page fragments to this fragment, so they are saved
        // and destroyed along with it.
        adapter = KnowledgeMediaPagerAdapter(childFragmentManager, images)
        initViewPager(initialPosition, adapter)
    }

    private fun initViewPager(pos: Int, adapter: PagerAdapter) {
        // The transformer is cleared first so the jump to the start page is not animated.
        viewPager.setPageTransformer(false, null)
        viewPager.adapter = adapter
        // Posting defers the jump until after the current layout pass. For example, with pos 3 of
        // 5 the pager shows the fourth image at once. The FadePageTransformer, set afterwards,
        // only affects later swipes.
        viewPager.post {
            viewPager.setCurrentItem(pos, false)
            viewPager.setPageTransformer(true, FadePageTransformer())
        }
    }

    override fun getActionBarMenuID(): Int = 0
}

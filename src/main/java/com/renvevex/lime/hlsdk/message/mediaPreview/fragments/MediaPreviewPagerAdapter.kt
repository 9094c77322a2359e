/*
 * Supplies one preview fragment per MediaPreviewItem to a ViewPager2. It picks a PDF preview when
 * the MIME type passes the PDF check and an image preview otherwise. Setting items refreshes the
 * whole data set, and stable ids come from each item's id.
 */
package com.renvevex.lime.hlsdk.message.mediaPreview.fragments

import android.annotation.SuppressLint

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.renvevex.lime.hlsdk.core.android_util.ExtensionConstants
import com.renvevex.lime.hlsdk.message.mediaPreview.MediaPreviewItem
import com.renvevex.lime.hlsdk.message.mediaPreview.fragments.image.ImagePreviewFragment
import com.renvevex.lime.hlsdk.message.mediaPreview.fragments.pdf.PdfPreviewFragment

class MediaPreviewPagerAdapter(fragment: Fragment):
    FragmentStateAdapter(fragment) {

    var items = listOf<MediaPreviewItem>()
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Must agree with getItemId: the state adapter treats fragments whose ids are missing here as
     * no longer present.
     */
    override fun containsItem(itemId: Long): Boolean {
        return items.any {
            it.id == itemId
        }
    }

    override fun createFragment(position: Int): Fragment {
        val item = items[position]
        return if (ExtensionConstants.isPDFMimeType(item.mimeType)) {
            PdfPreviewFragment.newInstance(item)
        } else {
            ImagePreviewFragment.newInstance(item)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        val item = items[position]
        return item.id
    }
}

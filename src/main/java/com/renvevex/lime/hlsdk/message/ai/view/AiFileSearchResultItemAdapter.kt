/*
 * Shows the files of one search result response as image thumbnails and PDF name tiles, hiding
 * long lists behind a "+N" tile. When the list has more items than defaultVisibleItemsCount and
 * the adapter is collapsed, getItemCount reports only that many slots, and getItemViewType turns
 * the last slot into the more tile. onBindViewHolder gives that tile a count taken from the full
 * list size. Tapping the tile clears collapsed and resubmits the list so every item is shown.
 * Tapping a file passes the file and the owning response to fileClickListener.
 */
package com.renvevex.lime.hlsdk.message.ai.view

import android.annotation.SuppressLint
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.ImageLoader
import coil.decode.SvgDecoder
import coil.request.ImageRequest

import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.core.android_util.ExtensionConstants
import com.renvevex.lime.hlsdk.message.ai.model.FileSearchResult
import com.renvevex.lime.hlsdk.message.ai.model.FileSearchResultResponse

internal class AiFileSearchResultItemAdapter(
    private val parent: FileSearchResultResponse,
    private val fileClickListener: (FileSearchResult, FileSearchResultResponse) -> Unit,
    private val defaultVisibleItemsCount: Int //when collapsed, the last of these slots shows +more
) :
    ListAdapter<FileSearchResult, RecyclerView.ViewHolder>(FileDiffCallback) {

    /**
     * Starts true and is set false only by the more tile; nothing here sets it back, so once
     * expanded the adapter stays expanded.
     */
    private var collapsed = true


    /**
     * Items are matched by fileName, so two results with the same name count as one item; their
     * contents count as unchanged while fileUrl stays equal.
     */
    object FileDiffCallback : DiffUtil.ItemCallback<FileSearchResult>() {
        override fun areItemsTheSame(oldItem: FileSearchResult, newItem: FileSearchResult): Boolean {
            return oldItem.fileName == newItem.fileName
        }

        override fun areContentsTheSame(oldItem: FileSearchResult, newItem: FileSearchResult): Boolean {
            return oldItem.fileUrl == newItem.fileUrl
        }
    }

    /**
     * True only when the full list is strictly longer than the visible count, so a list of exactly
     * defaultVisibleItemsCount shows every item and no more tile.
     */
    private val collapsable: Boolean
        get() = super.getItemCount() > defaultVisibleItemsCount

    /**
     * Example: with 10 files and defaultVisibleItemsCount 4, this reports 4 slots while collapsed
     * and all 10 once expanded.
     */
    override fun getItemCount(): Int {
        if (collapsable && collapsed) {
            return defaultVisibleItemsCount
        }
        return super.getItemCount()
    }

    // View types: 1 = image, 2 = PDF, 99 = +more
    override fun getItemViewType(position: Int): Int {
        if ((collapsable && collapsed) && position >= defaultVisibleItemsCount - 1) {
            //the last visible slot becomes the +more item
            return AiFileSearchResultItemAdapterKt.ITEM_TYPE_MORE
        }
        return if (ExtensionConstants.isPDFMimeType(getItem(position).mimeType)) {
            AiFileSearchResultItemAdapterKt.AI_SEARCH_RESULT_ITEM_TYPE_PDF
        } else AiFileSearchResultItemAdapterKt.AI_SEARCH_RESULT_ITEM_TYPE_IMAGE
    }

    /**
     * The more slot binds the hidden count: with 10 files and 4 slots it shows 10 - (4 - 1) = 7,
     * which are the items at positions 3 to 9 that the tile replaces.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is FileSearchResultImageViewHolder -> holder.bind(getItem(position))
            is FileSearchResultPDFViewHolder -> holder.bind(getItem(position))
            is FileSearchResultMoreViewHolder -> holder.bind(super.getItemCount() - (defaultVisibleItemsCount - 1))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            AiFileSearchResultItemAdapterKt.AI_SEARCH_RESULT_ITEM_TYPE_IMAGE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.chat_ai_file_search_item_image, parent, false)
                FileSearchResultImageViewHolder(view)
            }

            AiFileSearchResultItemAdapterKt.AI_SEARCH_RESULT_ITEM_TYPE_PDF -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.chat_ai_file_search_item_pdf, parent, false)
                FileSearchResultPDFViewHolder(view)
            }

            AiFileSearchResultItemAdapterKt.ITEM_TYPE_MORE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.chat_ai_file_search_item_more, parent, false)
                FileSearchResultMoreViewHolder(view)
            }

            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    inner class FileSearchResultImageViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        private val fileImage: AppCompatImageView = view.findViewById(R.id.file_image)
        /**
         * Loads the file URL into the thumbnail through Coil's shared loader, decoding SVG and
         * showing the placeholder until the load finishes; parent here is the adapter's response,
         * not the ViewGroup from onCreateViewHolder.
         */
        fun bind(file: FileSearchResult) {
            val uri = Uri.parse(file.fileUrl)
            val imageLoader: ImageLoader = Coil.imageLoader(fileImage.context)
            val request = ImageRequest.Builder(fileImage.context)
                .data(uri)
                .target(fileImage)
                .crossfade(true)
                .decoderFactory(SvgDecoder.Factory())
                .placeholder(R.drawable.ic_file_solid_white)
                .build()
            imageLoader.enqueue(request)
            view.setOnClickListener {
                fileClickListener.invoke(file, parent)
            }
        }
    }

    inner class FileSearchResultPDFViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.findViewById(R.id.file_name)
        fun bind(file: FileSearchResult) {
            name.text = file.fileName
            view.setOnClickListener {
                fileClickListener.invoke(file, parent)
            }
        }
    }

    inner class FileSearchResultMoreViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        private val remaining: TextView = view.findViewById(R.id.remaining_items)

        @SuppressLint("SetTextI18n")
        fun bind(count: Int) {
            remaining.text = "+$count"
            view.setOnClickListener {
                collapsed = false
                val list = currentList
                // Submitting null and then the same list forces a fresh diff from empty, because
                // ListAdapter ignores a resubmitted identical list and would not redraw with the
                // larger item count.
                submitList(null)
                submitList(list)
            }
        }
    }
}

/*
 * Shows files picked for a chat message as rows, each with a thumbnail or type icon, a close icon
 * and the file name. The adapter edits the ArrayList handed to its constructor in place, so the
 * caller's list and the rows stay the same object. refresh replaces that list's contents and
 * removeFromList drops one item, and each is followed by a full redraw. A tap anywhere on a row
 * passes its item to the OnRemoveClickListener.
 */
package com.renvevex.lime.hlsdk.views.chatbox

import android.graphics.Bitmap
import android.os.Build
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.core.android_util.ExtensionConstants
import com.renvevex.lime.hlsdk.misc.theme.ThemeManager
import com.renvevex.lime.hlsdk.views.chatbox.models.AttachItem
import com.renvevex.lime.hlsdk.views.chatbox.models.OnRemoveClickListener

class AttachmentAdapter(private val attachList: ArrayList<AttachItem>,
                        val onclick: OnRemoveClickListener): RecyclerView.Adapter<AttachmentAdapter.AttachmentViewHolder>() {

    class AttachmentViewHolder(val view: View,
                               val onclick: OnRemoveClickListener): RecyclerView.ViewHolder(view) {

        val image: AppCompatImageView = view.findViewById<AppCompatImageView>(R.id.attach_item_image)
        val closeIcon: AppCompatImageView = view.findViewById<AppCompatImageView>(R.id.attach_item_remove_btn)
        val fileName: TextView = view.findViewById<TextView>(R.id.file_name)

        /**
         * Picks the icon by mime type in the order PDF, video, then anything else, passing each
         * drawable id through ThemeManager first.
         */
        private fun setIcon(item: AttachItem, imageView: AppCompatImageView) {
            if (ExtensionConstants.isPDFMimeType(item.mimeType)) {
                imageView.setImageResource(ThemeManager.getInstance().getDrawableResourceId(R.drawable.hltheme_ic_file_pdf_solid))
            } else if (ExtensionConstants.isVideoMimeType(item.mimeType)) {
                imageView.setImageResource(ThemeManager.getInstance().getDrawableResourceId(R.drawable.hltheme_ic_videocam))
            } else {
                imageView.setImageResource(ThemeManager.getInstance().getDrawableResourceId(R.drawable.hltheme_ic_file_solid))
            }
        }

        fun bind(item: AttachItem) {
            // Thumbnails are only available from API 29; otherwise fall back to a type icon
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    // 512 by 512 is the requested thumbnail size. Any failure, such as a file with
                    // no thumbnail, falls back to the type icon.
                    val thumbnail: Bitmap = view.context.contentResolver.loadThumbnail(item.uri,
                        Size(512, 512), null)
                    image.setImageBitmap(thumbnail)
                }
                catch (e: Exception){
                    setIcon(item, image)
                }
            }
            else {
                setIcon(item, image)
            }
            closeIcon.setImageResource(ThemeManager.getInstance().getDrawableResourceId(R.drawable.hltheme_ic_x_mark))
            fileName.text = item.fileName
            view.setOnClickListener {
                onclick.onClickToRemove(item)
            }
        }
    }

    override fun getItemCount(): Int {
        return attachList.size
    }

    fun refresh(list: ArrayList<AttachItem>?) {
        // The list is copied before clearing because the caller may pass attachList itself, and
        // clear() would otherwise empty it before addAll. A null list leaves zero rows.
        val items = list?.toList()
        attachList.clear()
        if (items != null) {
            attachList.addAll(items)
        }
        notifyDataSetChanged()
    }
    fun removeFromList(item: AttachItem) {
        // Removes the first element equal to item, if there is one. A missing item changes nothing
        // but still triggers the redraw.
        attachList.remove(item)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: AttachmentViewHolder, position: Int) {
        holder.bind(attachList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttachmentViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.attachment_chat_item,
            parent, false)
        return AttachmentViewHolder(view, onclick)
    }

}

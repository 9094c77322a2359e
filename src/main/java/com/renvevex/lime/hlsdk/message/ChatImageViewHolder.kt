/*
 * Binds a chat row that shows an image or video attachment with a preview and a file name. The row
 * can also show upload progress, a date header and sender details, plus an analyze button and a
 * more button where the layout has them. bind checks the item type, lets the base holder bind,
 * then fills the info views and finally the preview. setupImageView picks the URI and mime type
 * based on whether the message is still pending. load then chooses between Picasso, a platform
 * video thumbnail and a plain placeholder. Click, long click and the more button all call back
 * into the ChatMessageUi.
 */
package com.renvevex.lime.hlsdk.message

import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.Size
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import com.squareup.picasso.Picasso
import com.renvevex.libballyhooj.utils.HLMarkdownUtils
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.core.android_util.ExtensionConstants
import com.renvevex.lime.hlsdk.message.ai.util.AiAgentUtil
import com.renvevex.lime.hlsdk.misc.PictureManager
import com.renvevex.lime.hlsdk.misc.ResourceManager
import timber.log.Timber

class ChatImageViewHolder (view: View) : AbsChatViewHolder(view) {

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun generateThumbnailFromResourceUri(resourceUri:Uri): Bitmap? {
        var thumbnailBitmap:Bitmap? = null
        try {
            thumbnailBitmap = view.context.contentResolver.loadThumbnail(resourceUri, Size(512, 512), null)
        }catch (ex:Exception){
            Timber.e(ex)
        }
        return thumbnailBitmap
    }

    private fun setImageClickListeners(imageView: AppCompatImageView, chatMessageUi: ChatMessageUi) {
        imageView.setOnClickListener {
            chatMessageUi.onItemClick(chatMessageUi, imageView.context)
        }
        // Returning true consumes the long press, so the click listener does not also fire.
        imageView.setOnLongClickListener {
            chatMessageUi.onItemLongClick(it, chatMessageUi)
            return@setOnLongClickListener true
        }
    }

    private fun load(imageUri: Uri?, mimeType: String?, placeholderDrawableId: Int, imageView:AppCompatImageView){
        // A recycled view may still have a pending Picasso request from its previous item.
        // Cancelling it stops that result from landing on this row.
        Picasso.get().cancelRequest(imageView)
        if(ExtensionConstants.isNativelySupportedImageType(mimeType)){
            // Images are scaled to fit inside 512x512 with their aspect ratio kept, and the
            // placeholder shows until loading ends.
            Picasso.get()
                .load(imageUri)
                .resize(512, 512)
                .centerInside()
                .placeholder(placeholderDrawableId)
                .transform(PictureManager.DocumentExifTransform(imageView.context, imageUri))
                .into(imageView)
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && imageUri != null && ExtensionConstants.isVideoMimeType(mimeType)) {
            // The placeholder is set first because the thumbnail may come back null. This branch
            // needs Android 10 or later and a non-null URI.
            imageView.setImageResource(placeholderDrawableId)
            // На Android 10+ пробуем создать thumbnail при помощи loadThumbnail()
            val thumbnailBitmap = generateThumbnailFromResourceUri(imageUri)
            if (thumbnailBitmap != null) {
                imageView.setImageBitmap(thumbnailBitmap)
            }
        }else{
            // Если на таком устройстве мы не можем создать thumbnail, то  используем placeholder
            imageView.setImageResource(placeholderDrawableId)
        }
    }

    private fun setupImageView(chatMessageUi: ChatMessageUi) {
        val imageView = view.findViewById<AppCompatImageView>(R.id.chat_image)
        val attachment = chatMessageUi.messageAttachment
        // With no attachment or no mime type, the item is treated as JPEG. The placeholder is
        // chosen from this type in either case.
        val mimeType = attachment?.mimeType ?: "image/jpeg"
        val placeholderDrawableId = ResourceManager.getPlaceholderBasedOnMimeType(mimeType)
        // A pending message still points at its local resource, so its real type and resourceUri
        // are used. A sent message shows its thumbnailUri and is loaded as a JPEG. For example, a
        // pending video/mp4 goes to the video-thumbnail branch of load, while the same video, once
        // sent, is loaded from its thumbnail as an image.
        val actualMimeType = if (chatMessageUi.isPendingMessage) {
            mimeType
        } else {
            "image/jpeg"
        }
        val imageUri = if (chatMessageUi.isPendingMessage) {
            attachment?.resourceUri
        }else{
            attachment?.thumbnailUri
        }
        load(imageUri, actualMimeType, placeholderDrawableId, imageView)
        setImageClickListeners(imageView, chatMessageUi)
    }

    private fun showInfoViews(
        showDate: Boolean, showUser: Boolean,
        dateContainer: View, avatarHolder: FrameLayout, user: TextView
    ) {
        dateContainer.visibility = if (showDate) View.VISIBLE else View.GONE
        user.visibility = if (showUser) View.VISIBLE else View.GONE
        // INVISIBLE rather than GONE keeps the avatar's space in the row when the sender is
        // hidden.
        avatarHolder.visibility = if (showUser) View.VISIBLE else View.INVISIBLE
    }

    private fun setupInfoViews(
        showDate: Boolean, fileMessageUi: ChatMessageUi,
        prevMessageYear: Int, showUser: Boolean
    ) {
        val dateTextView = view.findViewById<TextView>(R.id.date_text)
        val dateContainer = view.findViewById<View>(R.id.date_container)
        val user = view.findViewById<TextView>(R.id.user)
        val avatarHolder = view.findViewById<FrameLayout>(R.id.avatar)
        val filenameTextView = view.findViewById<TextView>(R.id.resource_name)
        // The progress bar follows isDownloading. A null content name leaves the file name empty.
        view.findViewById<ProgressBar>(R.id.uploading_progress).visibility =
            if (fileMessageUi.isDownloading) View.VISIBLE else View.GONE
        filenameTextView.text = fileMessageUi.messageAttachment?.contentName

        showInfoViews(showDate, showUser, dateContainer, avatarHolder, user)

        if (showDate) {
            // The short day-month form is used when the year matches the previous message;
            // otherwise the form with year and weekday is used.
            dateTextView.text =
                if (fileMessageUi.timestamp.year == prevMessageYear)
                    fileMessageUi.timestamp.formatAsDayMonth()
                else
                    fileMessageUi.timestamp.formatAsYearMonthDayDayOfWeek()
        }

        if (showUser) {
            user.text = fileMessageUi.participant?.name ?: ""
            PictureManager.getInstance()
                .loadAvatarIntoInCallView(
                    view.context,
                    avatarHolder,
                    fileMessageUi.participant
                )
        }

        // This button and the more button exist only in some layouts, so both lookups are nullable
        // and skipped when the view is missing.
        val analyzeImageButton: Button? = view.findViewById(R.id.analize_image_button)
        if(analyzeImageButton != null) {
            // Check mime-type of the image before showing the button
            val mimeType:String = HLMarkdownUtils.getAttachmentMimeType(fileMessageUi.chatMessage)
            val mimeTypeSupported = AiAgentUtil.isFileAnalyzeSupported(mimeType)
            // Analysis is offered only for supported mime types, and only once the message is no
            // longer pending.
            if(mimeTypeSupported && !fileMessageUi.isPendingMessage) {
                analyzeImageButton.visibility = View.VISIBLE
                analyzeImageButton.setOnClickListener {
                    fileMessageUi.onAnalyzeImageClick(
                        fileMessageUi,
                        view.context
                    )
                }
            }else{
                analyzeImageButton.visibility = View.GONE
            }
        }
        val moreButton: AppCompatImageButton? = view.findViewById(R.id.icon_more)
        if(moreButton != null) {
            if(!fileMessageUi.isPendingMessage) {
                moreButton.visibility = View.VISIBLE
                moreButton.setOnClickListener {
                    // The more button opens the same handler as a long press on the image.
                    fileMessageUi.onItemLongClick(it, fileMessageUi)
                }
            }else{
                moreButton.visibility = View.GONE
            }
        }
    }

    override fun bind(
        chatMessageUi: ChatMessageItem,
        showDate: Boolean,
        prevMessageYear: Int,
        showUser: Boolean
    ) {
        require(chatMessageUi is ChatMessageUi)
        super.bind(chatMessageUi, showDate, prevMessageYear, showUser)
        val fileMessageUi = chatMessageUi

        setupInfoViews(showDate, fileMessageUi, prevMessageYear, showUser)
        setupImageView(chatMessageUi)
    }
}

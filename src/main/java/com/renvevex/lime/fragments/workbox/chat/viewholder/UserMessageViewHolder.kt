/*
 * Base holder for user chat rows. It fills the time, sender name, avatar, delivery icon, edited
 * mark, failure views, background and click handlers from one WorkboxChatMessageUi. Subclasses
 * override bind, call super.bind first, then fill their own content views. Visibility of the
 * header group, the error group and the edited mark is set on each bind, because a recycled holder
 * keeps whatever the last message left.
 */
package com.renvevex.lime.fragments.workbox.chat.viewholder

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.talsatra.baseclient.utils.extension.hide
import com.talsatra.baseclient.utils.extension.show
import com.renvevex.lime.R
import com.renvevex.lime.fragments.workbox.chat.WorkboxChatMessageUi
import com.renvevex.lime.hlsdk.misc.extensions.addForegroundRipple
import com.renvevex.lime.misc.PictureManager
import com.renvevex.lime.misc.Util
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage.Status
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

abstract class UserMessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
	private val shortTime: TextView = view.findViewById<TextView>(R.id.message_time)
	private val avatar: AppCompatImageView = view.findViewById<AppCompatImageView>(R.id.user_avatar)
	private val username: TextView = view.findViewById<TextView>(R.id.user_title)
	private val messageContainer: View = view.findViewById<View>(R.id.message_item_container)
	private val errorIcon: View = view.findViewById<View>(R.id.message_small_error)
	private val errorMessage: View = view.findViewById<View>(R.id.error_failed_to_send)
	private val errorRetry: View = view.findViewById<View>(R.id.error_tap_retry)
	/**
	 * Nullable because some layouts lack this view. The ?. call in bind then skips it.
	 */
	private val isEdited = view.findViewById<View?>(R.id.message_is_edited)
	private val deliveryStatusIcon: ImageView = view.findViewById<ImageView>(R.id.message_delivery_status)

	init {
		// Added once at construction rather than per bind, since the ripple does not depend on the
		// message.
		itemView.addForegroundRipple()
	}

	open fun bind(messageUi: WorkboxChatMessageUi) {
		shortTime.text = formatShortMessageDate(messageUi.message.sentTime)
		username.text = messageUi.senderName

		// The avatar, time, name and delivery icon show or hide together. When showAvatar is
		// false, avatar loading and the delivery icon choice are skipped.
		avatar.isVisible = messageUi.showAvatar
		shortTime.isVisible = messageUi.showAvatar
		username.isVisible = messageUi.showAvatar
		deliveryStatusIcon.isVisible = messageUi.showAvatar
		isEdited?.isVisible = messageUi.message.edited

		if (messageUi.showAvatar) {
			PictureManager.getInstance()
				.loadImageIntoView(messageUi.message.sender?.avatarUrl, avatar)

			// INVALID hides the icon. Otherwise read beats received beats sent: readStatus ALL
			// gives message_read whatever receivedStatus is. Received ALL with read not ALL gives
			// message_received. Anything else gives message_sent.
			if (messageUi.receivedStatus != BaseWorkboxChatMessage.DeliveryStatus.INVALID) {
				deliveryStatusIcon.show()

				deliveryStatusIcon.setImageResource(
					when {
						messageUi.readStatus == BaseWorkboxChatMessage.DeliveryStatus.ALL -> {
							R.drawable.message_read
						}

						messageUi.receivedStatus == BaseWorkboxChatMessage.DeliveryStatus.ALL -> {
							R.drawable.message_received
						}

						else -> R.drawable.message_sent
					}
				)
			} else {
				deliveryStatusIcon.hide()
			}
		}

		errorIcon.isVisible = messageUi.showErrorFailed
		errorMessage.isVisible = messageUi.showErrorFailed
		errorRetry.isVisible = messageUi.showErrorFailed

		// The editing highlight overrides every status. Statuses outside the three listed keep the
		// background from the previous bind.
		if (messageUi.isEditing) {
			messageContainer.setBackgroundColor(
				Util.getAttributeColor(messageContainer.context, R.attr.colorTertiaryContainer)
			)
		} else when (messageUi.message.status) {
			Status.Unsent -> messageContainer.setBackgroundColor(Color.TRANSPARENT)
			Status.SentSuccessfully -> messageContainer.setBackgroundColor(Color.TRANSPARENT)
			Status.Failed -> messageContainer.setBackgroundColor(
				Util.getAttributeColor(messageContainer.context, R.attr.colorErrorContainer)
			)
			else -> Unit
		}

		// Both listeners are replaced on each bind and capture the current message, so a recycled
		// row reports the message it now shows.
		messageContainer.setOnClickListener {
			messageUi.onClickListener.invoke(messageUi.message)
		}

		messageContainer.setOnLongClickListener {
			messageUi.onLongClickListener.invoke(messageUi.message)
			// Returning true consumes the long press, so Android does not also deliver a click.
			return@setOnLongClickListener true
		}
	}
	
	/**
	 * Gives the 24-hour hours and minutes in the default locale, for example 14:05. If formatting
	 * throws IllegalArgumentException, it logs the error and returns Date.toString instead.
	 */
	protected fun formatShortMessageDate(date: Date): String {
		return try {
			SimpleDateFormat("HH:mm", Locale.getDefault()).format(date)
		} catch (e: IllegalArgumentException) {
			Timber.e(e, "Failed to format message date")
			date.toString()
		}
	}
}

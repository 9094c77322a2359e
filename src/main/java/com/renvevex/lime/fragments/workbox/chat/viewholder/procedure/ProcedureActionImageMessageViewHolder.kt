/*
 * Binds a procedure step answered with an image. After the base bind it sets the step name and
 * caption, then loads the image into the content view with a photo placeholder.
 */
package com.renvevex.lime.fragments.workbox.chat.viewholder.procedure

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talsatra.common.utils.ImageManager
import com.renvevex.lime.R
import com.renvevex.lime.fragments.workbox.chat.WorkboxChatMessageUi
import com.renvevex.lime.fragments.workbox.chat.viewholder.UserMessageViewHolder
import com.renvevex.lime.workboxmessages.data.entity.ImageWorkboxChatMessage

class ProcedureActionImageMessageViewHolder(view: View) : UserMessageViewHolder(view) {
	private val stepActionNumber: TextView = view.findViewById<TextView>(R.id.step_action_number)
	private val imageView: ImageView = view.findViewById<ImageView>(R.id.content_image)
	private val actionName: TextView = view.findViewById<TextView>(R.id.action_name)

	override fun bind(messageUi: WorkboxChatMessageUi) {
		super.bind(messageUi)

		val message = messageUi.message
		// Throws IllegalArgumentException if the message is not an image message. requireNotNull
		// throws the same when procedureInfo is null.
		require(message is ImageWorkboxChatMessage)

		val procedureInfo = requireNotNull(message.procedureInfo)
		actionName.text = procedureInfo.name
		stepActionNumber.text = procedureInfo.stepCaption
		// The remote url is preferred. Only when it is exactly empty is localUri used; a blank url
		// of spaces is still passed on.
		val imageUri = message.url.ifEmpty { message.localUri }
		ImageManager.displayImage(imageUri, imageView, R.drawable.photo_placeholder)
	}
}

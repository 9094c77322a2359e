/*
 * Binds a video message tied to a procedure action. Only a still placeholder image is shown, next
 * to the action name and the step caption taken from the procedure info.
 */
package com.renvevex.lime.fragments.workbox.chat.viewholder.procedure

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.talsatra.common.utils.ImageManager
import com.renvevex.lime.R
import com.renvevex.lime.fragments.workbox.chat.WorkboxChatMessageUi
import com.renvevex.lime.fragments.workbox.chat.viewholder.UserMessageViewHolder
import com.renvevex.lime.workboxmessages.data.entity.VideoWorkboxChatMessage

class ProcedureActionVideoMessageViewHolder(view: View) : UserMessageViewHolder(view) {
  private val stepActionNumber: TextView = view.findViewById(R.id.step_action_number)
  private val imageView: ImageView = view.findViewById(R.id.content_image)
  private val actionName: TextView = view.findViewById(R.id.action_name)

  override fun bind(messageUi: WorkboxChatMessageUi) {
    super.bind(messageUi)
    val message = messageUi.message
    // Throws IllegalArgumentException for any other message type or when procedure info is
    // missing.
    require(message is VideoWorkboxChatMessage)
    val procedureInfo = requireNotNull(message.procedureInfo)
    actionName.text = procedureInfo.name
    stepActionNumber.text = procedureInfo.stepCaption
    // A null or empty placeholderUrl falls back to localPlaceholderUri. The photo_placeholder
    // drawable is passed along with whichever source is chosen.
    ImageManager.displayImage(
      if (message.placeholderUrl.isNullOrEmpty()) message.localPlaceholderUri else message.placeholderUrl,
      imageView, R.drawable.photo_placeholder
    )
  }
}

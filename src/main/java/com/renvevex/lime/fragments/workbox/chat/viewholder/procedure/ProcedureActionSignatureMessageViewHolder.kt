/*
 * Binds a chat message that carries an image for a procedure action. It fills in the action name
 * and step caption from the message's procedure info, then shows the image from its remote URL, or
 * from the local URI when the URL is empty.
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

class ProcedureActionSignatureMessageViewHolder(view: View) : UserMessageViewHolder(view) {
  private val stepActionNumber: TextView = view.findViewById(R.id.step_action_number)
  private val imageView: ImageView = view.findViewById(R.id.content_image)
  private val actionName: TextView = view.findViewById(R.id.action_name)

  override fun bind(messageUi: WorkboxChatMessageUi) {
    super.bind(messageUi)

    val message = messageUi.message
    // Throws IllegalArgumentException unless the message is an ImageWorkboxChatMessage with
    // non-null procedure info, so only such messages may be routed here.
    require(message is ImageWorkboxChatMessage)
    val procedureInfo = requireNotNull(message.procedureInfo)
    // Clears the image left by the previously bound item before the new one is requested.
    imageView.setImageDrawable(null)
    actionName.text = procedureInfo.name
    stepActionNumber.text = procedureInfo.stepCaption
    val url = message.url
    ImageManager.displayImage(if (url.isEmpty()) message.localUri else url, imageView)
  }
}

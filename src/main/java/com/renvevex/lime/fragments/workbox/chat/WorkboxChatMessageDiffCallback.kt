/*
 * Tells RecyclerView's DiffUtil how to compare chat message UI items: the message uuid decides
 * identity, and content equality compares status, display flags, edit state and receipt state,
 * with message text checked only for text-like types.
 */
package com.renvevex.lime.fragments.workbox.chat

import androidx.recyclerview.widget.DiffUtil
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage

object WorkboxChatMessageDiffCallback : DiffUtil.ItemCallback<WorkboxChatMessageUi>() {

    override fun areItemsTheSame(
        oldItem: WorkboxChatMessageUi,
        newItem: WorkboxChatMessageUi
    ): Boolean {

        // Matching on uuid lets a message whose other fields change be treated as the same row and
        // updated in place.
        return oldItem.message.uuid == newItem.message.uuid
    }

    override fun areContentsTheSame(
        oldItem: WorkboxChatMessageUi,
        newItem: WorkboxChatMessageUi
    ): Boolean {

        // The first matching branch wins, and only the old item's type is checked; a Text message
        // moving from Unsent to SentSuccessfully takes the first branch, where the changed status
        // counts as a change.
        return when {

            // Text-like messages also compare their content
            oldItem.message.type == BaseWorkboxChatMessage.Type.Text
                    || oldItem.message.type == BaseWorkboxChatMessage.Type.System
                    || oldItem.message.type == BaseWorkboxChatMessage.Type.QRMessage -> {

                oldItem.message.content == newItem.message.content
                        && oldItem.message.status == newItem.message.status
                        && oldItem.showAvatar == newItem.showAvatar
                        && oldItem.showErrorFailed == newItem.showErrorFailed
                        && oldItem.message.edited == newItem.message.edited
                        && oldItem.isEditing == newItem.isEditing
                        && oldItem.receivedStatus == newItem.receivedStatus
                        && oldItem.readStatus == newItem.readStatus
            }

            // A successful send of an unsent message does not count as a content change
            oldItem.message.status == BaseWorkboxChatMessage.Status.Unsent
                    && newItem.message.status == BaseWorkboxChatMessage.Status.SentSuccessfully -> {

                // Status is left out here, so a non-text message moving from Unsent to
                // SentSuccessfully with all flags equal counts as unchanged and its row is not
                // rebound.
                oldItem.showAvatar == newItem.showAvatar
                        && oldItem.showErrorFailed == newItem.showErrorFailed
                        && oldItem.message.edited == newItem.message.edited
                        && oldItem.isEditing == newItem.isEditing
                        && oldItem.receivedStatus == newItem.receivedStatus
                        && oldItem.readStatus == newItem.readStatus
            }

            else -> {

                // Other types skip content and compare status plus the same flags as the branches
                // above.
                oldItem.message.status == newItem.message.status
                        && oldItem.showAvatar == newItem.showAvatar
                        && oldItem.showErrorFailed == newItem.showErrorFailed
                        && oldItem.message.edited == newItem.message.edited
                        && oldItem.isEditing == newItem.isEditing
                        && oldItem.receivedStatus == newItem.receivedStatus
                        && oldItem.readStatus == newItem.readStatus
            }
        }
    }
}

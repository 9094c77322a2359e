/*
 * Renders system events in the chat, such as workbox state changes, participants joining or
 * leaving, live sessions and guest invites, as one localized text line. bind gets the text from
 * getMessage, which maps each subtype to a resource string and fills it with names and with times
 * converted from seconds by the date helpers. Only the guest-added event shows the resend-invite
 * button, whose click reports the participant id to the optional callback.
 */
package com.renvevex.lime.fragments.workbox.chat.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talsatra.common.utils.DateUtils
import com.talsatra.common.utils.ResourcesManager
import com.talsatra.common.utils.TimeUtils
import com.renvevex.lime.R
import com.renvevex.lime.fragments.workbox.chat.WorkboxChatMessageUi
import com.renvevex.lime.workboxmessages.data.entity.SystemWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.SystemWorkboxMessageSubtype
import com.renvevex.lime.workboxmessages.data.entity.system.GuestAddedWorkboxChatMessage
import java.util.concurrent.TimeUnit

/**
 * onResendInvite is optional; when it is null, clicks on the button do nothing.
 */
class SystemMessageViewHolder(
        view: View,
        private val onResendInvite: ((participantId: Int) -> Unit)? = null
) : RecyclerView.ViewHolder(view) {

    private val message: TextView = view.findViewById(R.id.message)
    /**
     * Nullable because the layout may not contain this button; every use goes through safe calls.
     */
    private val resendInviteButton: TextView? = view.findViewById(R.id.resend_invite_button)

    fun bind(messageUi: WorkboxChatMessageUi) {
        if (messageUi.message is SystemWorkboxChatMessage) {
            message.text = getMessage(messageUi)

            if ((messageUi.message as SystemWorkboxChatMessage).subtype == SystemWorkboxMessageSubtype.GuestAdded) {
                resendInviteButton?.visibility = View.VISIBLE
                val participantId = (messageUi.message as SystemWorkboxChatMessage).systemMessageData.participantId
                // The listener captures this bind's participant id, so rebinding a recycled holder
                // replaces it with the new message's id.
                resendInviteButton?.setOnClickListener {
                    onResendInvite?.invoke(participantId)
                }
            } else {
                resendInviteButton?.visibility = View.GONE
                // Clearing the listener stops a recycled holder from resending an invite for an
                // earlier guest message.
                resendInviteButton?.setOnClickListener(null)
            }
        } else {
            // Messages that are not SystemWorkboxChatMessage show their raw content and no button;
            // the click listener is left unchanged.
            message.text = messageUi.message.content
            resendInviteButton?.visibility = View.GONE
        }
    }

    /**
     * Because this is a when expression without an else, every subtype needs a branch, so a new
     * subtype will not compile until one is added here.
     */
    private fun getMessage(ui: WorkboxChatMessageUi): String {
        val systemMessage = ui.message as SystemWorkboxChatMessage
        return when (systemMessage.subtype) {
            // Workbox open, close and reopen events show the participant with both date and time;
            // participant add and remove events show the time only.
            SystemWorkboxMessageSubtype.WorkboxOpened -> {
                getString(R.string.system_message_opened_workbox, systemMessage.systemMessageData.participantName, systemMessage.systemMessageData.actionTime)
            }
            SystemWorkboxMessageSubtype.WorkboxClosed -> {
                getString(R.string.system_message_closed_workbox, systemMessage.systemMessageData.participantName, systemMessage.systemMessageData.actionTime)
            }
            SystemWorkboxMessageSubtype.WorkboxReopened -> {
                getString(R.string.system_message_reopened_workbox, systemMessage.systemMessageData.participantName, systemMessage.systemMessageData.actionTime)
            }
            SystemWorkboxMessageSubtype.ParticipantAdded -> {
                getStringWithTimeOnly(R.string.joined_the_ticket, systemMessage.systemMessageData.participantName, systemMessage.systemMessageData.actionTime)
            }
            SystemWorkboxMessageSubtype.ParticipantRemoved -> {
                getStringWithTimeOnly(R.string.user_left_ticket, systemMessage.systemMessageData.participantName, systemMessage.systemMessageData.actionTime)
            }
            // This resource is formatted with the time alone, without a participant name.
            SystemWorkboxMessageSubtype.LiveSessionStarted -> {
                val message = ResourcesManager.getString(R.string.live_session_started)
                String.format(message, getActionTimeAsReadableString(systemMessage.systemMessageData.actionTime))
            }
            SystemWorkboxMessageSubtype.LiveSessionEnded -> {
                val timeStr = getActionTimeAsReadableString(systemMessage.systemMessageData.actionTime)
                val duration = systemMessage.systemMessageData.duration
                // Durations are in seconds. A value of 59 takes the seconds plural with 59. A
                // value of 60 or more, for example 125, is passed to getDurationInMinutesRoundUp,
                // and its result both picks the minutes plural and fills it.
                if (duration >= TimeUnit.MINUTES.toSeconds(1)) {
                    //duration in minutes
                    val durationInMinutes = TimeUtils.getDurationInMinutesRoundUp(duration.toLong())
                    ResourcesManager.getQuantityString(R.plurals.live_session_ended_minutes, durationInMinutes, timeStr, durationInMinutes)
                } else {
                    //duration in seconds
                    ResourcesManager.getQuantityString(R.plurals.live_session_ended_seconds, duration, timeStr, duration)
                }
            }
            SystemWorkboxMessageSubtype.GuestAdded -> {
                // Throws IllegalArgumentException if a GuestAdded subtype arrives on another
                // message class; it also smart-casts systemMessage for the next call.
                require(systemMessage is GuestAddedWorkboxChatMessage)
                getGuestAddedMessage(systemMessage)
            }
            // Guest joined and removed texts take names only and no time; the removal text also
            // names who removed the guest.
            SystemWorkboxMessageSubtype.GuestJoined -> ResourcesManager.getString(R.string.system_message_guest_joined, systemMessage.systemMessageData.participantName)
            SystemWorkboxMessageSubtype.GuestRemoved -> ResourcesManager.getString(R.string.system_message_guest_removed, systemMessage.systemMessageData.participantName, systemMessage.systemMessageData.byParticipantName)
        }
    }

    /**
     * Format arguments are, in order, participant name, date, then time, all from the same action
     * time in seconds; a null name is formatted as the text null.
     */
    private fun getString(messageResId: Int, participantName: String?, actionTime: Int): String {
        val resMessageFormat = ResourcesManager.getString(messageResId)
        return String.format(resMessageFormat, participantName, getActionDateAsReadableString(actionTime), getActionTimeAsReadableString(actionTime))
    }

    private fun getStringWithTimeOnly(messageResId: Int, participantName: String?, actionTime: Int): String {
        val resMessageFormat = ResourcesManager.getString(messageResId)
        return String.format(resMessageFormat, participantName,  getActionTimeAsReadableString(actionTime))
    }

    /**
     * Creates the string for guest added system message
     */
    private fun getGuestAddedMessage(message: GuestAddedWorkboxChatMessage): String {
        // Any action other than join_session or start_procedure, including null, is described as a
        // chat invite.
        val whatStr = when (message.action) {
            "join_session" -> ResourcesManager.getString(R.string.system_message_guest_invite_video_call)
            "start_procedure" -> ResourcesManager.getString(R.string.system_message_guest_invite_procedure)
            else -> ResourcesManager.getString(R.string.system_message_guest_invite_chat)
        }
        // An unknown or missing invite type yields an empty channel phrase rather than failing.
        val howStr = when (message.inviteType) {
            "email" -> ResourcesManager.getString(R.string.system_message_guest_invite_email)
            "phone" -> ResourcesManager.getString(R.string.system_message_guest_invite_sms)
            "email_and_phone" -> ResourcesManager.getString(R.string.system_message_guest_invite_email_and_phone)
            else -> ""
        }
        val resMessageFormat = ResourcesManager.getString(R.string.system_message_guest_invited)
        // Argument order is guest name, what, how, then inviter; the resource's placeholders must
        // match this order.
        return String.format(resMessageFormat,
                message.systemMessageData.participantName,
                whatStr,
                howStr,
                message.systemMessageData.byParticipantName
        )
    }

    /**
     * Return just the time portion of an action time given in seconds.
     */
    private fun getActionTimeAsReadableString(actionTime: Int): String {
        // actionTime is widened to Long before the conversion, so 90 seconds becomes 90000
        // milliseconds.
        return DateUtils.toTimeStringLocalized(TimeUnit.SECONDS.toMillis(actionTime.toLong()))
    }

    /**
     * Return just the date portion of an action time given in seconds.
     */
    private fun getActionDateAsReadableString(actionTime: Int): String {
        return DateUtils.toStandardDateFormat(TimeUnit.SECONDS.toMillis(actionTime.toLong()))
    }
}

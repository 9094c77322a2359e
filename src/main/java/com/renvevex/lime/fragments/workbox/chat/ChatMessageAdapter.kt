/*
 * Maps each chat list item to a numeric view type, inflates the layout and holder that belong to
 * that type, and binds the holder. getItemViewType first asks getProcedureMessageViewType, which
 * reads procedure info on user messages, and falls back to a check on the message class when that
 * returns null. onCreateViewHolder turns the number back into a holder, and both sides share the
 * private constants in the companion object. A new message kind therefore needs a constant, a
 * branch in the type mapping and a branch in onCreateViewHolder. onBindViewHolder binds only
 * UserMessageViewHolder and SystemMessageViewHolder instances. List diffing is delegated to
 * WorkboxChatMessageDiffCallback.
 */
package com.renvevex.lime.fragments.workbox.chat

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTaskStep
import com.renvevex.lime.R
import com.renvevex.lime.fragments.workbox.chat.model.DateWorkboxChatMessage
import com.renvevex.lime.fragments.workbox.chat.model.UnreadMessagesLine
import com.renvevex.lime.fragments.workbox.chat.viewholder.AudioMessageViewHolder
import com.renvevex.lime.fragments.workbox.chat.viewholder.DocumentMessageViewHolder
import com.renvevex.lime.fragments.workbox.chat.viewholder.ImageMessageViewHolder
import com.renvevex.lime.fragments.workbox.chat.viewholder.QRMessageViewHolder
import com.renvevex.lime.fragments.workbox.chat.viewholder.SystemMessageViewHolder
import com.renvevex.lime.fragments.workbox.chat.viewholder.TextMessageViewHolder
import com.renvevex.lime.fragments.workbox.chat.viewholder.UnreadMessagesLineViewHolder
import com.renvevex.lime.fragments.workbox.chat.viewholder.UserMessageViewHolder
import com.renvevex.lime.fragments.workbox.chat.viewholder.VideoMessageViewHolder
import com.renvevex.lime.fragments.workbox.chat.viewholder.procedure.ProcedureActionCheckboxMessageViewHolder
import com.renvevex.lime.fragments.workbox.chat.viewholder.procedure.ProcedureActionImageMessageViewHolder
import com.renvevex.lime.fragments.workbox.chat.viewholder.procedure.ProcedureActionQrMessageViewHolder
import com.renvevex.lime.fragments.workbox.chat.viewholder.procedure.ProcedureActionSelectMessageViewHolder
import com.renvevex.lime.fragments.workbox.chat.viewholder.procedure.ProcedureActionSignatureMessageViewHolder
import com.renvevex.lime.fragments.workbox.chat.viewholder.procedure.ProcedureActionTextMessageViewHolder
import com.renvevex.lime.fragments.workbox.chat.viewholder.procedure.ProcedureActionVideoMessageViewHolder
import com.renvevex.lime.fragments.workbox.chat.viewholder.procedure.ProcedureFinishMessageViewHolder
import com.renvevex.lime.fragments.workbox.chat.viewholder.procedure.ProcedureForwardMessageViewHolder
import com.renvevex.lime.fragments.workbox.chat.viewholder.procedure.ProcedureStateMessageViewHolder
import com.renvevex.lime.fragments.workbox.chat.viewholder.procedure.ProcedureStepFinishMessageViewHolder
import com.renvevex.lime.fragments.workbox.chat.viewholder.procedure.ProcedureStepStartMessageViewHolder
import com.renvevex.lime.workboxmessages.data.entity.AudioWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.DocumentWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.ImageWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.ProcedureStateWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.QRWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.SystemWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.TextWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.UserWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.VideoWorkboxChatMessage
import timber.log.Timber

/**
 * onResendGuestInvite receives a chat id and is handed only to holders created for SYSTEM_MESSAGE.
 */
class ChatMessageAdapter(
    private val onResendGuestInvite: (chatId: Int) -> Unit
) : ListAdapter<WorkboxChatMessageUi, RecyclerView.ViewHolder>(WorkboxChatMessageDiffCallback) {

    /**
     * The procedure mapping takes precedence over the class branches. For example, a
     * UserWorkboxChatMessage whose procedureInfo has type "PROCEDURE_ACTION" and subtype
     * "CHECKBOX" gets 101, even if its class would also match a branch below.
     */
    override fun getItemViewType(position: Int): Int {
        val workboxChatMessage: WorkboxChatMessageUi = getItem(position)

        // A null from the procedure mapping falls through to the class checks, where the first
        // matching branch wins and anything unmatched is shown as plain text.
        return this.getProcedureMessageViewType(workboxChatMessage)
            ?: when (workboxChatMessage.message) {
            is DateWorkboxChatMessage -> DATE_MESSAGE
            is SystemWorkboxChatMessage -> SYSTEM_MESSAGE
            is TextWorkboxChatMessage -> TEXT_MESSAGE
            is ImageWorkboxChatMessage -> IMAGE_MESSAGE
            is VideoWorkboxChatMessage -> VIDEO_MESSAGE
            is DocumentWorkboxChatMessage -> DOCUMENT_MESSAGE
            is AudioWorkboxChatMessage -> AUDIO_MESSAGE
            is QRWorkboxChatMessage -> QR_MESSAGE
            is UnreadMessagesLine -> UNREAD_MESSAGES_LINE
            is ProcedureStateWorkboxChatMessage -> when ((workboxChatMessage.message as ProcedureStateWorkboxChatMessage).procedureState) {
                // NEW gets the forward layout, and CANCELED and ENDED share the finish layout.
                // Every other state gets the generic state holder.
                ProcedureState.NEW -> PROCEDURE_STATE_FORWARD
                ProcedureState.CANCELED, ProcedureState.ENDED -> PROCEDURE_STATE_FINISH
                else -> PROCEDURE_STATE
            }
            else -> TEXT_MESSAGE // default case
        }
    }

    /**
     * Returns null unless the message is a UserWorkboxChatMessage with non-null procedureInfo of a
     * recognised type and subtype. A null result is not an error: the message is then typed by its
     * class. Type and subtype are compared as exact, case-sensitive strings.
     */
    private fun getProcedureMessageViewType(ui: WorkboxChatMessageUi): Int? {
        val message: BaseWorkboxChatMessage? = ui.message
        if (message is UserWorkboxChatMessage) {
            return message.procedureInfo?.let {
                if ("PROCEDURE_ACTION" == it.type) {
                    when (it.subtype) {
                        "CHECKBOX" -> PROCEDURE_ACTION_TYPE_CHECKBOX
                        "TEXT_INPUT" -> PROCEDURE_ACTION_TYPE_TEXT_INPUT
                        "SELECT_OPTION" -> PROCEDURE_ACTION_TYPE_SELECT_OPTION
                        "SCAN_BARCODE" -> PROCEDURE_ACTION_TYPE_SCAN_BARCODE
                        "TAKE_IMAGE" -> PROCEDURE_ACTION_TYPE_TAKE_IMAGE
                        "RECORD_VIDEO" -> PROCEDURE_ACTION_TYPE_RECORD_VIDEO
                        "SIGNATURE" -> PROCEDURE_ACTION_TYPE_SIGNATURE
                        else -> null
                    }
                } else if ("PROCEDURE_STEP_PROGRESS" == it.type) {
                    // The subtype is parsed into a step event. Completed and skipped steps share
                    // the finish view, so a skipped step looks the same as a completed one.
                    when (TicketTaskStep.getEventFromString(it.subtype)) {
                        TicketTaskStep.TicketTaskStepEvent.STEP_STARTED -> PROCEDURE_STEP_STARTED
                        TicketTaskStep.TicketTaskStepEvent.STEP_COMPLETED, TicketTaskStep.TicketTaskStepEvent.STEP_SKIPPED -> PROCEDURE_STEP_COMPLETED
                        else -> {
                            // Unknown events are logged as errors and yield null, so the message
                            // falls back to its class-based view type instead of failing.
                            Timber.e("Unknown procedure step state event: ${it.subtype}")
                            null
                        }
                    }
                } else {
                    // A procedureInfo of any other type leaves the message to the class-based
                    // mapping.
                    null
                }
            }
        }

        // Reached only when the message is not a UserWorkboxChatMessage, including when it is
        // null.
        return null
    }

    /**
     * Each layout is inflated with attachToRoot false, so the RecyclerView itself adds the view to
     * the list. parent is still passed so that the layout parameters from the XML apply.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            TEXT_MESSAGE -> TextMessageViewHolder(inflater.inflate(R.layout.workbox_chat_message_text, parent, false))
            // Dates reuse SystemMessageViewHolder with their own layout and no resend callback, so
            // they are bound by the system branch of onBindViewHolder.
            DATE_MESSAGE -> SystemMessageViewHolder(inflater.inflate(R.layout.workbox_chat_message_date, parent, false))
            SYSTEM_MESSAGE -> SystemMessageViewHolder(inflater.inflate(R.layout.workbox_chat_message_system, parent, false), onResendGuestInvite)
            // The four media types share one layout but use different holder classes.
            IMAGE_MESSAGE -> ImageMessageViewHolder(inflater.inflate(R.layout.workbox_chat_message_media, parent, false))
            VIDEO_MESSAGE -> VideoMessageViewHolder(inflater.inflate(R.layout.workbox_chat_message_media, parent, false))
            DOCUMENT_MESSAGE -> DocumentMessageViewHolder(inflater.inflate(R.layout.workbox_chat_message_media, parent, false))
            AUDIO_MESSAGE -> AudioMessageViewHolder(inflater.inflate(R.layout.workbox_chat_message_media, parent, false))
            QR_MESSAGE -> QRMessageViewHolder(inflater.inflate(R.layout.workbox_chat_message_qr, parent, false))
            UNREAD_MESSAGES_LINE -> UnreadMessagesLineViewHolder(inflater.inflate(R.layout.workbox_chat_message_unread_messages_line, parent, false))
            // Each procedure view type has its own layout and holder. The else branch below
            // catches any type without a branch here.
            PROCEDURE_STATE_FORWARD -> ProcedureForwardMessageViewHolder(inflater.inflate(R.layout.workbox_procedure_forward_chat_message, parent, false))
            PROCEDURE_STATE_FINISH -> ProcedureFinishMessageViewHolder(inflater.inflate(R.layout.workbox_procedure_finish_chat_message, parent, false))
            PROCEDURE_STATE -> ProcedureStateMessageViewHolder(inflater.inflate(R.layout.workbox_procedure_state_chat_message, parent, false))
            PROCEDURE_STEP_STARTED -> ProcedureStepStartMessageViewHolder(inflater.inflate(R.layout.workbox_procedure_chat_message_step_start, parent, false))
            PROCEDURE_STEP_COMPLETED -> ProcedureStepFinishMessageViewHolder(inflater.inflate(R.layout.workbox_procedure_chat_message_step_finish, parent, false))
            PROCEDURE_ACTION_TYPE_CHECKBOX -> ProcedureActionCheckboxMessageViewHolder(inflater.inflate(R.layout.workbox_procedure_chat_message_checkbox, parent, false))
            PROCEDURE_ACTION_TYPE_TEXT_INPUT -> ProcedureActionTextMessageViewHolder(inflater.inflate(R.layout.workbox_procedure_chat_message_text, parent, false))
            PROCEDURE_ACTION_TYPE_SELECT_OPTION -> ProcedureActionSelectMessageViewHolder(inflater.inflate(R.layout.workbox_procedure_chat_message_select, parent, false))
            PROCEDURE_ACTION_TYPE_SCAN_BARCODE -> ProcedureActionQrMessageViewHolder(inflater.inflate(R.layout.workbox_procedure_chat_message_qr, parent, false))
            PROCEDURE_ACTION_TYPE_TAKE_IMAGE -> ProcedureActionImageMessageViewHolder(inflater.inflate(R.layout.workbox_procedure_chat_message_image, parent, false))
            PROCEDURE_ACTION_TYPE_RECORD_VIDEO -> ProcedureActionVideoMessageViewHolder(inflater.inflate(R.layout.workbox_procedure_chat_message_video, parent, false))
            PROCEDURE_ACTION_TYPE_SIGNATURE -> ProcedureActionSignatureMessageViewHolder(inflater.inflate(R.layout.workbox_procedure_chat_message_signature, parent, false))
            else -> TextMessageViewHolder(inflater.inflate(R.layout.workbox_chat_message_text, parent, false))
        }
    }

    /**
     * A holder is bound only if it is a UserMessageViewHolder or a SystemMessageViewHolder. Any
     * other holder gets no bind call and keeps whatever its construction set up.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is UserMessageViewHolder -> holder.bind(getItem(position))
            is SystemMessageViewHolder -> holder.bind(getItem(position))
            else -> return
        }
    }

    /**
     * The values only need to be distinct, because RecyclerView pools recycled holders by view
     * type. A duplicate would hand a holder of the wrong class to another kind of message.
     */
    companion object {
        private const val TEXT_MESSAGE = 1
        private const val DATE_MESSAGE = 2
        private const val SYSTEM_MESSAGE = 3
        private const val IMAGE_MESSAGE = 4
        private const val VIDEO_MESSAGE = 5
        private const val DOCUMENT_MESSAGE = 6
        private const val AUDIO_MESSAGE = 7
        private const val QR_MESSAGE = 8
        private const val UNREAD_MESSAGES_LINE = 9

        /**
         * Procedure-state types are numbered after the action types, although they are declared
         * first.
         */
        private const val PROCEDURE_STATE_FORWARD = 108
        private const val PROCEDURE_STATE_FINISH = 109
        private const val PROCEDURE_STATE = 110

        /**
         * Types for step-progress events, which getProcedureMessageViewType derives from the
         * procedureInfo subtype.
         */
        private const val PROCEDURE_STEP_STARTED = 111
        private const val PROCEDURE_STEP_COMPLETED = 112

        /**
         * Action types 101–107 match the subtype strings read in getProcedureMessageViewType.
         */
        private const val PROCEDURE_ACTION_TYPE_CHECKBOX = 101
        private const val PROCEDURE_ACTION_TYPE_TEXT_INPUT = 102
        private const val PROCEDURE_ACTION_TYPE_SELECT_OPTION = 103
        private const val PROCEDURE_ACTION_TYPE_SCAN_BARCODE = 104
        private const val PROCEDURE_ACTION_TYPE_TAKE_IMAGE = 105
        private const val PROCEDURE_ACTION_TYPE_RECORD_VIDEO = 106
        private const val PROCEDURE_ACTION_TYPE_SIGNATURE = 107
    }
}

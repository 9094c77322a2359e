/*
 * Bottom sheet of actions for one chat message. newInstance stores the message id, the uuid and
 * five visibility flags in the arguments, so they survive recreation. onViewInflated reads them
 * back and wires each option view through option. option sets the view's visibility and, on tap,
 * passes the matching callback to the parent fragment if that fragment implements
 * WorkboxMessageBottomDialogListener, then dismisses. Delete is the only action keyed by uuid;
 * every other action gets the integer id.
 */
package com.renvevex.lime.fragments.workbox.chat.messageDialog

import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import com.talsatra.baseclient.knowledge.view.fragement.dialog.BaseBottomSheetDialogFragment
import com.renvevex.lime.R

/**
 * Options for one chat message: retry, copy text, delete, edit, read by. Only the options whose
 * flag is set are shown; the chosen one goes to the parent fragment when it is a
 * WorkboxMessageBottomDialogListener, and the dialog closes.
 */
class WorkboxMessageBottomDialog : BaseBottomSheetDialogFragment() {

    interface WorkboxMessageBottomDialogListener {
        fun onMessageDelete(messageUuid: String)
        fun onMessageRetry(messageId: Int)
        fun onMessageCopyText(messageId: Int)
        fun onMessageEdit(messageId: Int)
        fun onMessageReadBy(messageId: Int)
    }

    companion object {
        private const val ARG_MESSAGE_ID = "message_id"
        private const val ARG_MESSAGE_UUID = "message_uuid"
        private const val ARG_SHOW_RETRY = "show_retry"
        private const val ARG_SHOW_COPY_TEXT = "show_copy_text"
        private const val ARG_SHOW_DELETE = "show_delete"
        private const val ARG_SHOW_EDIT = "show_edit"
        private const val ARG_SHOW_READ_BY = "show_read_by"

        fun newInstance(
            messageId: Int,
            messageUuid: String,
            showRetryItem: Boolean,
            showCopyTextItem: Boolean,
            showDeleteItem: Boolean,
            showEditItem: Boolean,
            showReadByItem: Boolean
        ) = WorkboxMessageBottomDialog().apply {
            arguments = bundleOf(
                ARG_MESSAGE_ID to messageId,
                ARG_MESSAGE_UUID to messageUuid,
                ARG_SHOW_RETRY to showRetryItem,
                ARG_SHOW_COPY_TEXT to showCopyTextItem,
                ARG_SHOW_DELETE to showDeleteItem,
                ARG_SHOW_EDIT to showEditItem,
                ARG_SHOW_READ_BY to showReadByItem
            )
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_workbox_message_options

    override fun onViewInflated(contentView: View) {
        val args = requireArguments()
        // A missing id reads as 0, the Bundle default.
        val messageId = args.getInt(ARG_MESSAGE_ID)
        val messageUuid = args.getString(ARG_MESSAGE_UUID).orEmpty()
        // A missing flag reads as false, so each option stays hidden unless newInstance asked for
        // it.
        option(contentView, R.id.message_option_retry, args.getBoolean(ARG_SHOW_RETRY)) { it.onMessageRetry(messageId) }
        option(contentView, R.id.message_option_copy_text, args.getBoolean(ARG_SHOW_COPY_TEXT)) { it.onMessageCopyText(messageId) }
        option(contentView, R.id.message_option_delete, args.getBoolean(ARG_SHOW_DELETE)) { it.onMessageDelete(messageUuid) }
        option(contentView, R.id.message_option_edit, args.getBoolean(ARG_SHOW_EDIT)) { it.onMessageEdit(messageId) }
        option(contentView, R.id.message_option_read_by, args.getBoolean(ARG_SHOW_READ_BY)) { it.onMessageReadBy(messageId) }
    }

    private fun option(
        contentView: View,
        viewId: Int,
        shown: Boolean,
        action: (WorkboxMessageBottomDialogListener) -> Unit
    ) {
        // Every option id must exist in the layout; a null view fails on the next line.
        val view = contentView.findViewById<View>(viewId)
        view.isVisible = shown
        view.setOnClickListener {
            (parentFragment as? WorkboxMessageBottomDialogListener)?.let(action)
            // Dismisses whether or not a listener handled the choice.
            dismiss()
        }
    }
}

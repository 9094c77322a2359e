/*
 * Shows a bottom sheet of attachment options and reports the picked one to the parent fragment,
 * but only when that parent implements OnOptionSelectedListener. Each option's click handler calls
 * the matching listener method and then dismisses the sheet, even when the parent does not
 * implement the listener. The knowledge option's visibility is read from the argument that
 * newInstance stores.
 */
package com.renvevex.lime.fragments.workbox.chat

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.talsatra.baseclient.knowledge.view.fragement.dialog.BaseBottomSheetDialogFragment
import com.renvevex.lime.R

/**
 * Create instances with newInstance, which puts the knowledge flag in arguments; the public
 * no-arg constructor is there for fragment recreation.
 */
class WorkboxAddChatAttachmentDialog : BaseBottomSheetDialogFragment() {

    companion object {

        const val TAG = "WorkboxAddChatAttachmentDialog"

        private const val ARG_KNOWLEDGE_ENABLED = "knowledge_enabled"


        /**
         * Storing the flag in arguments lets it survive fragment recreation, since onViewInflated
         * reads it back from there rather than from a field.
         */
        fun newInstance(knowledgeEnabled: Boolean): WorkboxAddChatAttachmentDialog {

            val dialog = WorkboxAddChatAttachmentDialog()
            dialog.arguments = bundleOf(
                ARG_KNOWLEDGE_ENABLED to knowledgeEnabled
            )

            return dialog
        }

    }

    override fun getLayoutId(): Int {

        return R.layout.dialog_workbox_add_attachment
    }

    override fun onViewInflated(contentView: View) {

        // parentFragment is read at click time, so a sheet shown from an activity or from a
        // fragment that does not implement the listener just closes without any callback.
        contentView.findViewById<View>(R.id.upload_with_gallery).setOnClickListener {

            val parent: Fragment? = parentFragment
            if (parent is OnOptionSelectedListener) {
                parent.onUploadWithGallery()
            }

            dismiss()
        }

        contentView.findViewById<View>(R.id.upload_with_document).setOnClickListener {

            val parent: Fragment? = parentFragment
            if (parent is OnOptionSelectedListener) {
                parent.onUploadWithDocument()
            }

            dismiss()
        }

        contentView.findViewById<View>(R.id.capture_image).setOnClickListener {

            val parent: Fragment? = parentFragment
            if (parent is OnOptionSelectedListener) {
                parent.onCaptureImage()
            }

            dismiss()
        }

        contentView.findViewById<View>(R.id.capture_video).setOnClickListener {

            val parent: Fragment? = parentFragment
            if (parent is OnOptionSelectedListener) {
                parent.onRecordVideo()
            }

            dismiss()
        }

        contentView.findViewById<View>(R.id.scan_qr).setOnClickListener {

            val parent: Fragment? = parentFragment
            if (parent is OnOptionSelectedListener) {
                parent.onScanQr()
            }

            dismiss()
        }

        // When arguments exist but lack the flag, getBoolean falls back to true and the option
        // shows; only an explicit false or null arguments hide it.
        val uploadWithKnowledgeView = contentView.findViewById<View>(R.id.upload_with_knowledge)
        // Hidden when no arguments were supplied
        uploadWithKnowledgeView.visibility =
            if (arguments?.getBoolean(ARG_KNOWLEDGE_ENABLED, true) == true) View.VISIBLE else View.GONE
        uploadWithKnowledgeView.setOnClickListener {

            val parent: Fragment? = parentFragment
            if (parent is OnOptionSelectedListener) {
                parent.onUploadWithKnowledge()
            }

            dismiss()
        }
    }

    /**
     * The hosting parent fragment implements this; each method stands for one option and is called
     * just before the sheet dismisses itself.
     */
    interface OnOptionSelectedListener {

        fun onUploadWithKnowledge()

        fun onUploadWithGallery()

        fun onUploadWithDocument()

        fun onCaptureImage()

        fun onRecordVideo()

        fun onScanQr()
    }

}

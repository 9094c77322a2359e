/*
 * Holds state for the attachment options dialog: whether knowledge is enabled.
 */
package com.renvevex.lime.fragments.workbox.chat

data class AttachmentOptionsDialog(
    val knowledgeEnabled: Boolean
)

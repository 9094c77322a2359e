/*
 * Routes a knowledge item picked during a call to HLClient. In give-help mode a DOCUMENT or IMAGE
 * becomes a PDF or image knowledge item. In quick-knowledge mode the URI is sent as an overlay,
 * and any other mode is only logged.
 */
package com.renvevex.lime.services

import android.net.Uri
import com.talsatra.common.help_lightning.TorvaTorInCallHandler
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.events.KnowledgeType
import timber.log.Timber

object HLInCallHandler: TorvaTorInCallHandler {

    const val MODE_GIVE_HELP = "give_help"
    const val MODE_QUICK_KNOWLEDGE = "quick_knowledge"

    override fun onKnowledgeSelected(localUri: Uri, knowledgeType: String, selectionMode: String?) {
        if (selectionMode == MODE_GIVE_HELP) {
            // Knowledge types other than DOCUMENT and IMAGE are dropped without logging.
            when (knowledgeType) {
            "DOCUMENT" -> HLClient.onKnowledgeSelected(localUri, KnowledgeType.PDF)
            "IMAGE" -> HLClient.onKnowledgeSelected(localUri, KnowledgeType.IMAGE)
            }
        } else if (selectionMode == MODE_QUICK_KNOWLEDGE) {
            HLClient.onQuickKnowledgeOverlaySelected(localUri);
        } else {
            // A null selection mode also lands here.
            Timber.e("onKnowledgeSelected, unknown selection mode: %s", selectionMode)
        }
    }

}

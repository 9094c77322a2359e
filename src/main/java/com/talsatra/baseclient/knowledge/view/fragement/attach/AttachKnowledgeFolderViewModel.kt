/*
 * Passes a picked knowledge item to the in-call handler as a file Uri, then sets onItemSelected to
 * true so an observing screen can react. The private MutableLiveData is written only inside the
 * helper's callback. Observers see it only through the read-only LiveData view.
 */
package com.talsatra.baseclient.knowledge.view.fragement.attach

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talsatra.baseclient.activities.main_activity.fragments.details.ItemClickProcessHelper
import com.talsatra.common.BaseTalsaTraApplication
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB
import java.io.File

class AttachKnowledgeFolderViewModel : ViewModel() {

    private val _onItemSelected: MutableLiveData<Boolean> = MutableLiveData()
    val onItemSelected: LiveData<Boolean> = _onItemSelected

    fun onItemSelected(
        clickHelper: ItemClickProcessHelper,
        knowledgeItem: KnowledgeBaseEntityDB,
        source: String?,
    ) {
        // The lambda receives a local path from the helper. That path becomes a file Uri and is
        // passed on with the item's entity type and the caller's source, which may be null.
        clickHelper.handleOpenKnowledgeItemError(
            "DOWNLOAD_BEFORE_OPEN_ERROR", knowledgeItem,
            false
        ) { pathToArt ->
            BaseTalsaTraApplication.getInstance().getHLInCallHandler().onKnowledgeSelected(
                Uri.fromFile(File(pathToArt)),
                knowledgeItem.knowledgeEntityType,
                source,
            )
            // Setting value must happen on the main thread, so the helper has to invoke this
            // callback there. True is the only value ever written.
            _onItemSelected.value = true
        }
    }
}

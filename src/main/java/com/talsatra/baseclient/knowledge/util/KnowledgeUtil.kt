package com.talsatra.baseclient.knowledge.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.talsatra.baseclient.activities.base.BaseFragmentNavigationManager
import com.talsatra.baseclient.knowledge.model.enums.sort.KnowledgeSortType
import com.talsatra.common.BaseTalsaTraApplication
import com.talsatra.common.utils.Log
import com.talsatra.baseclient.R
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeDocument
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseUriEntityDB
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeImageEntityDB
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB
import android.content.ActivityNotFoundException
import com.talsatra.baseclient.activities.main_activity.fragments.details.ItemClickProcessHelper
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeDocumentEntityDB
import com.talsatra.common.utils.IntentUtil
import java.util.Locale

/**
 * Knowledge rules of the client screens (the shared ones are in com.talsatra.common.utils.KnowledgeUtil).
 */
object KnowledgeUtil {

    fun interface OnCanDownloadOfflineListener {
        fun onResult(canDownloadOffline: Boolean)
    }

    /**
     * Items can be added to a folder only by knowledge editors and managers.
     */
    @JvmStatic
    fun isKnowledgeContainerEditable(container: KnowledgeBaseEntityDB?): Boolean =
        container != null && (com.talsatra.common.utils.KnowledgeUtil.hasKnowledgeEditorPermissions()
                || com.talsatra.common.utils.KnowledgeUtil.hasKnowledgeManagerPermissions())

    @JvmStatic
    fun hasKnowledgeManagerPermissions(): Boolean =
        com.talsatra.common.utils.KnowledgeUtil.hasKnowledgeManagerPermissions()

    /**
     * The procedures among the items, in their order.
     */
    @JvmStatic
    fun filterProcedureEntities(items: List<KnowledgeBaseEntityDB>): List<KnowledgeProcedureEntityDB> =
        items.filterIsInstance<KnowledgeProcedureEntityDB>()

    /**
     * Offers the item's name and link to other apps.
     */
    @JvmStatic
    fun shareKnowledgeItem(activity: Activity?, item: KnowledgeBaseEntityDB?) {
        if (activity == null || item == null) return
        val link = (item as? KnowledgeBaseUriEntityDB)?.remoteUri
        val text = listOfNotNull(item.name, link).joinToString("\n")
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, item.name)
            .putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.knowledge_share_item)))
    }

    /**
     * An item is saved offline only when the device has room for it (its size plus a margin).
     * Turning offline off is always allowed. The user is told when there is no room.
     */
    @JvmStatic
    fun canDownloadOfflineItem(item: KnowledgeBaseUriEntityDB, saveOffline: Boolean, context: Context?): Boolean {
        if (!saveOffline || context == null) return true
        val enoughSpace = context.filesDir.usableSpace > item.size + OFFLINE_FREE_SPACE_MARGIN
        if (!enoughSpace) {
            Toast.makeText(context, R.string.knowledge_not_enough_space_offline, Toast.LENGTH_SHORT).show()
        }
        return enoughSpace
    }

    /**
     * As canDownloadOfflineItem for several items at once (their sizes summed); the answer goes to
     * the listener.
     */
    @JvmStatic
    fun canDownloadOfflineItems(items: List<KnowledgeBaseEntityDB>, saveOffline: Boolean, listener: OnCanDownloadOfflineListener, context: Context?) {
        if (!saveOffline || context == null) {
            listener.onResult(true)
            return
        }
        val size = items.filterIsInstance<KnowledgeBaseUriEntityDB>().sumOf { it.size }
        val enoughSpace = context.filesDir.usableSpace > size + OFFLINE_FREE_SPACE_MARGIN
        if (!enoughSpace) {
            Toast.makeText(context, R.string.knowledge_not_enough_space_offline, Toast.LENGTH_SHORT).show()
        }
        listener.onResult(enoughSpace)
    }

    /**
     * The badge drawn over an image of this kind (0 for none).
     */
    @JvmStatic
    fun getImageTypeWatermarkImage(image: KnowledgeImageEntityDB?): Int =
        when (image?.subType) {
            "HQIMAGE" -> R.drawable.ic_hq
            else -> 0
        }

    @JvmStatic
    fun isKnowledgeImageEntityDBHasLayers(image: KnowledgeImageEntityDB?): Boolean =
        image?.hasAnnotationsInfo() == true

    /**
     * The document kind from the file extension: PDF, WORD, EXCEL, POWER_POINT or TEXT; other
     * extensions leave it unset.
     */
    @JvmStatic
    fun setKnowledgeDocumentSubType(document: KnowledgeDocument, extension: String?) {
        val subType = when (extension?.lowercase(Locale.ROOT)) {
            "pdf" -> "PDF"
            "doc", "docx" -> "WORD"
            "xls", "xlsx" -> "EXCEL"
            "ppt", "pptx" -> "POWER_POINT"
            "txt" -> "TEXT"
            else -> null
        }
        document.subType = subType
    }

    /**
     * The order of a knowledge list for a sort type: most viewed first (the default), by name, or
     * most recently updated first; reversed turns it around.
     */
    @JvmStatic
    fun getComparator(sortType: String?, reversed: Boolean): Comparator<KnowledgeBaseEntityDB> {
        val comparator: Comparator<KnowledgeBaseEntityDB> = when (sortType) {
            KnowledgeSortType.NAME -> compareBy(String.CASE_INSENSITIVE_ORDER) { it.name ?: "" }
            KnowledgeSortType.UPDATED -> compareByDescending { it.updated ?: 0L }
            else -> compareByDescending { it.viewsCount }
        }
        return if (reversed) comparator.reversed() else comparator
    }

    /**
     * Shares the selected items into a workbox the user picks.
     */
    @JvmStatic
    fun forwardSelectedItemsToTicket(fragment: Fragment, navigationManager: BaseFragmentNavigationManager?, logTag: String, items: List<KnowledgeBaseEntityDB>) {
        val context = fragment.activity ?: return
        Log.d(logTag, "forwardSelectedItemsToTicket(): ${items.size} items")
        context.startActivity(BaseTalsaTraApplication.getInstance().getHLWorkboxManager()
            .getIntentForKnowledgeShare(context, ArrayList(items)))
    }

    private const val OFFLINE_FREE_SPACE_MARGIN = 50L * 1024 * 1024

    /**
     * Opens a video, audio or document item in an app that views it. Returns null when it
     * opened; ItemClickProcessHelper.DOWNLOAD_BEFORE_OPEN_ERROR for a document that is not on the
     * device yet (the helper then downloads it); else the error to show. Folders, procedures,
     * snippets and images open through their own screens, not here.
     */
    @JvmStatic
    fun openKnowledgeItem(activity: Activity?, navigationManager: BaseFragmentNavigationManager?, item: KnowledgeBaseEntityDB): String? {
        if (activity == null) return null
        val cannotOpen = activity.getString(R.string.knowledge_item_cannot_be_opened)
        if (item !is KnowledgeBaseUriEntityDB || item.uriForView.isNullOrEmpty()) return cannotOpen
        val offline = item.isAvailableOffline
        val url = item.uriForView
        val intent: Intent = when (item.type) {
            "AUDIO" -> IntentUtil.getAudioIntent(url, offline)
            "VIDEO" -> Intent(Intent.ACTION_VIEW).setDataAndType(IntentUtil.prepareUri(url, offline), "video/*")
            "DOCUMENT" -> {
                if (!offline) return ItemClickProcessHelper.DOWNLOAD_BEFORE_OPEN_ERROR
                when ((item as? KnowledgeDocumentEntityDB)?.subType) {
                    "WORD" -> IntentUtil.getWordIntent(url, true)
                    "EXCEL" -> IntentUtil.getExcelIntent(url, true)
                    "POWER_POINT" -> IntentUtil.getPptIntent(url, true)
                    "TEXT" -> IntentUtil.getTextIntent(url, true)
                    else -> Intent(Intent.ACTION_VIEW).setDataAndType(IntentUtil.prepareUri(url, true), "application/pdf")
                }
            }
            else -> return cannotOpen
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return try {
            activity.startActivity(intent)
            null
        } catch (e: ActivityNotFoundException) {
            Log.e("KnowledgeUtil", "openKnowledgeItem: no app opens ${item.type} ${item.itemId}")
            cannotOpen
        }
    }
}

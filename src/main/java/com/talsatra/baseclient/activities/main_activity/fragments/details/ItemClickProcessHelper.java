package com.talsatra.baseclient.activities.main_activity.fragments.details;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.talsatra.baseclient.knowledge.model.job.PostActionJob;
import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseUriEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB;
import com.talsatra.common.job.core.FBJob;
import com.talsatra.common.knowledge.offline.manager.KnowledgeOfflineManager;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.utils.Toaster;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The actions a knowledge screen runs for a clicked item: like / favourite / view actions, saving
 * offline, forwarding to a workbox and opening an item whose file is not there yet.
 */
public class ItemClickProcessHelper {

    public static final String DOWNLOAD_BEFORE_OPEN_ERROR = "DOWNLOAD_BEFORE_OPEN_ERROR";
    public static final String EXTRA_ITEM_ID = "item_id";
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_VALUE = "value";

    /**
     * Gets the path of the item's file once it is on the device.
     */
    public interface OnItemFileReadyListener {
        void onFileReady(String filePath);
    }

    private final Fragment mFragment;
    private boolean mSharingBackwardNavigation;

    public ItemClickProcessHelper(@NonNull Fragment fragment) {
        mFragment = fragment;
    }

    public void setSharingBackwardNavigation(boolean sharingBackwardNavigation) {
        mSharingBackwardNavigation = sharingBackwardNavigation;
    }

    /**
     * Sends the user's action (VIEW, LIKE, FAVORITE) on the item to the knowledge server.
     */
    public void postAction(Integer itemId, String action, boolean value) {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putInt(EXTRA_ITEM_ID, itemId);
        extras.putString(EXTRA_ACTION, action);
        extras.putBoolean(EXTRA_VALUE, value);
        FBJob.scheduleOneTimeJobNow(PostActionJob.JOB_TAG, extras);
    }

    public void onItemForwardClick(KnowledgeBaseEntityDB item) {
        onItemForwardClick(item, false);
    }

    public void onItemForwardClick(KnowledgeBaseEntityDB item, boolean startProcedure) {
        handleForwardItem(item, startProcedure);
    }

    /**
     * Shares the item into a workbox; a procedure goes through the procedures share, or is started
     * in a new workbox of its own.
     */
    public void handleForwardItem(KnowledgeBaseEntityDB item, boolean startProcedure) {
        if (item instanceof KnowledgeProcedureEntityDB && startProcedure) {
            Context context = mFragment.getActivity();
            if (context != null) {
                BaseTalsaTraApplication.getInstance().getHLWorkboxManager()
                        .createWorkboxForProcedureStart(context, (KnowledgeProcedureEntityDB) item);
            }
            return;
        }
        if (item instanceof KnowledgeProcedureEntityDB) {
            handleForwardProcedures(new ArrayList<>(Collections.singletonList((KnowledgeProcedureEntityDB) item)));
            return;
        }
        Context context = mFragment.getActivity();
        if (context != null) {
            Intent intent = BaseTalsaTraApplication.getInstance().getHLWorkboxManager()
                    .getIntentForKnowledgeShare(context, new ArrayList<>(Collections.singletonList(item)));
            context.startActivity(intent);
        }
    }

    public void handleForwardProcedures(List<KnowledgeProcedureEntityDB> procedures) {
        Context context = mFragment.getActivity();
        if (context != null) {
            Intent intent = BaseTalsaTraApplication.getInstance().getHLWorkboxManager()
                    .getIntentForProceduresShare(context, new ArrayList<>(procedures));
            context.startActivity(intent);
        }
    }

    /**
     * Downloads the item's file for offline use when the item is marked self-saved, else deletes
     * the offline file.
     */
    public void onItemOfflineClick(KnowledgeBaseEntityDB item, Integer itemId) {
        DataBaseManager.getInstance().getKnowledgeEntitiesDbManager()
                .updateOfflineStatusAndDownloadRefIdAsync(itemId, null, null, item.isSelfSavedOffline());
        if (!(item instanceof KnowledgeBaseUriEntityDB)) {
            return;
        }
        if (item.isSelfSavedOffline()) {
            KnowledgeOfflineManager.getInstance().enqueueKnowledgeUriEntityForDownload((KnowledgeBaseUriEntityDB) item);
        } else {
            KnowledgeOfflineManager.getInstance().forceDeleteOfflineEntityFiles((KnowledgeBaseUriEntityDB) item, true);
        }
    }

    public void onProcedureItemOfflineClick(KnowledgeProcedureEntityDB procedure, boolean saveOffline) {
        procedure.setSelfSavedOffline(saveOffline);
        DataBaseManager.getInstance().getKnowledgeEntitiesDbManager()
                .updateOfflineStatusAndDownloadRefIdAsync(procedure.getItemId(), null, null, saveOffline);
    }

    public void handleOpenKnowledgeItemError(@Nullable String error, KnowledgeBaseEntityDB item) {
        handleOpenKnowledgeItemError(error, item, true, null);
    }

    public void handleOpenKnowledgeItemError(@Nullable String error, KnowledgeBaseEntityDB item, @Nullable OnItemFileReadyListener listener) {
        handleOpenKnowledgeItemError(error, item, true, listener);
    }

    /**
     * A null error means the item opened. DOWNLOAD_BEFORE_OPEN_ERROR hands the offline file to the
     * listener when it is on the device, else starts its download and hands the file to the
     * listener once the download has put it there; any other error is shown when
     * showError is set.
     */
    public void handleOpenKnowledgeItemError(@Nullable String error, KnowledgeBaseEntityDB item, boolean showError,
                                             @Nullable OnItemFileReadyListener listener) {
        if (TextUtils.isEmpty(error)) {
            return;
        }
        if (DOWNLOAD_BEFORE_OPEN_ERROR.equals(error) && item instanceof KnowledgeBaseUriEntityDB) {
            KnowledgeBaseUriEntityDB uriItem = (KnowledgeBaseUriEntityDB) item;
            File file = KnowledgeOfflineManager.getFullOfflineItemFile(KnowledgeOfflineManager.getOfflineRelativePath(uriItem));
            if (file.exists()) {
                if (listener != null) {
                    listener.onFileReady(file.getPath());
                }
            } else {
                long refId = KnowledgeOfflineManager.getInstance().enqueueKnowledgeUriEntityForDownload(uriItem);
                if (listener != null && refId != -1) {
                    KnowledgeOfflineManager.getInstance().runWhenDownloaded(refId, () -> {
                        if (file.exists()) {
                            listener.onFileReady(file.getPath());
                        }
                    });
                }
            }
            return;
        }
        if (showError) {
            Toaster.showShort(error);
        }
    }
}

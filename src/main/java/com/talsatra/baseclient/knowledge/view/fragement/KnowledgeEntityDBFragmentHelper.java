package com.talsatra.baseclient.knowledge.view.fragement;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.metaio.permissions.IPermissionProxy;
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager;
import com.talsatra.baseclient.activities.base.ILoaderAdapter;
import com.talsatra.baseclient.activities.main_activity.FragmentNavigationManager;
import com.talsatra.baseclient.activities.main_activity.fragments.details.ItemClickProcessHelper;
import com.talsatra.baseclient.knowledge.view.helper.KnowledgeGetEntitiesProgressHelper;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseUriEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeCustomFieldsEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeFolderEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB;
import com.talsatra.common.job.knowledge.GetKnowledgeItemSizeJob;
import com.talsatra.common.managers.ProgressDialogManagerFactory;
import com.talsatra.common.persistence.DataBaseManager;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * What KnowledgeBaseEntityDBFragment and ToolbarKnowledgeBaseEntityDBFragment share. Their bases
 * differ, so each holds one of these (and takes the members its subclasses call from
 * IKnowledgeEntityDBScreen): the knowledge jobs' broadcasts while started, the progress dialog on
 * back, offline multi-select, the permission proxy and where a clicked item opens.
 */
public class KnowledgeEntityDBFragmentHelper {

    private final Fragment mFragment;
    private final ItemClickProcessHelper mClickProcessHelper;
    private final Supplier<ILoaderAdapter<KnowledgeBaseEntityDB>> mAdapter;
    private final BroadcastReceiver mJobBroadcastReceiver;

    /**
     * The fragment gets the knowledge jobs' broadcasts (started, progressed, ended, error) while
     * it is started.
     */
    KnowledgeEntityDBFragmentHelper(Fragment fragment, ItemClickProcessHelper clickProcessHelper,
                                    Supplier<ILoaderAdapter<KnowledgeBaseEntityDB>> adapter, Consumer<Intent> jobBroadcastHandler) {
        mFragment = fragment;
        mClickProcessHelper = clickProcessHelper;
        mAdapter = adapter;
        mJobBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                jobBroadcastHandler.accept(intent);
            }
        };
        fragment.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onStart(@NonNull LifecycleOwner owner) {
                KnowledgeGetEntitiesProgressHelper.registerForJobBroadcasts(mJobBroadcastReceiver);
            }

            @Override
            public void onStop(@NonNull LifecycleOwner owner) {
                KnowledgeGetEntitiesProgressHelper.unregisterFromJobBroadcasts(mJobBroadcastReceiver);
            }
        });
    }

    static boolean isProgressDialogShowing() {
        return ProgressDialogManagerFactory.getProgressDialogManager().isShowing();
    }

    static Bundle getProgressDialogArgs() {
        return ProgressDialogManagerFactory.getProgressDialogManager().getProgressDialogArgs();
    }

    boolean isFragmentAlive() {
        Activity activity = mFragment.getActivity();
        return mFragment.isAdded() && !mFragment.isRemoving() && !mFragment.isDetached() && activity != null && !activity.isFinishing();
    }

    /**
     * A file item whose size is not known yet gets its size from the server.
     */
    static void scheduleFetchSizeJobIfNeeded(KnowledgeBaseEntityDB item) {
        if (item instanceof KnowledgeBaseUriEntityDB && ((KnowledgeBaseUriEntityDB) item).getSize() <= 0) {
            GetKnowledgeItemSizeJob.Companion.scheduleJob(item.getItemId());
        }
    }

    void postAction(KnowledgeBaseEntityDB item, String action, boolean value) {
        mClickProcessHelper.postAction(item.getItemId(), action, value);
    }

    void forwardItem(KnowledgeBaseEntityDB item, boolean startProcedure) {
        mClickProcessHelper.onItemForwardClick(item, startProcedure);
    }

    /**
     * Saves the items offline, or removes their offline files.
     */
    void onOfflineMultiSelect(List<KnowledgeBaseEntityDB> items, boolean saveOffline) {
        for (KnowledgeBaseEntityDB item : items) {
            item.setSelfSavedOffline(saveOffline);
            // the row's item is the base table's: its file is in the full item, as the row menu reads it
            DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getFullDetailedItemById(item, item.getItemId(),
                    fullItem -> mClickProcessHelper.onItemOfflineClick(fullItem, fullItem.getItemId()));
        }
        ILoaderAdapter<KnowledgeBaseEntityDB> adapter = mAdapter.get();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Nullable
    IPermissionProxy getPermissionProxy() {
        Activity activity = mFragment.getActivity();
        return activity instanceof IPermissionProxy ? (IPermissionProxy) activity : null;
    }

    /**
     * A click opens the item: a folder or procedure through the screen's own hook (picker screens
     * and procedure steps open them their way), a snippet on its own screen, any other item on its
     * details screen. The procedure hook learns whether the device is offline.
     */
    void openItem(@Nullable FragmentNavigationManager navigationManager, KnowledgeBaseEntityDB item, Consumer<KnowledgeBaseEntityDB> folderHook,
                  BiConsumer<KnowledgeProcedureEntityDB, Boolean> procedureHook, boolean forwardingAllowed) {
        if (navigationManager == null) {
            return;
        }
        switch (item.getType()) {
            case "FOLDER":
                folderHook.accept(item);
                break;
            case "PROCEDURE":
                procedureHook.accept((KnowledgeProcedureEntityDB) item, !NetworkAndInternetStateManager.INSTANCE.getNetworkAvailable());
                break;
            case "SNIPPET":
                navigationManager.onKnowledgeSnippetItemClicked(mFragment, item, false);
                break;
            default:
                if (item instanceof KnowledgeCustomFieldsEntityDB) {
                    // the row's item is the base table's: the details screen shows the full item (its size, its file)
                    DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getFullDetailedItemById(item, item.getItemId(), fullItem -> {
                        scheduleFetchSizeJobIfNeeded(fullItem);
                        navigationManager.onKnowledgeItemDetailsDisplayRequest(mFragment, (KnowledgeCustomFieldsEntityDB) fullItem, forwardingAllowed);
                    });
                }
                break;
        }
    }

    void openFolder(FragmentNavigationManager navigationManager, KnowledgeBaseEntityDB folder, int knowledgeContainer) {
        navigationManager.onKnowledgeFolderItemClicked(mFragment, folder, knowledgeContainer, false);
    }

    /**
     * A folder's more-info opens its own info screen.
     */
    void openFolderDetails(@Nullable FragmentNavigationManager navigationManager, KnowledgeBaseEntityDB item) {
        if (navigationManager != null && item instanceof KnowledgeFolderEntityDB) {
            // the row's folder is the base table's: its counts are in the folder's own
            DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getFullDetailedItemById((KnowledgeFolderEntityDB) item, item.getItemId(),
                    folder -> navigationManager.onKnowledgeFolderDetailsDisplayRequest(mFragment, folder));
        }
    }

    void openProcedure(FragmentNavigationManager navigationManager, KnowledgeProcedureEntityDB procedure, boolean forwardingAllowed) {
        navigationManager.onKnowledgeProcedureItemClicked(mFragment, procedure, forwardingAllowed);
    }
}

package com.talsatra.baseclient.knowledge.view.fragement;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.metaio.permissions.IPermissionProxy;
import com.talsatra.baseclient.activities.base.fragments.BaseLoaderListFragment;
import com.talsatra.baseclient.activities.main_activity.FragmentNavigationManager;
import com.talsatra.baseclient.activities.main_activity.fragments.details.ItemClickProcessHelper;
import com.talsatra.baseclient.knowledge.interfaces.KnowledgeActionClickListener;
import com.talsatra.baseclient.knowledge.model.enums.sort.KnowledgeSortType;
import com.talsatra.baseclient.knowledge.view.helper.KnowledgeGetEntitiesProgressHelper;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseUriEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeCustomFieldsEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeFolderEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB;
import com.talsatra.common.job.knowledge.GetKnowledgeItemSizeJob;
import com.talsatra.common.managers.ProgressDialogManagerFactory;
import com.talsatra.common.persistence.DataBaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of knowledge entities read from the local database, nested under the knowledge screen:
 * item clicks, offline saving, job broadcasts and the progress dialog on back.
 */
public abstract class KnowledgeBaseEntityDBFragment extends BaseLoaderListFragment<KnowledgeBaseEntityDB>
        implements KnowledgeActionClickListener<KnowledgeBaseEntityDB> {

    /**
     * What a knowledge list asks of the screen that hosts it (FragmentNavigationManager).
     */
    public interface IFragmentEventListener {
        void onKnowledgeItemDetailsDisplayRequest(@NonNull Fragment fragment, @NonNull KnowledgeCustomFieldsEntityDB knowledgeItem, boolean disableAttachments, boolean disableActions);

        void onKnowledgeItemDetailsDisplayRequest(@NonNull Fragment fragment, @NonNull KnowledgeCustomFieldsEntityDB knowledgeItem, boolean disableAttachments);

        void onKnowledgeFolderDetailsDisplayRequest(@NonNull Fragment fragment, @NonNull KnowledgeFolderEntityDB folder);

        void onKnowledgeMediaDisplayRequest(@NonNull Fragment fragment, @NonNull List<KnowledgeBaseEntityDB> mediaList, int initialPosition);

        void onShareProceduresRequest(@NonNull Fragment fragment, @NonNull ArrayList<KnowledgeProcedureEntityDB> procedures, boolean multiple);
    }

    protected FragmentNavigationManager mBaseFragmentNavigationManager;
    protected final ItemClickProcessHelper mClickProcessHelper = new ItemClickProcessHelper(this);
    protected final DataBaseManager.KnowledgeEntitiesManager mDbManager = DataBaseManager.getInstance().getKnowledgeEntitiesDbManager();

    private final BroadcastReceiver mJobBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleJobBroadcast(intent);
        }
    };

    @Override
    protected void initFragmentEventListener(Activity activity) {
        super.initFragmentEventListener(activity);
        mBaseFragmentNavigationManager = mFragmentEventListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        KnowledgeGetEntitiesProgressHelper.registerForJobBroadcasts(mJobBroadcastReceiver);
    }

    @Override
    public void onStop() {
        KnowledgeGetEntitiesProgressHelper.unregisterFromJobBroadcasts(mJobBroadcastReceiver);
        super.onStop();
    }

    /**
     * Gets the knowledge jobs' broadcasts (started, progressed, ended, error) while the screen is
     * started.
     */
    protected void handleJobBroadcast(Intent intent) {
    }

    /**
     * Back first closes a progress dialog that this screen agrees to close.
     */
    @Override
    public boolean onBackPressed() {
        if (isOpenedProgressBarIsShow()
                && isProgressDialogNeedToCloseOnBack(ProgressDialogManagerFactory.getProgressDialogManager().getProgressDialogArgs())) {
            return true;
        }
        return super.onBackPressed();
    }

    protected boolean isProgressDialogNeedToCloseOnBack(Bundle args) {
        return false;
    }

    protected boolean isOpenedProgressBarIsShow() {
        return ProgressDialogManagerFactory.getProgressDialogManager().isShowing();
    }

    public boolean isFragmentIsAlive() {
        return isAdded() && !isRemoving() && !isDetached() && getActivity() != null && !getActivity().isFinishing();
    }

    public boolean isWithBackNavigation() {
        return false;
    }

    protected boolean isForwardingAllowed() {
        return true;
    }

    /**
     * A file item whose size is not known yet gets its size from the server.
     */
    protected void scheduleFetchSizeJobIfNeeded(KnowledgeBaseEntityDB item) {
        if (item instanceof KnowledgeBaseUriEntityDB && ((KnowledgeBaseUriEntityDB) item).getSize() <= 0) {
            GetKnowledgeItemSizeJob.Companion.scheduleJob(item.getItemId());
        }
    }

    /**
     * Saves the items offline, or removes their offline files.
     */
    protected void onOfflineMultiSelect(List<KnowledgeBaseEntityDB> items, boolean saveOffline) {
        for (KnowledgeBaseEntityDB item : items) {
            item.setSelfSavedOffline(saveOffline);
            mClickProcessHelper.onItemOfflineClick(item, item.getItemId());
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Nullable
    protected IPermissionProxy getPermissionProxy() {
        Activity activity = getActivity();
        return activity instanceof IPermissionProxy ? (IPermissionProxy) activity : null;
    }

    /**
     * A click opens the item: a folder, procedure or snippet on its own screen, any other item on
     * its details screen.
     */
    @Override
    public void onItemClick(KnowledgeBaseEntityDB item, Integer position) {
        if (mBaseFragmentNavigationManager == null) {
            return;
        }
        switch (item.getType()) {
            case "FOLDER":
                mBaseFragmentNavigationManager.onKnowledgeFolderItemClicked(this, item, getKnowledgeContainer(), false);
                break;
            case "PROCEDURE":
                mBaseFragmentNavigationManager.onKnowledgeProcedureItemClicked(this, item, false);
                break;
            case "SNIPPET":
                mBaseFragmentNavigationManager.onKnowledgeSnippetItemClicked(this, item, false);
                break;
            default:
                if (item instanceof KnowledgeCustomFieldsEntityDB) {
                    scheduleFetchSizeJobIfNeeded(item);
                    mBaseFragmentNavigationManager.onKnowledgeItemDetailsDisplayRequest(this, (KnowledgeCustomFieldsEntityDB) item, isForwardingAllowed());
                }
                break;
        }
    }

    @KnowledgeSortType
    protected String getSortType() {
        return KnowledgeSortType.VIEWS;
    }

    @Nullable
    protected ArrayList<String> getFilters() {
        return null;
    }

    protected boolean forceBackNavigation() {
        return false;
    }

    /**
     * The request code a folder opened from this screen answers with; 0 for none.
     */
    protected int getKnowledgeContainer() {
        return 0;
    }
}

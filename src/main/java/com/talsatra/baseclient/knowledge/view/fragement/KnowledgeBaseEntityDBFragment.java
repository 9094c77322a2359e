/*
 * An abstract list fragment that keeps its rows' behaviour in a KnowledgeEntityDBFragmentHelper,
 * so the defaults it takes from IKnowledgeEntityDBScreen all work through
 * getKnowledgeEntityDBHelper. A click goes to the helper, which calls back into navigateToFolder
 * or forwardProcedureItem, the hooks subclasses may override. The navigation manager passed along
 * comes from initFragmentEventListener. Subclasses can also override the sort, filter, back and
 * container hooks at the end.
 */
package com.talsatra.baseclient.knowledge.view.fragement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talsatra.baseclient.activities.base.fragments.BaseLoaderListFragment;
import com.talsatra.baseclient.activities.main_activity.FragmentNavigationManager;
import com.talsatra.baseclient.activities.main_activity.fragments.details.ItemClickProcessHelper;
import com.talsatra.baseclient.knowledge.model.enums.sort.KnowledgeSortType;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeCustomFieldsEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeFolderEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB;
import com.talsatra.common.persistence.DataBaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of knowledge entities read from the local database, nested under the knowledge screen:
 * item clicks, offline saving, job broadcasts and the progress dialog on back.
 */
public abstract class KnowledgeBaseEntityDBFragment extends BaseLoaderListFragment<KnowledgeBaseEntityDB>
        implements IKnowledgeEntityDBScreen {

    /**
     * What a knowledge list asks of the screen that hosts it (FragmentNavigationManager).
     */
    public interface IFragmentEventListener {
        void onKnowledgeItemDetailsDisplayRequest(@NonNull Fragment fragment, @NonNull KnowledgeCustomFieldsEntityDB knowledgeItem, boolean sharingBackwardNavigation, boolean forwardingEnabled);

        void onKnowledgeItemDetailsDisplayRequest(@NonNull Fragment fragment, @NonNull KnowledgeCustomFieldsEntityDB knowledgeItem, boolean forwardingEnabled);

        void onKnowledgeFolderDetailsDisplayRequest(@NonNull Fragment fragment, @NonNull KnowledgeFolderEntityDB folder);

        void onKnowledgeMediaDisplayRequest(@NonNull Fragment fragment, @NonNull List<KnowledgeBaseEntityDB> mediaList, int initialPosition);

        void onShareProceduresRequest(@NonNull Fragment fragment, @NonNull ArrayList<KnowledgeProcedureEntityDB> procedures, boolean multiple);
    }

    /**
     * Null until initFragmentEventListener runs; before that, the helper's openItem and
     * openFolderDetails return without opening anything.
     */
    protected FragmentNavigationManager mBaseFragmentNavigationManager;
    /**
     * Built with this fragment at construction and shared with mHelper, which sends likes,
     * favourites, forwards and offline saves through it.
     */
    protected final ItemClickProcessHelper mClickProcessHelper = new ItemClickProcessHelper(this);
    protected final DataBaseManager.KnowledgeEntitiesManager mDbManager = DataBaseManager.getInstance().getKnowledgeEntitiesDbManager();
    /**
     * Must stay declared after mClickProcessHelper, so that field is already set when passed here.
     * The supplier reads mAdapter on each call, so it sees the adapter the base class creates
     * later. this::handleJobBroadcast reaches a subclass override. Building the helper adds a
     * lifecycle observer, so job broadcasts arrive from each onStart to the next onStop.
     */
    private final KnowledgeEntityDBFragmentHelper mHelper = new KnowledgeEntityDBFragmentHelper(this, mClickProcessHelper, () -> mAdapter, this::handleJobBroadcast);

    @Override
    protected void initFragmentEventListener(Activity activity) {
        super.initFragmentEventListener(activity);
        // Runs after super, so it copies the listener the base class has just set up.
        mBaseFragmentNavigationManager = mFragmentEventListener;
    }

    /**
     * Gets the knowledge jobs' broadcasts while the screen is started (mHelper registers for them).
     */
    protected void handleJobBroadcast(Intent intent) {
    }

    /**
     * Back first closes a progress dialog that this screen agrees to close.
     */
    @Override
    public boolean onBackPressed() {
        // The progress dialog comes from an app-wide manager, so its args tell the subclass whose
        // dialog it is. Returning true consumes the press and skips the base back handling.
        if (isOpenedProgressBarIsShow() && isProgressDialogNeedToCloseOnBack(KnowledgeEntityDBFragmentHelper.getProgressDialogArgs())) {
            return true;
        }
        return super.onBackPressed();
    }

    protected boolean isProgressDialogNeedToCloseOnBack(Bundle args) {
        // By default no dialog holds back the back press.
        return false;
    }

    @Override
    public KnowledgeEntityDBFragmentHelper getKnowledgeEntityDBHelper() {
        return mHelper;
    }

    @Override
    public void onItemClick(KnowledgeBaseEntityDB item, Integer position) {
        // The helper sends folders to navigateToFolder and procedures to forwardProcedureItem,
        // with true when no network is available. Snippets go to their own screen. Other
        // custom-field items go to details after their full row is loaded.
        mHelper.openItem(mBaseFragmentNavigationManager, item, this::navigateToFolder, this::forwardProcedureItem, isForwardingAllowed());
    }

    @Override
    public void onItemMoreInfoClick(KnowledgeBaseEntityDB item, Integer position, Integer tabNumber) {
        // Only folders open anything here; the helper ignores other items.
        mHelper.openFolderDetails(mBaseFragmentNavigationManager, item);
    }

    protected void navigateToFolder(KnowledgeBaseEntityDB folder) {
        // Passes getKnowledgeContainer so the opened folder answers with this screen's request
        // code.
        mHelper.openFolder(mBaseFragmentNavigationManager, folder, getKnowledgeContainer());
    }

    /**
     * Opens the procedure on its screen; screens that open it themselves use isOfflineMode.
     */
    protected void forwardProcedureItem(KnowledgeProcedureEntityDB procedure, boolean isOfflineMode) {
        // This default ignores isOfflineMode.
        mHelper.openProcedure(mBaseFragmentNavigationManager, procedure, isForwardingAllowed());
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

/*
 * Runs the top level of a knowledge picker. It reads the starting selection, the folder-pick flag,
 * the offline flag, the title, the multiselect type and the blocked entity types from its
 * arguments, and it removes blocked types from each loaded list. A copy of the starting selection
 * is kept as a baseline: the accept button shows only while the current selection differs from it,
 * and Back asks for confirmation in that case. Opening a folder passes the selection, the baseline
 * and the restrictions to an AttachKnowledgeFolderFragment. Accepting puts the selection into a
 * result Intent under "selected_items" and finishes the host activity.
 */
package com.talsatra.baseclient.knowledge.view.fragement.attach;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.annotations_activity.AnnotationsViewContentRouterActivity;
import com.talsatra.baseclient.activities.base.ILoaderAdapter;
import com.talsatra.baseclient.knowledge.adapter.KnowledgeEntitiesAttachAdapter;
import com.talsatra.baseclient.knowledge.interfaces.KnowledgeActionClickListener;
import com.talsatra.baseclient.knowledge.knowledgePicker.KnowledgeItemSelectListener;
import com.talsatra.baseclient.knowledge.view.fragement.KnowledgeBaseListFragment;
import com.talsatra.baseclient.knowledge.view.fragement.KnowledgeRootFragment;
import com.talsatra.baseclient.utils.DialogHelper;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeFolderEntityDB;
import com.talsatra.common.utils.BrandingManager;
import com.talsatra.common.utils.JavaUtils;
import com.talsatra.common.utils.KnowledgeUtil;
import com.talsatra.common.utils.Toaster;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.commons.lang3.ArrayUtils;

/**
 * A root fragment for the {@link KnowledgeRootFragment} screens in order to attach knowledge items.
 */

public class AttachKnowledgeRootFragment extends KnowledgeRootFragment implements KnowledgeActionClickListener<KnowledgeBaseEntityDB>, KnowledgeItemSelectListener {

    public static final int SELECTED_ITEM_REQUEST_CODE = 5555;
    /**
     * These Bundle keys belong to this class. The keys for the selection, the with-folder flag and
     * the multiselect type come from KnowledgeBaseListFragment.
     */
    private static final String ARG_ROOT_FOLDER_TITLE = "folder_title";
    private static final String ARG_ALLOW_OFFLINE = "allow_offline";
    private static final String ARG_BLOCKED_ENTITY_TYPES = "blocked_entity_types";

    private FloatingActionButton mFABAttach;
    private boolean mAllowOfflineLinking;
    /**
     * Holds the baseline that isChangeDone compares against. It starts empty, so without arguments
     * any non-empty selection counts as a change.
     */
    private ArrayList<KnowledgeBaseEntityDB> mOriginalSelectedItems = new ArrayList<>(0);

    public static AttachKnowledgeRootFragment newInstance(List<KnowledgeBaseEntityDB> selectedItems, boolean withFolder, String folderTitle) {
        // Defaults to no offline linking and a multiselect type of -1, which never equals
        // R.id.forward, so the accept button returns the selection directly.
        return newInstance(selectedItems, withFolder, folderTitle, false, -1);
    }

    public static AttachKnowledgeRootFragment newInstance(List<KnowledgeBaseEntityDB> selectedItems,
                                                          boolean withFolder,
                                                          String folderTitle,
                                                          boolean allowOfflineLinking,
                                                          int multiSelectType) {
        // A null blocked-types array makes onNewData skip filtering.
        return newInstance(selectedItems, withFolder, folderTitle, allowOfflineLinking, multiSelectType, null);
    }

    /**
     * Creates a new instance of the fragment
     *
     * @param selectedItems    a list of currently {@link KnowledgeBaseEntityDB} selected by the user.
     * @param withFolder       should allow picking of folder
     * @param folderTitle      Title to set to knowledge root screen
     * @param allowOfflineLinking allows for offline linking
     * @param multiSelectType  the multi select type
     * @param blockedEntityTypes array of {@link String} of disallowed types of entities in the knowledge list to pick from
     * @return a new instance of the fragment
     */
    public static AttachKnowledgeRootFragment newInstance(List<KnowledgeBaseEntityDB> selectedItems,
                                                          boolean withFolder,
                                                          String folderTitle,
                                                          boolean allowOfflineLinking,
                                                          int multiSelectType,
                                                          @Nullable String[] blockedEntityTypes) {
        AttachKnowledgeRootFragment retv = new AttachKnowledgeRootFragment();

        Bundle bundle = new Bundle();
        // The list is wrapped in a new ArrayList because putParcelableArrayList requires an
        // ArrayList.
        bundle.putParcelableArrayList(KnowledgeBaseListFragment.ARG_KNOWLEDGE_SELECTED_ITEMS, new ArrayList<>(selectedItems));
        bundle.putBoolean(KnowledgeBaseListFragment.ARG_KNOWLEDGE_WITH_FOLDER, withFolder);
        bundle.putBoolean(ARG_ALLOW_OFFLINE, allowOfflineLinking);
        bundle.putString(ARG_ROOT_FOLDER_TITLE, folderTitle);
        bundle.putInt(KnowledgeBaseListFragment.ARG_MULTISELECT_TYPE, multiSelectType);
        bundle.putStringArray(ARG_BLOCKED_ENTITY_TYPES, blockedEntityTypes);

        retv.setArguments(bundle);
        return retv;
    }

    @Override
    public void onAttach(Context context) {
        if(getArguments() != null) {
            // All argument state is applied before super.onAttach is called.
            ArrayList<KnowledgeBaseEntityDB> selectedItems = getArguments().getParcelableArrayList(KnowledgeBaseListFragment.ARG_KNOWLEDGE_SELECTED_ITEMS);
            if(selectedItems != null) {
                setSelectedKnowledgeItems(selectedItems);
                // The baseline is a separate list, so later edits to the live selection cannot
                // change it.
                mOriginalSelectedItems = new ArrayList<>(selectedItems);
            }
            setWithFolderPick(getArguments().getBoolean(KnowledgeBaseListFragment.ARG_KNOWLEDGE_WITH_FOLDER, false));
            mAllowOfflineLinking = getArguments().getBoolean(ARG_ALLOW_OFFLINE, false);
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the selection comes back from the saved "selected_items", while the
        // baseline is still rebuilt from the arguments in onAttach. A restored, edited selection
        // therefore still counts as a change.
        if(savedInstanceState != null){
            ArrayList<KnowledgeBaseEntityDB> selectedItems = savedInstanceState.getParcelableArrayList("selected_items");
            setSelectedKnowledgeItems(selectedItems);
        }
    }

    @Override
    protected ILoaderAdapter<KnowledgeBaseEntityDB> createAdapter() {
        // This fragment is passed as each listener the adapter needs. The adapter also receives
        // the current selection and the folder-pick flag.
        return new KnowledgeEntitiesAttachAdapter(this, this, this, isWithFolderPick(), getSelectedKnowledgeItems());
    }

    @Override
    protected void navigateToFolder(KnowledgeBaseEntityDB knowledgeFolderEntity) {
        // The entity is cast to KnowledgeFolderEntityDB, so only folders may be passed here. The
        // child gets this screen's baseline, so its change check measures against the same
        // starting point.
        mBaseFragmentNavigationManager.onKnowledgeFolderItemClickedPickerMode(this,
                AttachKnowledgeFolderFragment.newInstance((KnowledgeFolderEntityDB) knowledgeFolderEntity,
                        getSelectedKnowledgeItems(),
                        mOriginalSelectedItems,
                        isWithFolderPick(),
                        mAllowOfflineLinking,
                        mMultiSelectType,
                        getArguments() == null ? null : getArguments().getStringArray(ARG_BLOCKED_ENTITY_TYPES)),
                knowledgeFolderEntity, getKnowledgeContainer(), forceBackNavigation());
    }

    @Override
    protected void onNewData(List<KnowledgeBaseEntityDB> data) {
        // First filter out entities whose type is blocked, as the folder screens do:
        String[] blockedEntityTypes = getArguments() == null ? null : getArguments().getStringArray(ARG_BLOCKED_ENTITY_TYPES);
        // ArrayUtils.isNotEmpty is false for a null or zero-length array, so nothing is filtered
        // then. The helper's return value is not used, so super receives the same list object.
        if (ArrayUtils.isNotEmpty(blockedEntityTypes)) {
            KnowledgeUtil.filterOutEntitiesByType(data, blockedEntityTypes);
        }
        super.onNewData(data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the folder_title argument, or the parent's title if that argument is absent.
        setActionBarTitle(getActionBarTitle());
        initUI(view);
        restoreSearchBarIfNeeded(true);
    }

    @Override
    protected int getActionBarMenuID() {
        return R.menu.menu_knowledge_favorites;
    }

    /**
     * Inside AnnotationsViewContentRouterActivity the whole activity closes. In any other host,
     * the event listener handles it as an action-bar back press.
     */
    private void finishIfNeeded(Activity activity) {
        if (activity instanceof AnnotationsViewContentRouterActivity) {
            activity.finish();
        } else {
            mFragmentEventListener.onActionBarBackPressed();
        }
    }

    @Override
    public boolean onBackPressed() {
        // The parent gets the first chance to consume Back. This method always returns true, so
        // the host never handles the press itself. For example, with baseline [A] and selection
        // [A] the screen exits at once, while with selection [A,B] the discard dialog is shown.
        if (!super.onBackPressed()) {

            if (!isChangeDone()) {
                finishIfNeeded(getActivity());
            } else {
                displaySelectedItemsFinishDialog();
            }
        }
        return true;
    }

    private void displaySelectedItemsFinishDialog() {

        // The lambda exits through finishIfNeeded without returning the selection, and the other
        // action has a null callback.
        DialogHelper.showBasicConfirmDialog(getActivity(), getResources().getString(R.string.exit_select_mode_title),
                getResources().getString(R.string.exit_select_mode_message),
                getResources().getString(R.string.cancel), getResources().getString(R.string.discard_changes),
                () -> {
                    finishIfNeeded(getActivity());
                },
                null).show();
    }

    protected void initUI(View view) {
        shouldDisplaySelectedCounter();
        // The accept button reuses the view R.id.pick_folder_btn and is given the accept icon.
        mFABAttach = view.findViewById(R.id.pick_folder_btn);
        mFABAttach.setImageResource(R.drawable.ic_accept);

        BrandingManager.getInstance().setColorsToView(mFABAttach);
        mFABAttach.setOnClickListener(v -> {
            // The network check comes first. If offline linking is not allowed and there is no
            // network, only a toast appears and nothing is returned.
            if (!mAllowOfflineLinking && !NetworkAndInternetStateManager.INSTANCE.getNetworkAvailable()) {
                Toaster.show(getResources().getString(R.string.link_knowledge_items_no_internet_error));
            } else if (mMultiSelectType == R.id.forward) {
                onActionModeMenuItemClick(R.id.forward);
            } else {
                returnSelectedItemsToCaller();
            }
        });
        // Sets the starting visibility: the button is hidden until the selection differs from the
        // baseline.
        updateDoneButtonVisibility();
    }

    private void returnSelectedItemsToCaller() {
        // The listener is always notified. The result Intent is set and the activity finished only
        // when the host is AnnotationsViewContentRouterActivity and this is the root fragment.
        mFragmentEventListener.onAttachedKnowledgeItemsFinished(this);
        Intent intent = new Intent();
        // Uses the same "selected_items" key that onCreate and onActivityResult read back.
        intent.putParcelableArrayListExtra("selected_items", new ArrayList<>(getSelectedKnowledgeItems()));

        if (getActivity() instanceof AnnotationsViewContentRouterActivity && mFragmentEventListener.isRootFragment()) {
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }

    }

    @Override
    protected void forwardSelectedKnowledgeItems(List<KnowledgeBaseEntityDB> selectedKnowledgeItems) {
        // Ignores the list it is given and returns the fragment's current selection.
        returnSelectedItemsToCaller();
    }

    @Override
    protected String getActionBarTitle() {
        return  getArguments() == null ? super.getActionBarTitle() : getArguments().getString(ARG_ROOT_FOLDER_TITLE, super.getActionBarTitle());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @androidx.annotation.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result that carries data replaces the selection, whatever the result code.
        // ATTACH_ITEMS_TO_TICKET_REQUEST_CODE also returns that selection to the caller at once.
        if (data != null) {
            ArrayList<KnowledgeBaseEntityDB> selectedItems = data.getParcelableArrayListExtra("selected_items");
            setSelectedKnowledgeItems(selectedItems);
        }

        if (requestCode == ATTACH_ITEMS_TO_TICKET_REQUEST_CODE) {
            returnSelectedItemsToCaller();
        }
    }

    @Override
    protected boolean forceBackNavigation() {
        return true;
    }

    @Override
    public boolean isWithBackNavigation() {
        return true;
    }

    @Override
    protected int getKnowledgeContainer() {
        // This value is the container id handed to the navigation manager in navigateToFolder.
        return 0;
    }

    @Override
    protected boolean shouldShowBackButton() {
        return true;
    }

    @Override
    protected boolean shouldIgnoreToolbarSetupForFragment() {
        return false;
    }

    @Override
    protected boolean hasSearchFunctionality() {
        return true;
    }

    @Override
    protected boolean drawerAvailable() {
        return false;
    }

    @Override
    public void onItemSelect(KnowledgeBaseEntityDB itemToSelect) {
        // The button visibility is recomputed after every single change.
        onItemPicked(itemToSelect);
        updateDoneButtonVisibility();
    }

    @Override
    public void onItemDeselect(KnowledgeBaseEntityDB itemToDeselect) {
        onRemoveItem(itemToDeselect);
        updateDoneButtonVisibility();
    }

    private void updateDoneButtonVisibility() {
        if (isChangeDone()) {
            mFABAttach.show();
        } else {
            mFABAttach.hide();
        }
    }

    private boolean isChangeDone() {
        // Example: baseline [A]; selecting B gives [A,B], so the result is true and the button
        // shows. Deselecting B gives [A] again, so the result is false and the button hides.
        return !JavaUtils.equalLists(getSelectedKnowledgeItems(), mOriginalSelectedItems);
    }
}

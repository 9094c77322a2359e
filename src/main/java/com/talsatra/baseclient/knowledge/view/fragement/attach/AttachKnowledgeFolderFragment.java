/*
 * Picks knowledge entities, and optionally folders, to attach, one folder level per fragment. The
 * current selection, the starting selection, the offline, multi-select and blocked-type settings
 * travel in the arguments. onAttach reads them before the base class attaches, and
 * navigateToFolder passes them on to the picker for each subfolder. Loaded data loses entities of
 * blocked types before display. The accept button shows only while the selection differs from the
 * starting one. Confirming sends the selection to the target fragment with
 * ATTACH_ITEMS_TO_TICKET_REQUEST_CODE, and a picker receiving that code passes the selection up in
 * turn, so the whole chain unwinds. Back sends the current selection with result code 2222 and
 * then leaves.
 */
package com.talsatra.baseclient.knowledge.view.fragement.attach;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.base.ILoaderAdapter;
import com.talsatra.baseclient.knowledge.adapter.KnowledgeEntitiesAttachAdapter;
import com.talsatra.baseclient.knowledge.interfaces.KnowledgeActionClickListener;
import com.talsatra.baseclient.knowledge.knowledgePicker.KnowledgeItemSelectListener;
import com.talsatra.baseclient.knowledge.view.fragement.KnowledgeBaseListFragment;
import com.talsatra.baseclient.knowledge.view.fragement.KnowledgeFolderFragment;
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

public class AttachKnowledgeFolderFragment extends KnowledgeFolderFragment
        implements KnowledgeActionClickListener<KnowledgeBaseEntityDB>,
        KnowledgeItemSelectListener {

    private static final String ARG_ORIGINAL_SELECTED_ITEMS = "original_selected_items";
    private static final String ARG_ALLOW_OFFLINE = "allow_offline";
    private static final String ARG_BLOCKED_ENTITY_TYPES = "blocked_entity_types";

    private FloatingActionButton mFABAttach;
    /**
     * The selection the picker started with; isChangeDone compares against it and it is passed
     * unchanged to every nested picker.
     */
    private ArrayList<KnowledgeBaseEntityDB> mOriginalSelectedItems = new ArrayList<>(0);
    private boolean mAllowOfflineLinking;
    @Nullable
    private String[] mBlockedEntityTypes;

    public static Fragment newInstance(KnowledgeFolderEntityDB folder,
                                       List<KnowledgeBaseEntityDB> selectedItemsList,
                                       ArrayList<KnowledgeBaseEntityDB> originalSelectedItemsList,
                                       boolean withFolderPick,
                                       boolean allowOfflineLinking,
                                       int multiSelectType,
                                       @Nullable String[] blockedEntityTypes) {
        Fragment fragment = new AttachKnowledgeFolderFragment();
        // The selected list is copied into an ArrayList because a Bundle stores parcelable lists
        // only in that type.
        Bundle args = KnowledgeBaseListFragment.getArguments(folder, null, null, null, true);
        args.putParcelableArrayList(ARG_KNOWLEDGE_SELECTED_ITEMS, new ArrayList<>(selectedItemsList));
        args.putParcelableArrayList(ARG_ORIGINAL_SELECTED_ITEMS, originalSelectedItemsList);
        args.putBoolean(ARG_KNOWLEDGE_WITH_FOLDER, withFolderPick);
        args.putBoolean(ARG_ALLOW_OFFLINE, allowOfflineLinking);
        args.putInt(ARG_MULTISELECT_TYPE, multiSelectType);
        args.putStringArray(ARG_BLOCKED_ENTITY_TYPES, blockedEntityTypes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // The fields are set before super.onAttach, so they are in place before the base class
        // handles attach.
        if (getArguments() != null) {
            setSelectedKnowledgeItems(getArguments().getParcelableArrayList(ARG_KNOWLEDGE_SELECTED_ITEMS));
            setWithFolderPick(getArguments().getBoolean(ARG_KNOWLEDGE_WITH_FOLDER, false));
            mOriginalSelectedItems = getArguments().getParcelableArrayList(ARG_ORIGINAL_SELECTED_ITEMS);
            mAllowOfflineLinking = getArguments().getBoolean(ARG_ALLOW_OFFLINE, false);
            mBlockedEntityTypes = getArguments().getStringArray(ARG_BLOCKED_ENTITY_TYPES);
        }
        super.onAttach(context);
    }

    @Override
    protected ILoaderAdapter<KnowledgeBaseEntityDB> createAdapter() {
        return new KnowledgeEntitiesAttachAdapter(this,
                this,
                this,
                isWithFolderPick(),
                getSelectedKnowledgeItems());
    }

    @Override
    protected boolean shouldShowEmptyContentSubtitle() {
        return false;
    }

    @Override
    protected boolean shouldShowBackButton() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);

        // Restores the search bar, if needed, once the view exists.
        restoreSearchBarIfNeeded(true);
    }

    @Override
    protected void navigateToFolder(KnowledgeBaseEntityDB item) {
        // The nested picker gets the current selection, so picks made here carry into the
        // subfolder, but the original list, so its accept button still compares against the
        // starting selection.
        mBaseFragmentNavigationManager.onKnowledgeFolderItemClickedPickerMode(
                this,
                newInstance((KnowledgeFolderEntityDB) item,
                        getSelectedKnowledgeItems(),
                        mOriginalSelectedItems,
                        isWithFolderPick(),
                        mAllowOfflineLinking,
                        mMultiSelectType,
                        mBlockedEntityTypes),
                item, getKnowledgeContainer(), forceBackNavigation());
    }

    @Override
    protected int getKnowledgeContainer() {
        return super.getKnowledgeContainer();
    }

    private void initUI(View view) {
        shouldDisplaySelectedCounter();
        mFABAttach = (FloatingActionButton) view.findViewById(R.id.pick_folder_btn);

        mFABAttach.setImageResource(R.drawable.ic_accept);
        BrandingManager.getInstance().setColorsToView(mFABAttach);
        mFABAttach.setOnClickListener(v -> {
            // Confirming needs either permission to link offline or a network; otherwise only an
            // error toast is shown and the selection is kept.
            if (mAllowOfflineLinking || NetworkAndInternetStateManager.INSTANCE.getNetworkAvailable()) {
                // In forward multi-select mode the confirm goes through the action-mode handler
                // instead of returning the selection directly.
                if (mMultiSelectType == R.id.forward) {
                    onActionModeMenuItemClick(R.id.forward);
                } else {
                    returnSelectedItemsToCaller();
                }
            } else {
                Toaster.show(getResources().getString(R.string.link_knowledge_items_no_internet_error));
            }
        });
        // Sets the starting state of the button: it is hidden when the selection passed in equals
        // the original one.
        updateDoneButtonVisibility();
    }

    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after onAttach, so a selection saved in the instance state replaces the
        // one from the arguments.
        if (savedInstanceState != null) {
            setSelectedKnowledgeItems(savedInstanceState.getParcelableArrayList("selected_items"));
        }
    }

    @Override
    protected boolean hasSearchFunctionality() {
        return true;
    }

    @Override
    protected int getActionBarMenuID() {
        return R.menu.menu_knowledge_favorites;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @androidx.annotation.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result that carries data replaces the selection, whatever its request code,
        // including the 2222 back result from a child picker.
        if (data != null) {
            setSelectedKnowledgeItems(data.getParcelableArrayListExtra("selected_items"));
        }

        // A child picker that confirmed reports with this code, so this picker passes the
        // selection up to its own target.
        if (requestCode == ATTACH_ITEMS_TO_TICKET_REQUEST_CODE) {
            returnSelectedItemsToCaller();
        }
    }

    @Override
    protected void onNewData(List<KnowledgeBaseEntityDB> data) {
        // First filter out entities whose type is blocked:
        if (ArrayUtils.isNotEmpty(mBlockedEntityTypes)) {
            // filterOutEntitiesByType is called on data itself and any return value is ignored, so
            // it works on the list in place before the base class sees it.
            KnowledgeUtil.filterOutEntitiesByType(data, mBlockedEntityTypes);
        }
        super.onNewData(data);
    }

    private void returnSelectedItemsToCaller() {
        // Without a target fragment the confirm sends nothing and the picker stays open.
        if (getTargetFragment() != null) {
            Intent res = prepareData();
            getTargetFragment().onActivityResult(ATTACH_ITEMS_TO_TICKET_REQUEST_CODE, Activity.RESULT_OK, res);
        }
    }

    @Override
    protected void forwardSelectedKnowledgeItems(List<KnowledgeBaseEntityDB> selectedKnowledgeItems) {
        returnSelectedItemsToCaller();
    }

    @NonNull
    private Intent prepareData() {
        Intent res = new Intent();
        // Sends a new list, so later picks here do not change what the caller received.
        res.putParcelableArrayListExtra("selected_items", new ArrayList<>(getSelectedKnowledgeItems()));
        return res;
    }

    private void sendResult() {
        Intent res = prepareData();
        if (getTargetFragment() != null) {
            // Unlike a confirm, this uses the target's own request code and 2222 instead of
            // RESULT_OK, and it sends the selection even when nothing changed.
            getTargetFragment().onActivityResult(getTargetRequestCode(), 2222, res);
        }
    }

    @Override
    public boolean onBackPressed() {
        // The selection is sent before leaving, so the parent gets it even when the user backs
        // out.
        sendResult();

        // If the base class does not handle back itself, this fragment is popped; the press is
        // always reported as handled.
        if (!super.onBackPressed()) {
            mBaseFragmentNavigationManager.popBackStack(this);
        }
        return true;
    }

    @Override
    public void onItemSelect(KnowledgeBaseEntityDB entity) {
        // The button is rechecked after each pick or removal, so picking an item and then removing
        // it hides it again.
        onItemPicked(entity);
        updateDoneButtonVisibility();
    }

    @Override
    public void onItemDeselect(KnowledgeBaseEntityDB entity) {
        onRemoveItem(entity);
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
        // Selection counts as changed whenever JavaUtils.equalLists reports the current and
        // original lists as different.
        return !JavaUtils.equalLists(getSelectedKnowledgeItems(), mOriginalSelectedItems);
    }

    @Override
    protected boolean forceBackNavigation() {
        return true;
    }
}

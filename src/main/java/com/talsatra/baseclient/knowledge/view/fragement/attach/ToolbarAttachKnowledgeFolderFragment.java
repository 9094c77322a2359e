/*
 * Shows one folder level of a knowledge picker. Starting selection, baseline, offline flag,
 * allowed subtypes, allowed file extensions, selection mode and multi-select flag come from the
 * arguments and are passed unchanged to each deeper level. Each loaded list is narrowed by the
 * allowed subtypes and extensions. In multi-select mode, accept sends the selection to the target
 * fragment with ATTACH_ITEMS_TO_TICKET_REQUEST_CODE, and Back sends it with result code 2222. In
 * single-select mode, tapping a non-folder item hands it to an activity-scoped
 * AttachKnowledgeFolderViewModel, and a true value from that model finishes the activity.
 */
package com.talsatra.baseclient.knowledge.view.fragement.attach;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.base.ILoaderAdapter;
import com.talsatra.baseclient.knowledge.adapter.KnowledgeEntitiesAttachAdapter;
import com.talsatra.baseclient.knowledge.interfaces.KnowledgeActionClickListener;
import com.talsatra.baseclient.knowledge.knowledgePicker.KnowledgeItemSelectListener;
import com.talsatra.baseclient.knowledge.view.fragement.ToolbarKnowledgeBaseListFragment;
import com.talsatra.baseclient.knowledge.view.fragement.ToolbarKnowledgeFolderFragment;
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
 * A simple {@link Fragment} subclass with an option to return selected items
 * to the fragment that opened it (via setTargetFragment)
 */

public class ToolbarAttachKnowledgeFolderFragment extends ToolbarKnowledgeFolderFragment implements KnowledgeActionClickListener<KnowledgeBaseEntityDB>, KnowledgeItemSelectListener {
    private static final String LOG_TAG = "ToolbarAttachKnowledgeFolderFragment";
    /**
     * These Bundle keys are added on top of the base arguments built by
     * ToolbarKnowledgeBaseListFragment.getArguments.
     */
    private static final String ARG_ORIGINAL_SELECTED_ITEMS = "original_selected_items";
    private static final String ARG_ALLOW_OFFLINE = "allow_offline";
    private static final String ARG_ALLOWED_ENTITY_TYPES = "allowed_entity_types";
    private static final String ARG_SELECTION_MODE = "arg_selection_mode";
    private static final String ARG_ALLOWED_FILE_EXTENSIONS = "arg_allowed_file_extensions";
    private static final String ARG_IS_MULTISELECT = "arg_is_multi_select";

    private FloatingActionButton mFABAttach;
    /**
     * Replaced in onAttach by the baseline the opening screen passed down, so every level compares
     * against the same list.
     */
    private ArrayList<KnowledgeBaseEntityDB> mOriginalSelectedItems = new ArrayList<>(0);
    private boolean mAllowOfflineLinking;
    private @Nullable
    String[] mAllowedEntityTypes;
    /**
     * This default matches the default used when reading the argument, so a missing flag means
     * multi-select.
     */
    private boolean mIsMultiSelect = true;
    private @Nullable
    String[] mAllowedFileExtensions;
    /**
     * Created in onActivityCreated. It must exist before a single-select tap reaches onItemClick.
     */
    private AttachKnowledgeFolderViewModel viewModel;
    private @Nullable String selectionMode;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ToolbarAttachKnowledgeFolderFragment.
     */
    public static Fragment newInstance(KnowledgeFolderEntityDB knowledgeFolderEntity,
                                       List<KnowledgeBaseEntityDB> selectedItems,
                                       ArrayList<KnowledgeBaseEntityDB> originalSelectedItems,
                                       boolean shouldPickFolder,
                                       boolean allowOfflineLinking,
                                       int multiSelectType,
                                       @Nullable String[] allowedEntityType,
                                       boolean isMultiSelect,
                                       @Nullable String[] allowedFileExtensions,
                                       @Nullable String selectionMode) {
        Fragment fragment = new ToolbarAttachKnowledgeFolderFragment();
        // The base arguments describe the folder. The remaining values are then written into the
        // same Bundle.
        Bundle arguments = ToolbarKnowledgeBaseListFragment.getArguments(knowledgeFolderEntity, null, null, null, true);

        arguments.putParcelableArrayList(ToolbarKnowledgeBaseListFragment.ARG_KNOWLEDGE_SELECTED_ITEMS, new ArrayList<>(selectedItems));
        // The baseline is stored as the caller passed it, without the ArrayList wrap that the
        // selection gets.
        arguments.putParcelableArrayList(ARG_ORIGINAL_SELECTED_ITEMS, originalSelectedItems);
        arguments.putBoolean(ToolbarKnowledgeBaseListFragment.ARG_KNOWLEDGE_WITH_FOLDER, shouldPickFolder);
        arguments.putBoolean(ARG_ALLOW_OFFLINE, allowOfflineLinking);
        arguments.putInt(ToolbarKnowledgeBaseListFragment.ARG_MULTISELECT_TYPE, multiSelectType);
        arguments.putStringArray(ARG_ALLOWED_ENTITY_TYPES, allowedEntityType);
        arguments.putBoolean(ARG_IS_MULTISELECT, isMultiSelect);
        arguments.putString(ARG_SELECTION_MODE, selectionMode);
        arguments.putStringArray(ARG_ALLOWED_FILE_EXTENSIONS, allowedFileExtensions);

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {

        // All state is read before super.onAttach runs.
        if(getArguments() != null) {
            ArrayList<KnowledgeBaseEntityDB> selectedItems = getArguments().getParcelableArrayList(ToolbarKnowledgeBaseListFragment.ARG_KNOWLEDGE_SELECTED_ITEMS);
            setSelectedKnowledgeItems(selectedItems);
            setWithFolderPick(getArguments().getBoolean(ToolbarKnowledgeBaseListFragment.ARG_KNOWLEDGE_WITH_FOLDER, false));
            mOriginalSelectedItems = getArguments().getParcelableArrayList(ARG_ORIGINAL_SELECTED_ITEMS);
            mAllowOfflineLinking = getArguments().getBoolean(ARG_ALLOW_OFFLINE, false);
            mAllowedEntityTypes = getArguments().getStringArray(ARG_ALLOWED_ENTITY_TYPES);
            selectionMode = getArguments().getString(ARG_SELECTION_MODE);
            mAllowedFileExtensions = getArguments().getStringArray(ARG_ALLOWED_FILE_EXTENSIONS);
            // A missing flag reads as true, which gives multi-select behaviour.
            mIsMultiSelect = getArguments().getBoolean(ARG_IS_MULTISELECT, true);
        }
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The model is scoped to the activity, so other fragments of the same activity share it.
        // The observer is tied to the view lifecycle, and only a true value finishes the activity.
        viewModel = new ViewModelProvider(requireActivity()).get(AttachKnowledgeFolderViewModel.class);
        viewModel.getOnItemSelected().observe(getViewLifecycleOwner(), result -> {
            if (result) {
                Activity activity = getActivity();
                if (activity != null)  {
                    activity.finish();
                }
            }
        });
    }

    @Override
    protected ILoaderAdapter<KnowledgeBaseEntityDB> createAdapter() {
        // Unlike the root screen, the adapter is also told whether multi-select is on.
        return new KnowledgeEntitiesAttachAdapter(this, this, this, isWithFolderPick(), getSelectedKnowledgeItems(), mIsMultiSelect);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItem = menu.findItem(R.id.menu_filter_by);
        // The filter menu entry is visible only when no allowed-subtype restriction was given.
        if (menuItem != null)
            menuItem.setVisible(mAllowedEntityTypes == null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        restoreSearchBarIfNeeded(true);
    }

    @Override
    protected void navigateToFolder(KnowledgeBaseEntityDB knowledgeFolderEntity) {
        // The child receives the current selection and every restriction unchanged, so deeper
        // levels behave the same way.
        mBaseFragmentNavigationManager.onKnowledgeFolderItemClickedPickerMode(this, newInstance((KnowledgeFolderEntityDB) knowledgeFolderEntity, getSelectedKnowledgeItems(), mOriginalSelectedItems, isWithFolderPick(), mAllowOfflineLinking, mMultiSelectType, mAllowedEntityTypes, mIsMultiSelect, mAllowedFileExtensions, selectionMode ), knowledgeFolderEntity, getKnowledgeContainer(), forceBackNavigation());
    }

    @Override
    protected int getKnowledgeContainer() {
        return super.getKnowledgeContainer();
    }

    private void initUI(View view) {
        shouldDisplaySelectedCounter();
        mFABAttach = view.findViewById(R.id.pick_folder_btn);
        mFABAttach.setImageResource(R.drawable.ic_accept);

        BrandingManager.getInstance().setColorsToView(mFABAttach);
        mFABAttach.setOnClickListener(v -> {
            if (!mAllowOfflineLinking && !NetworkAndInternetStateManager.INSTANCE.getNetworkAvailable()) {
                Toaster.show(getResources().getString(R.string.link_knowledge_items_no_internet_error));
            } else if (mMultiSelectType == R.id.forward) {
                onActionModeMenuItemClick(R.id.forward);
            } else {
                returnSelectedItemsToCaller();
            }
        });
        updateDoneButtonVisibility();

        // In single-select mode the action mode is closed right away.
        if (!mIsMultiSelect) forceDismissActionMode();
    }

    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null){
            // Restores the selection saved under "selected_items"; the baseline still comes from
            // the arguments.
            ArrayList<KnowledgeBaseEntityDB> selectedItems = savedInstanceState.getParcelableArrayList("selected_items");
            setSelectedKnowledgeItems(selectedItems);
        }
    }

    @Override
    protected int getActionBarMenuID() {
        return R.menu.menu_knowledge_favorites;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @androidx.annotation.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A child's result replaces this level's selection. When the target is another instance of
        // this class, the ATTACH code makes it forward in turn. An accept three levels deep
        // therefore climbs level by level to the first screen.
        if (data != null) {
            ArrayList<KnowledgeBaseEntityDB> selectedItems = data.getParcelableArrayListExtra("selected_items");
            setSelectedKnowledgeItems(selectedItems);
        }

        if (requestCode == ATTACH_ITEMS_TO_TICKET_REQUEST_CODE) {
            returnSelectedItemsToCaller();
        }
    }

    @Override
    protected void onNewData(List<KnowledgeBaseEntityDB> newData) {
        // The subtype filter runs first, then the extension filter. Each is skipped when its array
        // is null or empty, and neither result is assigned, so super gets the same list object.
        if (ArrayUtils.isNotEmpty(mAllowedEntityTypes))
            KnowledgeUtil.filterOutEntitiesByAllowedSubType(newData, mAllowedEntityTypes);
        if (ArrayUtils.isNotEmpty(mAllowedFileExtensions))
            KnowledgeUtil.filterOutEntitiesByAllowedFileExtensions(newData, mAllowedFileExtensions);

        super.onNewData(newData);
    }

    private void returnSelectedItemsToCaller() {

        // With no target fragment, accept does nothing at all.
        if(getTargetFragment()!= null){
            Intent intent = prepareData();
            getTargetFragment().onActivityResult(ATTACH_ITEMS_TO_TICKET_REQUEST_CODE, Activity.RESULT_OK, intent);
        }
    }

    @Override
    protected void forwardSelectedKnowledgeItems(List<KnowledgeBaseEntityDB> selectedKnowledgeItems) {
        returnSelectedItemsToCaller();
    }

    @NonNull
    private Intent prepareData() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("selected_items", new ArrayList<>(getSelectedKnowledgeItems()));
        return intent;
    }

    /**
     * The result carries the target's own request code and the fixed result code 2222. A receiving
     * instance of this class takes over the selection, but does not forward it unless that code
     * equals ATTACH_ITEMS_TO_TICKET_REQUEST_CODE.
     */
    private void sendResult() {
        Intent intent = prepareData();
        if(getTargetFragment()!= null){
            getTargetFragment().onActivityResult(getTargetRequestCode(), 2222, intent);
        }
    }

    @Override
    public boolean onBackPressed() {
        // The parent receives the selection before this screen leaves, even when nothing changed.
        // The fragment pops itself only if the parent did not consume Back.
        sendResult();
        if(!super.onBackPressed()){
            mBaseFragmentNavigationManager.popBackStack(this);
        }
        return true;
    }

    @Override
    protected boolean forceBackNavigation() {
        return true;
    }

    @Override
    protected boolean hasSearchFunctionality() {
        return true;
    }

    @Override
    protected boolean shouldShowBackButton() {
        return true;
    }

    @Override
    public void onItemSelect(KnowledgeBaseEntityDB itemToSelect) {
        onItemPicked(itemToSelect);
        updateDoneButtonVisibility();
    }

    @Override
    public void onItemDeselect(KnowledgeBaseEntityDB itemToDeselect) {
        onRemoveItem(itemToDeselect);
        updateDoneButtonVisibility();
    }

    private void updateDoneButtonVisibility() {
        // Shown only while the selection differs from the baseline shared by all levels.
        if (isChangeDone()) {
            mFABAttach.show();
        } else {
            mFABAttach.hide();
        }
    }

    private boolean isChangeDone() {
        return !JavaUtils.equalLists(getSelectedKnowledgeItems(), mOriginalSelectedItems);
    }

    @Override
    protected boolean shouldShowEmptyContentSubtitle() {
        return false;
    }

    @Override
    public void onItemClick(KnowledgeBaseEntityDB clickedItem, Integer itemPosition) {
        // In single-select mode the full item is loaded first. A "FOLDER" type opens that folder,
        // and any other type goes to the view model with the click helper and the selection mode.
        if (mIsMultiSelect) super.onItemClick(clickedItem, itemPosition);
        else mDbManager.getFullDetailedItemById(clickedItem, itemPosition, item -> {
            switch (item.getType()) {
                case "FOLDER":
                    navigateToFolder(item);
                    break;
                default:
                    viewModel.onItemSelected(mClickProcessHelper, item, selectionMode);
            }
        });
    }
}

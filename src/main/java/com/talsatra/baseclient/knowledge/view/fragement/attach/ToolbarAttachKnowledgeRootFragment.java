/*
 * Implements the root level of a knowledge-base picker in which the user selects items and hands
 * them back to whoever opened it. The newInstance overloads pack the options into arguments, and
 * onAttach unpacks them into fields before the parent class attaches. Each select or deselect from
 * the adapter re-checks the selection against the snapshot taken at start, and the accept button
 * shows only while they differ. Opening a folder pushes a folder fragment that carries the same
 * options plus the current and original selections. The view also hosts an active-session banner
 * and a minimized-call view, driven by observers bound to the view lifecycle.
 */
package com.talsatra.baseclient.knowledge.view.fragement.attach;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.annotations_activity.AnnotationsViewContentRouterActivity;
import com.talsatra.baseclient.activities.base.ILoaderAdapter;
import com.talsatra.baseclient.knowledge.adapter.KnowledgeEntitiesAttachAdapter;
import com.talsatra.baseclient.knowledge.interfaces.KnowledgeActionClickListener;
import com.talsatra.baseclient.knowledge.knowledgePicker.KnowledgeItemSelectListener;
import com.talsatra.baseclient.knowledge.view.fragement.ToolbarKnowledgeBaseListFragment;
import com.talsatra.baseclient.knowledge.view.fragement.ToolbarKnowledgeRootFragment;
import com.talsatra.baseclient.utils.DialogHelper;
import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeFolderEntityDB;
import com.talsatra.common.utils.BrandingManager;
import com.talsatra.common.utils.JavaUtils;
import com.talsatra.common.utils.KnowledgeUtil;
import com.talsatra.common.utils.Toaster;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager;
import com.renvevex.lime.hlsdk.core.ui.ongoing_session.OngoingCallListener;
import com.renvevex.lime.hlsdk.core.ui.ongoing_session.OngoingCallMiniView;
import com.renvevex.lime.hlsdk.core.ui.session_banner.ActiveSessionBanner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.commons.lang3.ArrayUtils;

public class ToolbarAttachKnowledgeRootFragment extends ToolbarKnowledgeRootFragment implements KnowledgeActionClickListener<KnowledgeBaseEntityDB>,
        KnowledgeItemSelectListener {

	public static final int SELECTED_ITEM_REQUEST_CODE = 5555;

	/**
	 * Bundle keys written by the nine-argument newInstance; ARG_ALLOWED_FILE_EXTENSIONS is never
	 * read into a field here, only forwarded to folder fragments in navigateToFolder.
	 */
	private static final String ARG_ALLOWED_ENTITY_TYPES = "allowed_entity_types";
	private static final String ARG_IS_MULTISELECT = "arg_is_multi_select";
	private static final String ARG_ROOT_FOLDER_TITLE = "folder_title";
	private static final String ARG_ALLOW_OFFLINE = "allow_offline";
	private static final String ARG_SELECTION_MODE = "arg_selection_mode";
	private static final String ARG_ALLOWED_FILE_EXTENSIONS = "arg_allowed_file_extensions";

    private FloatingActionButton mFABAttach;
    /**
     * Snapshot of the selection at start, kept as its own ArrayList rather than the instance
     * handed to setSelectedKnowledgeItems; isChangeDone compares against it.
     */
    private ArrayList<KnowledgeBaseEntityDB> mOriginalSelectedItems = new ArrayList<>(0);
    /**
     * When false, the accept button refuses to return items while the network is unavailable.
     */
    private boolean mAllowOfflineLinking;
    /**
     * When false, tapping a non-folder item delivers that file at once instead of toggling a
     * selection, and action mode is dismissed.
     */
    private boolean mIsMultiSelect = true;
	@Nullable
	private String[] mAllowedEntityTypes;
	@Nullable
	private String selectionMode;

	/**
	 * Shortest form: no type restriction, multi-select on, no file extensions, no selection mode.
	 */
	public static ToolbarAttachKnowledgeRootFragment newInstance(List<KnowledgeBaseEntityDB> mSelectedItems, boolean withFolder, String folderTitle,
																 boolean allowOffline, int multiSelectType) {
		return newInstance(mSelectedItems, withFolder, folderTitle, allowOffline, multiSelectType, null, true, null);
	}

    /**
     * Same as the full form with allowedFileExtensions set to null.
     */
    public static ToolbarAttachKnowledgeRootFragment newInstance(List<KnowledgeBaseEntityDB> mSelectedItems, boolean withFolder, String folderTitle,
                                                                 boolean allowOffline, int multiSelectType, @Nullable String[] allowedEntityTypes, boolean isMultiSelect,
                                                                 String mSelectionMode) {
    	return newInstance(mSelectedItems, withFolder, folderTitle, allowOffline, multiSelectType, allowedEntityTypes, isMultiSelect, null, mSelectionMode);
	}

	public static ToolbarAttachKnowledgeRootFragment newInstance(List<KnowledgeBaseEntityDB> mSelectedItems, boolean withFolder, String folderTitle,
                                                                 boolean allowOffline, int multiSelectType, @Nullable String[] allowedEntityTypes, boolean isMultiSelect,
																 @Nullable String[] allowedFileExtensions, String mSelectionMode) {

        ToolbarAttachKnowledgeRootFragment fragment = new ToolbarAttachKnowledgeRootFragment();
        Bundle bundle = new Bundle();
        // Copied into an ArrayList because putParcelableArrayList needs one; a null mSelectedItems
        // throws a NullPointerException here.
        bundle.putParcelableArrayList(ToolbarKnowledgeBaseListFragment.ARG_KNOWLEDGE_SELECTED_ITEMS, new ArrayList<>(mSelectedItems));
        bundle.putBoolean(ToolbarKnowledgeBaseListFragment.ARG_KNOWLEDGE_WITH_FOLDER, withFolder);
        bundle.putBoolean(ARG_ALLOW_OFFLINE, allowOffline);
        bundle.putString(ARG_ROOT_FOLDER_TITLE, folderTitle);
        bundle.putInt(ToolbarKnowledgeBaseListFragment.ARG_MULTISELECT_TYPE, multiSelectType);
        bundle.putStringArray(ARG_ALLOWED_ENTITY_TYPES, allowedEntityTypes);
        bundle.putBoolean(ARG_IS_MULTISELECT, isMultiSelect);
        bundle.putString(ARG_SELECTION_MODE, mSelectionMode);
		bundle.putStringArray(ARG_ALLOWED_FILE_EXTENSIONS, allowedFileExtensions);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Fields are filled before super.onAttach runs, so they are already set whenever the
        // parent's attach logic runs.
        if (getArguments() != null) {
            ArrayList<KnowledgeBaseEntityDB> selectedItems = getArguments().getParcelableArrayList(ToolbarKnowledgeBaseListFragment.ARG_KNOWLEDGE_SELECTED_ITEMS);
            if (selectedItems != null) {
                setSelectedKnowledgeItems(selectedItems);
                // Separate copy, so later changes to the live selection do not move the baseline
                // that isChangeDone compares against.
                mOriginalSelectedItems = new ArrayList<>(selectedItems);
            }
            setWithFolderPick(getArguments().getBoolean(ToolbarKnowledgeBaseListFragment.ARG_KNOWLEDGE_WITH_FOLDER, false));

            mAllowOfflineLinking = getArguments().getBoolean(ARG_ALLOW_OFFLINE, false);
            mIsMultiSelect = getArguments().getBoolean(ARG_IS_MULTISELECT, true);
            mAllowedEntityTypes = getArguments().getStringArray(ARG_ALLOWED_ENTITY_TYPES);

            selectionMode = getArguments().getString(ARG_SELECTION_MODE);
        }

        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the selection saved under "selected_items" replaces the one taken from the
        // arguments, while mOriginalSelectedItems keeps the argument snapshot, so a restored
        // change still counts as a change.
        if (savedInstanceState != null) {
            ArrayList<KnowledgeBaseEntityDB> selectedItems = savedInstanceState.getParcelableArrayList("selected_items");
            setSelectedKnowledgeItems(selectedItems);
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem filterMenuItem = menu.findItem(R.id.menu_filter_by);
        if (filterMenuItem != null) {
        	// The user-facing type filter is hidden whenever the caller fixed the allowed types.
        	filterMenuItem.setVisible(mAllowedEntityTypes == null);
		}
    }

	@Override
	protected boolean hasSearchFunctionality() {
		return true;
	}

	@Override
    protected ILoaderAdapter<KnowledgeBaseEntityDB> createAdapter() {
		return new KnowledgeEntitiesAttachAdapter(this, this, this, isWithFolderPick(), getSelectedKnowledgeItems(), mIsMultiSelect);
	}

	@Override
	protected void onNewData(List<KnowledgeBaseEntityDB> items) {
		// isNotEmpty is false for both null and an empty array, so both leave the list untouched.
		// The same list object then goes to super, so filtering must happen first.
		if (ArrayUtils.isNotEmpty(mAllowedEntityTypes)) {
			KnowledgeUtil.filterOutEntitiesByAllowedSubType(items, mAllowedEntityTypes);
		}

		super.onNewData(items);
	}

    @Override
    protected void navigateToFolder(KnowledgeBaseEntityDB folder) {
        // Passing both selections lets the folder fragment detect changes against the same
        // baseline. The cast throws ClassCastException if folder is not a KnowledgeFolderEntityDB,
        // and the type and extension arrays become null when there are no arguments.
        mBaseFragmentNavigationManager.onKnowledgeFolderItemClickedPickerMode(this, ToolbarAttachKnowledgeFolderFragment.newInstance((KnowledgeFolderEntityDB) folder,
                getSelectedKnowledgeItems(), mOriginalSelectedItems, isWithFolderPick(), mAllowOfflineLinking, mMultiSelectType, getArguments() == null? null :getArguments().getStringArray(ARG_ALLOWED_ENTITY_TYPES),
                mIsMultiSelect, getArguments() == null ? null : getArguments()
				.getStringArray(ARG_ALLOWED_FILE_EXTENSIONS), selectionMode), folder, getKnowledgeContainer(),  forceBackNavigation());
    }

    @Override
    protected boolean shouldIgnoreToolbarSetupForFragment() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setActionBarTitle(getActionBarTitle());
        initUI(view);

		restoreSearchBarIfNeeded(true);
    }

    @Override
    protected int getActionBarMenuID() {
        return R.menu.menu_knowledge_favorites;
    }

    @Override
    public boolean onBackPressed() {
        // If the parent does not consume back, an unchanged selection exits directly and a changed
        // one asks before discarding. Returning true in every case means the activity never
        // handles this back press itself.
        if (super.onBackPressed()) {
            return true;
        }

        if (!isChangeDone()) {
            finishIfNeeded(getActivity());
        } else {
            displaySelectedItemsFinishDialog();
        }

        return true;
    }

    @Override
    protected boolean forceBackNavigation() {
        return true;
    }

    @Override
    protected boolean shouldShowBackButton() {
        return true;
    }

    private void displaySelectedItemsFinishDialog() {
        // The callback exits through finishIfNeeded without returning the selection, so the
        // changes are dropped.
        DialogHelper.showBasicConfirmDialog(getActivity(), getResources().getString(R.string.exit_select_mode_title),
                getResources().getString(R.string.exit_select_mode_message),
                getResources().getString(R.string.cancel),
                getResources().getString(R.string.discard_changes),
                () -> finishIfNeeded(getActivity()), null).show();
    }

    private void finishIfNeeded(Activity activity) {
        // Inside the router activity the whole activity closes; anywhere else the listener handles
        // it as a toolbar back press.
        if (activity instanceof AnnotationsViewContentRouterActivity) {
            activity.finish();
        } else {
            mFragmentEventListener.onActionBarBackPressed();
        }
    }

    protected void initUI(View view) {
        shouldDisplaySelectedCounter();

        mFABAttach = view.findViewById(R.id.pick_folder_btn);
        mFABAttach.setImageResource(R.drawable.ic_accept);

        BrandingManager.getInstance().setColorsToView(mFABAttach);

        mFABAttach.setOnClickListener(v -> {
            // The network check applies only when offline linking is disallowed.
            if (!mAllowOfflineLinking && !NetworkAndInternetStateManager.INSTANCE.getNetworkAvailable()) {
                Toaster.show(getResources().getString(R.string.link_knowledge_items_no_internet_error));
            } else {
                // With the forward multi-select type the press goes through the action-mode
                // forward path; any other type returns the selection directly.
                if (mMultiSelectType == R.id.forward) {
                    onActionModeMenuItemClick(R.id.forward);
                } else {
                    returnSelectedItemsToCaller();
                }
            }
        });

        // Runs once at setup, so the button starts hidden while the selection still equals the
        // snapshot.
        updateDoneButtonVisibility();
        if (!mIsMultiSelect) {
        	forceDismissActionMode();
        }

        activeSessionBanner = view.findViewById(R.id.active_session_banner);
        minimizedCallView = view.findViewById(R.id.minimized_call_view);
        // Joining a session needs the network; without it only a toast is shown.
        activeSessionBanner.setSessionRequestedListener(session -> {
            if (NetworkAndInternetStateManager.INSTANCE.getNetworkAvailable()) {
                BaseTalsaTraApplication.getInstance().getHLActiveSessionHandler().onSessionJoin(requireContext(), session);
            } else {
                Toaster.show(R.string.network_unavailable_action);
            }
        });
        minimizedCallView.setOngoingCallListener(new OngoingCallListener() {
            @Override
            public void onMaximizeCall() {
                BaseTalsaTraApplication.getInstance().getCallViewHolder().returnToActiveCall();
            }

            @Override
            public void onEndCall() {
                BaseTalsaTraApplication.getInstance().getCallViewHolder().endActiveCall(requireActivity());
            }
        });
        observeState();
    }
    private ActiveSessionBanner activeSessionBanner;
    private OngoingCallMiniView minimizedCallView;
    private void observeState() {
        // Both observers follow the view lifecycle, so they stop when the view is destroyed. They
        // use the view fields assigned just above, so this must run after them.
        BaseTalsaTraApplication.getInstance().getHLActiveSessionHandler().getSessionsData().observe(getViewLifecycleOwner(), sessions -> {
            activeSessionBanner.setSessions(sessions);
        });
        BaseTalsaTraApplication.getInstance().getCallViewHolder().getMinimizedCall().observe(getViewLifecycleOwner(), newMinimizedCall -> {
            if (newMinimizedCall == null) {
                // A null minimized call clears the mini view.
                minimizedCallView.setCallInfo(null,  null);
            } else {
                minimizedCallView.setCallInfo(newMinimizedCall.getMiniView(), newMinimizedCall.getCallTitle());
            }
        });
    }

    private void returnSelectedItemsToCaller() {
        // The listener hears of completion before the result is built and delivered.
        mFragmentEventListener.onAttachedKnowledgeItemsFinished(this);

        Intent intent = new Intent();
        // Same "selected_items" key that onActivityResult and onCreate read back.
        intent.putParcelableArrayListExtra("selected_items", new ArrayList<>(getSelectedKnowledgeItems()));

        // The root fragment in the router activity returns through the activity result. Otherwise
        // the result goes to the target fragment and this one is popped; with no target fragment
        // nothing is delivered or popped.
        if (getActivity() instanceof AnnotationsViewContentRouterActivity && mFragmentEventListener.isRootFragment()) {
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            if (getTargetFragment() != null) {
                if (getToolbarActivity() != null) {
                    getToolbarActivity().dismissSearch();
                }
                // Uses ATTACH_ITEMS_TO_TICKET_REQUEST_CODE, which a receiving fragment of this
                // class treats as a signal to pass the result on.
                getTargetFragment().onActivityResult(ATTACH_ITEMS_TO_TICKET_REQUEST_CODE, Activity.RESULT_OK, intent);
                mFragmentEventListener.popBackStackImmediate();
            }
        }
    }

    @Override
    protected void forwardSelectedKnowledgeItems(List<KnowledgeBaseEntityDB> mSelectedKnowledgeItems) {
        returnSelectedItemsToCaller();
    }

    @Override
    protected String getActionBarTitle() {
        // Falls back to the parent title when there are no arguments or no title key.
        return getArguments() == null ? super.getActionBarTitle() : getArguments().getString(ARG_ROOT_FOLDER_TITLE, super.getActionBarTitle());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result carrying data replaces the current selection, whatever its request code.
        if (data != null) {
            setSelectedKnowledgeItems(data.getParcelableArrayListExtra("selected_items"));
        }

        // A result with this code is passed straight on to this fragment's own caller. For
        // example, a fragment that receives one from the next level down adopts its list and
        // returns it upward in turn.
        if (requestCode == ATTACH_ITEMS_TO_TICKET_REQUEST_CODE) {
            returnSelectedItemsToCaller();
        }
    }

    @Override
    protected int getKnowledgeContainer() {
        return 0;
    }

    @Override
    public void onItemSelect(KnowledgeBaseEntityDB selectedItem) {
        // The button is recomputed after each change. For example, with original [A], selecting B
        // gives [A, B] and shows the button; deselecting B gives [A] again and hides it, if
        // equalLists treats the two lists as equal.
        onItemPicked(selectedItem);
        updateDoneButtonVisibility();
    }

    @Override
    public void onItemDeselect(KnowledgeBaseEntityDB removedItem) {
        onRemoveItem(removedItem);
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
        // True when the current selection differs from the snapshot, according to
        // JavaUtils.equalLists.
        return !JavaUtils.equalLists(getSelectedKnowledgeItems(), mOriginalSelectedItems);
    }

	@Override
	public boolean isWithBackNavigation() {
		return true;
	}

	@Override
	protected boolean drawerAvailable() {
		return false;
	}


	@Override
	public void onItemClick(KnowledgeBaseEntityDB clickedItem, Integer itemIndex) {
		// Multi-select keeps the parent's toggle behaviour; single-select first loads the full
		// entity so its type can be checked.
		if (mIsMultiSelect) {
            super.onItemClick(clickedItem, itemIndex);
        } else {
            mDbManager.getFullDetailedItemById(clickedItem, itemIndex, fullDBEntity -> {
                switch (fullDBEntity.getType()) {
                    // Folders are browsed rather than picked, even in single-select mode.
                    case "FOLDER":
                        navigateToFolder(fullDBEntity);
                        break;
                    default:
                        // For any other type, the callback gets a local file path, hands it as a
                        // file Uri to the in-call handler, and closes the activity. The type comes
                        // from clickedItem, not from the loaded entity.
                        mClickProcessHelper.handleOpenKnowledgeItemError("DOWNLOAD_BEFORE_OPEN_ERROR", fullDBEntity, filePath -> {
                            BaseTalsaTraApplication.getInstance().getHLInCallHandler().onKnowledgeSelected(Uri.fromFile(new File(filePath)), clickedItem.getKnowledgeEntityType(), selectionMode);
                            Activity activity = getActivity();
                            // The activity may be gone by the time the callback runs.
                            if (activity != null) {
                                activity.finish();
                            }
                        });
                        break;
                }
            });
        }
	}
}

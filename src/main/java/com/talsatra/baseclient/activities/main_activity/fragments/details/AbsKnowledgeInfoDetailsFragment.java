/*
 * Item, details mode and backward-navigation flag are read from the arguments in onCreate.
 * onViewCreated adds the header child fragment, fills the details info and loads the item's custom
 * fields twice: one list is kept as stored, the other feeds the adapter. Edit and Done are menu
 * items added in code. setEditMode switches the header, the adapter and the menu together. Saving
 * goes through saveChangesAndSyncWithServer, which refreshes the stored list once the fields are
 * written and then returns to review mode or leaves. The fragment stays registered on the event
 * bus only while started.
 */
package com.talsatra.baseclient.activities.main_activity.fragments.details;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvevex.lime.fragments.workbox.details.view.DetailsInfoView;
import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.base.IFragmentActivity;
import com.talsatra.baseclient.activities.base.fragments.BaseAnalyticsFragment;
import com.talsatra.baseclient.activities.base.fragments.IOnBackPressedListener;
import com.talsatra.baseclient.activities.main_activity.FragmentNavigationManager;
import com.talsatra.baseclient.knowledge.util.KnowledgeUtil;
import com.talsatra.common.bus.FBEventBus;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.model.BaseField;
import com.talsatra.common.model.Field;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.utils.TicketUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The details screen of a knowledge item: a header fragment with the item, the details info
 * section and the item's custom fields. In details mode 2 a knowledge manager can edit the name
 * and the fields; Done hands the edits to onEditDone, and back with unsaved edits asks before
 * dropping them. The subclasses' @Subscribe methods get events between onStart and onStop.
 */
public abstract class AbsKnowledgeInfoDetailsFragment<T extends KnowledgeBaseEntityDB> extends BaseAnalyticsFragment
        implements IOnBackPressedListener {

    /**
     * Argument keys the subclasses use when they build this fragment's arguments.
     */
    protected static final String ARG_KNOWLEDGE_ITEM = "knowledge_item";
    protected static final String ARG_DETAILS_MODE = "DETAILS_MODE";
    protected static final String ARG_BACKWARD_NAVIGATION = "backward_navigation";

    /**
     * Menu item ids for items added with Menu.add, not inflated from a menu resource.
     */
    private static final int MENU_EDIT = 1;
    private static final int MENU_DONE = 2;

    protected T mKnowledgeItem;
    /**
     * 1 new item, 2 details of an item, 3 item opened from a workbox.
     */
    protected int mDetailsMode;
    protected boolean mShareBackwardNavigation;
    /**
     * Decides which menu item is shown and whether onBackPressed consumes the press.
     */
    protected boolean mIsInEditMode;

    protected BaseKnowledgeDetailsHeaderFragment<KnowledgeBaseEntityDB> mItemDetailsHeader;
    protected DetailsInfoView mDetailsInfoView;
    protected KnowledgeFieldsAdapter mAdapter;
    /**
     * The fields as stored; the edits in the adapter are compared against them.
     */
    protected List<Field> mFieldsList;
    /**
     * The fields the adapter shows and edits.
     */
    protected List<Field> mAdapterFieldsList;

    protected final ItemClickProcessHelper mClickProcessHelper = new ItemClickProcessHelper(this);
    /**
     * Taken from the database singleton when the fragment is constructed.
     */
    protected final DataBaseManager.KnowledgeEntitiesManager mDbManager = DataBaseManager.getInstance().getKnowledgeEntitiesDbManager();
    protected FragmentNavigationManager mBaseFragmentNavigationManager;

    protected abstract BaseKnowledgeDetailsHeaderFragment<KnowledgeBaseEntityDB> createHeaderFragment();

    protected abstract void initDetailsInfo();

    /**
     * Runs when Done is pressed. Edit mode is not left here, so the subclass decides when to leave
     * it, for example through saveChangesAndSyncWithServer.
     */
    protected abstract void onEditDone();

    /**
     * Decides whether back in edit mode asks before dropping changes; false just leaves edit mode.
     */
    protected abstract boolean checkIfKnowledgeItemWasUpdated();

    /**
     * Called after the user confirms discarding, to put the fields back as they were.
     */
    protected abstract void invalidateFields();

    /**
     * The default keeps the URGENT field; returning true drops it from both field lists.
     */
    protected boolean shouldRemoveUrgentField() {
        return false;
    }

    protected boolean useKnowledgeCustomFields() {
        return false;
    }

    /**
     * Saves the edited fields and, when the subclass keeps them, lets it run callback afterwards.
     */
    protected void updateKnowledgeFields(boolean fromServer, Runnable callback) {
        // The base version saves nothing and runs callback at once, so in that case the save
        // finishes synchronously. callback must not be null.
        callback.run();
    }

    protected void parseArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // With no arguments the item stays null and the mode stays 0, so canEdit() returns
            // false.
            mKnowledgeItem = args.getParcelable(ARG_KNOWLEDGE_ITEM);
            mDetailsMode = args.getInt(ARG_DETAILS_MODE);
            mShareBackwardNavigation = args.getBoolean(ARG_BACKWARD_NAVIGATION);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Activity activity = getActivity();
        // The navigation manager is only set for hosts that implement IFragmentActivity. When it
        // is null, a save with exitAfterSave returns to review mode instead of leaving.
        if (activity instanceof IFragmentActivity) {
            mBaseFragmentNavigationManager = (FragmentNavigationManager) ((IFragmentActivity) activity).getFragmentNavigationManager();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseArguments();
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_knowledge_item_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On first creation the header is added with commitNow, so it is attached before it is
        // used below. After recreation the child fragment manager has already restored it, so it
        // is looked up instead of being added a second time.
        if (savedInstanceState == null) {
            mItemDetailsHeader = createHeaderFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.knowledge_details_header_container, mItemDetailsHeader)
                    .commitNow();
        } else {
            //noinspection unchecked
            mItemDetailsHeader = (BaseKnowledgeDetailsHeaderFragment<KnowledgeBaseEntityDB>)
                    getChildFragmentManager().findFragmentById(R.id.knowledge_details_header_container);
        }
        mDetailsInfoView = view.findViewById(R.id.knowledge_details_info);
        // mDetailsInfoView is assigned first, so the subclass hook can fill it.
        initDetailsInfo();

        // mFieldsList is the baseline that wereFieldsUpdated compares against. It is reloaded only
        // after a successful field save.
        mFieldsList = getItemFields();
        mAdapterFieldsList = getItemFields();
        mAdapter = new KnowledgeFieldsAdapter(mAdapterFieldsList);
        RecyclerView fieldsList = view.findViewById(R.id.knowledge_details_fields_list);
        fieldsList.setLayoutManager(new LinearLayoutManager(getContext()));
        fieldsList.setAdapter(mAdapter);
    }

    /**
     * The screen opens in review mode until Edit is pressed; set here, as the header's view is made after onViewCreated.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        returnBackToReviewMode();
    }

    private List<Field> getItemFields() {
        // When urgent removal is on, the returned list has to support Iterator.remove.
        List<Field> fields = TicketUtils.getCustomFields(mKnowledgeItem, true);
        if (shouldRemoveUrgentField()) {
            for (Iterator<Field> iterator = fields.iterator(); iterator.hasNext(); ) {
                // The constant comes first, so a field with a null type is kept rather than
                // failing.
                if ("URGENT".equals(iterator.next().getType())) {
                    iterator.remove();
                }
            }
        }
        return fields;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check avoids registering twice if onStart runs while the fragment is still
        // registered.
        if (!FBEventBus.getBus().isRegistered(this)) {
            FBEventBus.getBus().register(this);
        }
    }

    @Override
    public void onStop() {
        // Unregistering here, paired with onStart, means @Subscribe methods get no events while
        // the fragment is stopped.
        FBEventBus.getBus().unregister(this);
        super.onStop();
    }

    /**
     * Only items opened for their details (mode 2) are edited, and only by knowledge editors and managers.
     */
    protected boolean canEdit() {
        // For example, mode 1 (a new item) returns false whatever the item allows.
        return mDetailsMode == 2 && KnowledgeUtil.isKnowledgeContainerEditable(mKnowledgeItem);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // A non-editable screen adds neither item, so Edit and Done never appear.
        if (!canEdit()) {
            return;
        }
        // Exactly one of the two items is added. setEditMode invalidates the menu, so this method
        // runs again after each switch.
        if (mIsInEditMode) {
            menu.add(Menu.NONE, MENU_DONE, Menu.NONE, R.string.save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            menu.add(Menu.NONE, MENU_EDIT, Menu.NONE, R.string.knowledge_item_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == MENU_EDIT) {
            setEditMode(true);
            return true;
        }
        if (item.getItemId() == MENU_DONE) {
            onEditDone();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setEditMode(boolean editMode) {
        mIsInEditMode = editMode;
        // The header and adapter may not exist yet, so each is checked for null before it is
        // updated.
        if (mItemDetailsHeader != null) {
            mItemDetailsHeader.enableEditItemControls(editMode);
        }
        if (mAdapter != null) {
            mAdapter.setEditable(editMode);
            if (!editMode) {
                // Leaving edit mode also clears any mandatory-field error left from a failed Done.
                mAdapter.showMandatoryMissingError(false);
            }
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    protected void returnBackToReviewMode() {
        setEditMode(false);
    }

    /**
     * True when a field shown differs from the one stored.
     */
    protected boolean wereFieldsUpdated() {
        // With no adapter there is no view yet, so nothing counts as edited.
        if (mAdapter == null) {
            return false;
        }
        List<Field> shown = mAdapter.getDataSet();
        List<Field> stored = mFieldsList == null ? new ArrayList<>() : mFieldsList;
        // A size difference is reported at once. For example, 3 stored fields and 2 shown returns
        // true without comparing values.
        if (shown.size() != stored.size()) {
            return true;
        }
        for (Field field : shown) {
            // Fields are matched by id, not by position, so a change in order alone is not
            // reported.
            if (!field.compareValueTo(findById(stored, field.getId()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A linear search that returns the first field with that id, or null when none matches.
     */
    private static BaseField findById(List<Field> fields, long id) {
        for (Field field : fields) {
            if (field.getId() == id) {
                return field;
            }
        }
        return null;
    }

    /**
     * Writes the edited name into the item and, off the main thread, the database, and the edited
     * fields through updateKnowledgeFields, then returns to review mode, or leaves the screen when
     * exitAfterSave is set.
     */
    protected void saveChangesAndSyncWithServer(boolean updateFields, boolean updateName, boolean exitAfterSave) {
        // The name is taken from the header into mKnowledgeItem first. The database write then
        // runs on AsyncTask's thread pool and is not waited for.
        if (updateName && mItemDetailsHeader != null) {
            mItemDetailsHeader.populateKnowledgeItem(mKnowledgeItem);
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> mDbManager.updateKnowledgeBaseEntityWithNameSync(mKnowledgeItem.getItemId(), mKnowledgeItem.getName()));
        }
        // This runs once the fields are saved. Reloading mFieldsList makes the saved values the
        // new baseline for wereFieldsUpdated.
        Runnable done = () -> {
            if (updateFields) {
                mFieldsList = getItemFields();
            }
            // Leaving goes through the navigation manager's action bar back handling.
            if (exitAfterSave && mBaseFragmentNavigationManager != null) {
                mBaseFragmentNavigationManager.onActionBarBackPressed();
            } else {
                returnBackToReviewMode();
            }
        };
        // When fields are saved, done waits for updateKnowledgeFields to call it; otherwise it
        // runs immediately.
        if (updateFields) {
            updateKnowledgeFields(false, done);
        } else {
            done.run();
        }
    }

    /**
     * Back while editing: with no edits it only leaves edit mode; with edits it asks whether to
     * drop them first.
     */
    @Override
    public boolean onBackPressed() {
        // Outside edit mode the press is not consumed, so the host handles back as usual.
        if (!mIsInEditMode) {
            return false;
        }
        // When nothing was edited, the press only leaves edit mode and is consumed.
        if (!checkIfKnowledgeItemWasUpdated()) {
            returnBackToReviewMode();
            return true;
        }
        // The press is consumed at once; the dialog decides later whether to discard.
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.discard_changes)
                .setMessage(R.string.discard_changes_warning)
                .setPositiveButton(R.string.discard_changes, (dialog, which) -> {
                    // Discarding restores the header's item and the fields before leaving edit
                    // mode.
                    if (mItemDetailsHeader != null) {
                        mItemDetailsHeader.resetItemToOld();
                    }
                    invalidateFields();
                    returnBackToReviewMode();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
        // Cancel only closes the dialog, so the screen stays in edit mode with the edits kept.
        return true;
    }
}

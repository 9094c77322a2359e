/*
 * A form field that shows the names of the chosen options in an EditText and, when tapped, lets
 * the user pick again. It uses a multi-select dialog or a single-choice popup menu, as set by
 * setData. setData stores the options, a copy of the chosen ids, the hint and the mode, then
 * writes the joined names into the field. A pick is only reported to the listener as a list of
 * ids, or null for the "none" entry. The view does not change its own selection or text on a pick,
 * so the caller must call setData again to show it. The multi-select path needs setFragmentManager
 * to have been called first.
 */
package com.talsatra.baseclient.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentManager;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.dialogs.HLMultiSelectDialog;
import com.talsatra.baseclient.dialogs.models.MultipleSelectModel;
import com.talsatra.common.model.ListOption;
import com.talsatra.common.utils.ResourcesManager;

import java.util.ArrayList;
import java.util.List;

public class SelectOptionView extends FrameLayout implements View.OnClickListener {

    public interface OnOptionsSelectedListener {
        void onOptionsSelected(ArrayList<Integer> selectedItem);
    }

    @Nullable
    private FragmentManager mFragmentManager;
    private boolean mMultiSelect;
    private String mHint;
    private List<ListOption> mOptions;
    /**
     * Holds option ids, not list positions, matched against ListOption.getId; stays null when
     * setData got no selection.
     */
    private List<Integer> mSelectedItems;

    private EditText mInputText;
    private OnOptionsSelectedListener mListener;

    public SelectOptionView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public SelectOptionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SelectOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_select_option_with_dialog, this);
        mInputText = findViewById(R.id.input);
        mInputText.setOnClickListener(this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mInputText.setEnabled(enabled);
    }

    /**
     * Replaces this view as the field's click listener, so taps go to l and no longer open either
     * picker.
     */
    public void setClickInterceptor(OnClickListener l) {
        mInputText.setOnClickListener(l);
    }

    /**
     * @param options if this list is empty, clicking the {@link SelectOptionView} does nothing
     */
    public void setData(@NonNull List<ListOption> options,
                        @Nullable List<Integer> selectedItems,
                        @Nullable String hint,
                        boolean multiSelect) {
        mOptions = options;
        // Copied so later changes to the caller's list do not alter what this view treats as
        // selected.
        mSelectedItems = (selectedItems == null) ? null : new ArrayList<>(selectedItems);
        mHint = hint;
        mMultiSelect = multiSelect;
        initView();
    }

    public void setFragmentManager(FragmentManager fm) {
        mFragmentManager = fm;
    }

    private void initView() {
        mInputText.setText(getSelectedItemsString());
    }

    private String getSelectedItemsString() {
        // Names follow option order, not selection order, and ids with no matching option are
        // skipped: options {1:A, 2:B, 3:C} with selected [3, 1] give "A, C". With nothing
        // selected, null is returned and the field is left empty.
        if (mSelectedItems != null && !mSelectedItems.isEmpty() && mOptions != null) {
            List<String> selectedNames = new ArrayList<>();
            for (ListOption option : mOptions) {
                if (mSelectedItems.contains(option.getId())) {
                    selectedNames.add(option.getName());
                }
            }
            return TextUtils.join(", ", selectedNames);
        }

        return null;
    }

    @Override
    public void onClick(View v) {
        // With no options set, or an empty list, a tap does nothing.
        if (mOptions != null && !mOptions.isEmpty()) {
            if (mMultiSelect) {
                showMultiSelectDialog();
            } else {
                showSingleSelection();
            }
        }
    }

    private void showMultiSelectDialog() {
        ArrayList<MultipleSelectModel> dialogInputList = new ArrayList<>();

        for (ListOption option : mOptions) {
            dialogInputList.add(new MultipleSelectModel(option.getId(), option.getName()));
        }

        // The dialog gets its own list, so whatever it does with it leaves mSelectedItems
        // untouched.
        ArrayList<Integer> checkedItems = new ArrayList<>();
        if (mSelectedItems != null) {
            checkedItems.addAll(mSelectedItems);
        }

        HLMultiSelectDialog dialog = HLMultiSelectDialog.newInstance(mHint, dialogInputList, checkedItems);
        dialog.setListener(new HLMultiSelectDialog.SubmitCallbackListener() {
            @Override
            public void onSelected(@NonNull ArrayList<Integer> selectedItemsIds,
                                   @NonNull ArrayList<String> selectedStrings,
                                   @NonNull String data) {
                if (mListener != null) {
                    mListener.onOptionsSelected(selectedItemsIds);
                }
            }

            @Override
            public void onCancel() {

            }
        });
        // The dialog cannot be dismissed by back or an outside tap; its onCancel callback ignores
        // cancellation.
        dialog.setCancelable(false);
        // mFragmentManager is nullable and only set through setFragmentManager, which must run
        // before a multi-select tap.
        dialog.show(mFragmentManager, "multiSelectDialog");
    }

    private void showSingleSelection() {
        PopupMenu popupMenu = new PopupMenu(getContext(), mInputText);

        /*
         * Add NONE option, choosing this option will send null as the selected item id.
         */
        MenuItem noneMenuItem = popupMenu.getMenu().add(1, -1, 0, ResourcesManager.getString(R.string.common_settings_none)).setCheckable(true);
        // The "none" entry has id -1, order 0 and group 1, and shows as checked when nothing is
        // selected.
        noneMenuItem.setChecked(mSelectedItems == null || mSelectedItems.isEmpty());

        // Creating popup menu items
        for (int i = 0; i < mOptions.size(); i++) {
            ListOption option = mOptions.get(i);
            // Orders start at 1 so every option sorts after "none"; that is why getItem(i + 1)
            // below finds the option just added.
            popupMenu.getMenu().add(1, option.getId(), i + 1, option.getName());

            // Single mode only looks at the first selected id; any others are ignored.
            boolean checked =
                    mSelectedItems != null &&
                    !mSelectedItems.isEmpty() &&
                            mSelectedItems.get(0).intValue() == option.getId();

            MenuItem item = popupMenu.getMenu().getItem(i + 1);
            item.setCheckable(true);
            item.setChecked(checked);
        }

        // Allow checking items.
        popupMenu.getMenu().setGroupCheckable(1, true, true);

        // Setting click listener
        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == -1) {
                // The "none" entry reports null rather than an empty list.
                mListener.onOptionsSelected(null);
            } else {
                ArrayList<Integer> selectedItems = new ArrayList<>(1);
                selectedItems.add(item.getItemId());
                mListener.onOptionsSelected(selectedItems);
            }

            return true;
        });

        popupMenu.show();
    }

    public void setListener(OnOptionsSelectedListener listener) {
        mListener = listener;
    }

}

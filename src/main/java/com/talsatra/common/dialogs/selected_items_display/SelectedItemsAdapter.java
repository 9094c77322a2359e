/*
 * Shows each selected string as one text row in the list of SelectedItemsDisplayDialog.
 * getItemType gives every item the same type, so one row layout is used for all rows.
 */
package com.talsatra.common.dialogs.selected_items_display;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.talsatra.common.views.SimpleRecyclerViewListAdapter;
import com.talsatra.fieldbitcommon.R;

@SuppressWarnings("unused")
class SelectedItemsAdapter extends SimpleRecyclerViewListAdapter<String, SelectedItemViewHolder>
{

    private static final int ITEM_TYPE_DEFAULT = 1;


    @NonNull
    @Override
    public SelectedItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // The switch has only a default branch, so every viewType inflates
        // item_selected_items_dialog; a new row type needs its own case here and a matching return
        // from getItemType.
        switch (viewType)
        {

            default:
                // attachToRoot is false because RecyclerView attaches the row view to the list
                // itself.
                SelectedItemViewHolder vh = new SelectedItemViewHolder(((LayoutInflater.from(parent.getContext())).inflate(
                        R.layout.item_selected_items_dialog, parent, false)));
                return vh;

        }
    }

    @Override
    protected void onBindViewHolder(final SelectedItemViewHolder holder, String item, int position, int itemType)
    {
        holder.mSelectedItem.setText(item);
    }

    @Override
    protected int getItemType(String s)
    {
        return ITEM_TYPE_DEFAULT;
    }
}

package com.talsatra.common.dialogs.selected_items_display;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.fieldbitcommon.R;

/**
 * A row of the selected items dialog: the item's text.
 */
class SelectedItemViewHolder extends RecyclerView.ViewHolder
{
    final TextView mSelectedItem;

    SelectedItemViewHolder(View itemView)
    {
        super(itemView);
        mSelectedItem = itemView.findViewById(R.id.selected_item_text);
    }
}

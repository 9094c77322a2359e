/*
 * Builds a dialog that lists strings under a title. The constructor inflates the layout, gives the
 * RecyclerView a vertical LinearLayoutManager and a SelectedItemsAdapter holding the items, then
 * makes the cancel view dismiss the dialog.
 */
package com.talsatra.common.dialogs.selected_items_display;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.common.views.SimpleRecyclerViewListAdapter;
import com.talsatra.fieldbitcommon.R;

import java.util.List;

@SuppressWarnings("unused")
public class SelectedItemsDisplayDialog extends Dialog
{
    public SelectedItemsDisplayDialog(@NonNull Context context, String title, List<String> selectedItems)
    {
        super(context);

        // setContentView must run first, because the findViewById calls below look up views in
        // this layout and return null before it is set.
        setContentView(R.layout.dialog_display_selected_items);
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(context));

        SimpleRecyclerViewListAdapter<String, SelectedItemViewHolder> itemsAdapter = new SelectedItemsAdapter();

        itemsAdapter.addItems(selectedItems);

        list.setAdapter(itemsAdapter);
        ((TextView) findViewById(R.id.title)).setText(title);

        findViewById(R.id.cancel).setOnClickListener((view) -> dismiss());
    }

}

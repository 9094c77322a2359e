/*
 * Holds the title, name, description and separator views of a procedure step header row, found
 * once by id, so an adapter can bind each row without searching the view tree again.
 */
package com.talsatra.baseclient.adapters.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.baseclient.R;

public class ProcedureStepHeaderViewHolder extends RecyclerView.ViewHolder {

    public final View mItemView;
    public final TextView mTitle;
    public final TextView mName;
    public final TextView mDescription;
    public final View mSeparator;

    public ProcedureStepHeaderViewHolder(@NonNull View itemView) {
        super(itemView);
        mItemView = itemView;
        // findViewById returns null for an id missing from the row layout, so the layout needs all
        // four ids.
        mTitle = itemView.findViewById(R.id.step_title);
        mName = itemView.findViewById(R.id.step_name);
        mDescription = itemView.findViewById(R.id.step_description);
        mSeparator = itemView.findViewById(R.id.step_separator);
    }
}

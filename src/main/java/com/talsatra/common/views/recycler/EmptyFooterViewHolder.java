package com.talsatra.common.views.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The empty row shown at the end of a list, so its last item can scroll clear of floating buttons.
 */
public class EmptyFooterViewHolder extends RecyclerView.ViewHolder {

    public EmptyFooterViewHolder(View itemView) {
        super(itemView);
    }
}

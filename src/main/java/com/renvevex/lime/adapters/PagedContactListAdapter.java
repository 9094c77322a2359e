/*
 * Declares a paged RecyclerView adapter over untyped items. The comparison of items between page
 * lists is supplied by subclasses through the protected constructor.
 */
package com.renvevex.lime.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

public class PagedContactListAdapter extends PagedListAdapter<Object,RecyclerView.ViewHolder> {

    /**
     * Protected, so only subclasses or same-package code pass in the DiffUtil callback that
     * compares items between page lists.
     */
    protected PagedContactListAdapter(@NonNull DiffUtil.ItemCallback<Object> diffCallback) {
        super(diffCallback);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }
}

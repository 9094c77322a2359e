/*
 * RecyclerView adapter backed by one item list; subclasses supply view types through getItemType
 * and bind rows through the four-argument onBindViewHolder. Each mutator changes mItems at once,
 * calls the onMainDataSetWasChanged hook, then notifies. Single-item and range changes go through
 * notifyAdapterSafe, which drops the notification while no RecyclerView is attached and defers it
 * once to the main thread while layout is being computed. updateData, sortData and clear call
 * notifyDataSetChanged directly instead.
 */
package com.talsatra.common.views;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.common.views.recycler.EmptyFooterViewHolder;
import com.talsatra.fieldbitcommon.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class SimpleRecyclerViewListAdapter<ItemType, ViewHolderType extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<ViewHolderType> implements IListAdapter {

    /**
     * Runs deferred notifications on the main thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only while attached; notifyAdapterSafe reads it to decide whether to notify now, later
     * or not at all.
     */
    private RecyclerView mRecyclerView;

    protected List<ItemType> mItems = new ArrayList<>();

    public SimpleRecyclerViewListAdapter() {
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mRecyclerView = null;
    }

    protected abstract int getItemType(ItemType item);

    /**
     * Hook run after every change to mItems except those made by sortData and clear.
     */
    protected void onMainDataSetWasChanged() {

    }

    public boolean updateData(List<? extends ItemType> items) {
        mItems.clear();
        mItems.addAll(items);
        onMainDataSetWasChanged();
        notifyDataSetChanged();

        return true;
    }

    public void sortData(Comparator<ItemType> comparator) {
        if (mItems != null) {
            Collections.sort(mItems, comparator);
            notifyDataSetChanged();
        }
    }

    public boolean addItem(ItemType item) {
        mItems.add(item);
        onMainDataSetWasChanged();

        // The index is captured now, so a deferred notification still reports this item's position.
        int idx = getItemCount() - 1;
        notifyAdapterSafe(() -> notifyItemInserted(idx));
        return true;
    }

    public boolean addItems(Collection<ItemType> items) {
        // The size before insertion is the first new position: 5 items plus 3 new ones gives
        // notifyItemRangeInserted(5, 3).
        int prevSize = getItemCount();
        mItems.addAll(items);
        onMainDataSetWasChanged();

        notifyAdapterSafe(() -> notifyItemRangeInserted(prevSize, items.size()));
        return true;
    }

    public void removeItem(ItemType item) {
        // indexOf matches by equals; an absent item gives -1, which the range check in
        // removeItem(int) ignores.
        int idx = mItems.indexOf(item);
        removeItem(idx);
    }

    public void removeItem(int index) {
        if (index >= 0 && index < mItems.size()) {
            mItems.remove(index);
            onMainDataSetWasChanged();

            notifyAdapterSafe(() -> notifyItemRemoved(index));
        }
    }

    public void removeFirst() {
        if (!mItems.isEmpty()) {
            removeItem(0);
        }
    }

    public void removeLast() {
        if (!mItems.isEmpty()) {
            removeItem(mItems.size() - 1);
        }
    }

    public void updateItem(ItemType item) {
        // Replaces the first element equal to item with the given instance, so an equal but
        // distinct object takes the stored one's place.
        int idx = mItems.indexOf(item);
        if (idx >= 0) {
            mItems.set(idx, item);
            onMainDataSetWasChanged();

            notifyAdapterSafe(() -> notifyItemChanged(idx));
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public ItemType getItemAt(int position) {
        // Out-of-range positions give null, which getItemViewType then passes on to getItemType.
        return position < mItems.size() && position >= 0 ? mItems.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(getItemAt(position));
    }

    protected void onBindViewHolder(ViewHolderType holder, ItemType item, int viewType, int position) {

    }

    @Override
    public void onBindViewHolder(@NotNull ViewHolderType holder, int position) {
        // Positions past the end are skipped without binding.
        if (mItems.size() <= position) {
            return;
        }

        ItemType currItem = mItems.get(position);
        int cellType = getItemViewType(position);
        onBindViewHolder(holder, currItem, cellType, position);
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public List<ItemType> getItems() {
        // A copy, so changing it leaves the adapter untouched.
        return new ArrayList<>(mItems);
    }

    public List<ItemType> getItemsReference() {
        // The live list: changes made through it skip both the hook and every notification.
        return mItems;
    }

    @Override
    public int getDataItemsCount() {
        return mItems == null ? 0 : mItems.size();
    }

    protected EmptyFooterViewHolder createEmptyFooterHolder(ViewGroup parent) {
        // Inflated with attachToRoot false because RecyclerView attaches the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_cell_footer_empty, parent, false);
        return new EmptyFooterViewHolder(v);
    }

    protected void notifyAdapterSafe(AdapterNotifyHandler handler) {
        notifyAdapterSafe(handler, true);
    }

    /**
     * The first call carries checkRecyclerState true. If layout is in progress, it posts a retry
     * with false to the main thread. If layout is still in progress at that retry, the posted
     * runnable does nothing and the notification is lost, so a change is deferred at most once.
     * Being detached always drops the notification, although the item list has already changed.
     */
    private void notifyAdapterSafe(AdapterNotifyHandler handler, boolean checkRecyclerState) {
        if (mRecyclerView == null) {
            return;
        }

        if (mRecyclerView.isComputingLayout()) {
            mHandler.post(() -> {
                if (checkRecyclerState) {
                    notifyAdapterSafe(handler, false);
                }
            });
        } else {
            handler.notifyAdapter();
        }
    }

    //region Inner types
    protected interface AdapterNotifyHandler {

        void notifyAdapter();
    }
    //endregion
}

/*
 * Keeps two lists of knowledge entities: the full loaded set and the filtered set that the rows
 * show. Rows are bound from the filtered set. setData replaces both lists, and filter rebuilds the
 * shown list from the full one by name. Every position used in binding and clicks indexes the
 * shown list. Each bind writes the row's position into the tags of its views. The click and
 * checked-change callbacks read that tag back to find the entity, then route to onItemSelected,
 * onItemButtonClick or the action listener, and subclasses can override the first two.
 */
package com.talsatra.baseclient.knowledge.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.base.ILoaderAdapter;
import com.talsatra.baseclient.knowledge.interfaces.KnowledgeActionClickListener;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The base of the knowledge lists: holds the loaded items, binds the name and favourite state
 * every row has, and turns clicks into the listener's calls. Every row view and button carries
 * its position as its tag; a click on the row opens the item, a click on a button goes to
 * onItemButtonClick, a like or favourite toggle to the listener.
 */
public abstract class KnowledgeBaseAdapter<T extends KnowledgeBaseEntityDB, VH extends KnowledgeBaseAdapter.ViewHolder>
        extends RecyclerView.Adapter<VH>
        implements ILoaderAdapter<T>, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * The rows shown, in order. Each adapter position, view tag and listener position indexes this
     * list, so it changes only through setData and filter.
     */
    protected List<T> mItems = new ArrayList<>();
    /**
     * Every loaded item, the source that filter narrows; it is never shown directly.
     */
    private List<T> mAllItems = new ArrayList<>();
    /**
     * Gets every item action and is not checked for null, so clicks need a listener.
     */
    protected final KnowledgeActionClickListener<T> mOnItemClickListener;

    public KnowledgeBaseAdapter(KnowledgeActionClickListener<T> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Counts as the rows show them: 999, 1.2K, 3.4M.
     */
    public static String getShortCountString(long count) {
        // Counts under a thousand are shown whole, so 999 stays "999".
        if (count < 1000) {
            return String.valueOf(count);
        }
        // The limit sits at 999950 because from there %.1f would round the thousands up to
        // "1000.0K". For example, 999949 gives 999.949, shown as "999.9K", while 1200 gives "1.2K"
        // and 2000 gives "2.0K", trimmed to "2K".
        if (count < 999950) {
            // Locale.US fixes the decimal point, which the replace of ".0K" depends on.
            return String.format(Locale.US, "%.1fK", count / 1000.0).replace(".0K", "K");
        }
        // Everything above is in millions: 999950 becomes 0.99995, rounded to "1.0M" and trimmed
        // to "1M", and 3400000 becomes "3.4M".
        return String.format(Locale.US, "%.1fM", count / 1000000.0).replace(".0M", "M");
    }

    /**
     * Gives the view type of one item; getItemViewType reports it for the row at a position.
     */
    protected abstract int getItemType(T item);

    @Override
    public void setData(List<T> items) {
        // Copies the given list, so later changes to the caller's list do not reach the adapter;
        // null loads nothing. Unlike filter, it does not notify, so the caller refreshes the list.
        mAllItems = items != null ? new ArrayList<>(items) : new ArrayList<>();
        // Resets any filter: the shown list starts as a copy of all items.
        mItems = new ArrayList<>(mAllItems);
    }

    /**
     * Keeps the items whose name holds the query, ignoring case; an empty query keeps all.
     */
    @Override
    public void filter(String query) {
        // A fresh list rather than a clear, so the full list is never altered; items keep their
        // loaded order.
        mItems = new ArrayList<>();
        for (T item : mAllItems) {
            // An item without a name matches only an empty or null query. Both sides are
            // lowercased in the device locale, so "Pump" matches the query "PU".
            if (query == null || query.isEmpty()
                    || (item.getName() != null && item.getName().toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault())))) {
                mItems.add(item);
            }
        }
        // Any row may have moved, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getDataItemsCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(mItems.get(position));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // Positions past the shown items bind with a null entity, so only the shared tags are set.
        T entity = position < mItems.size() ? mItems.get(position) : null;
        onBindViewHolder(holder, entity, getItemViewType(position), position);
    }

    /**
     * Binds what every row has; entity is null for rows past the items (a footer).
     */
    protected void onBindViewHolder(VH holder, T entity, int viewType, int position) {
        // Tags are set before the null check, so even an empty row carries its current position.
        setTag(holder, position);
        if (entity == null) {
            return;
        }
        if (holder.title != null) {
            holder.title.setText(entity.getName());
        }
        if (holder.favoritesCheckBox != null) {
            // Detaching the listener first keeps setChecked on a recycled row from reporting a
            // favourite toggle the user never made.
            holder.favoritesCheckBox.setOnCheckedChangeListener(null);
            holder.favoritesCheckBox.setChecked(entity.isMyFavorite());
            holder.favoritesCheckBox.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Runs on every bind because recycled holders move to other positions, and a stale tag would
     * make a click act on the wrong item. Views the layout lacks are null and skipped.
     */
    protected void setTag(VH viewHolder, int position) {
        viewHolder.itemView.setTag(position);
        if (viewHolder.mainViewContainer != null) {
            viewHolder.mainViewContainer.setTag(position);
        }
        if (viewHolder.favoritesCheckBox != null) {
            viewHolder.favoritesCheckBox.setTag(position);
        }
        if (viewHolder.moreInfoButton != null) {
            viewHolder.moreInfoButton.setTag(position);
        }
    }

    @Override
    public void onClick(View view) {
        Integer position = (Integer) view.getTag();
        // A view with no tag, or a position beyond the shown list after a filter shrank it, is
        // ignored.
        if (position == null || position >= mItems.size()) {
            return;
        }
        T entity = mItems.get(position);
        int id = view.getId();
        // Only the main container opens the item; every other clickable view goes to
        // onItemButtonClick with its position and entity.
        if (id == R.id.knowledge_item_main_container) {
            onItemSelected(entity, position);
        } else {
            onItemButtonClick(view, position, entity);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        Integer position = (Integer) button.getTag();
        if (position == null || position >= mItems.size()) {
            return;
        }
        T entity = mItems.get(position);
        // The button's id picks the action; a checkbox with neither id is ignored.
        if (button.getId() == R.id.knowledge_item_like_cb) {
            mOnItemClickListener.onItemLikeClick(entity, checked, position);
        } else if (button.getId() == R.id.knowledge_item_favorites_cb) {
            mOnItemClickListener.onItemFavoritesClick(entity, checked, position);
        }
    }

    /**
     * A button of a row other than the ones the subclass handles: the more-info button.
     */
    protected void onItemButtonClick(View view, Integer itemPosition, T entity) {
        if (view.getId() == R.id.knowledge_item_more_info_layout) {
            mOnItemClickListener.onItemMoreInfoClick(entity, itemPosition, 0);
        }
    }

    /**
     * The listener gets the item's id, as from AbsKnowledgeDetailedAdapter: the attach screens
     * look the full item up by it.
     */
    protected void onItemSelected(T entity, Integer itemPos) {
        mOnItemClickListener.onItemClick(entity, entity.getItemId());
    }

    /**
     * Looks up the shared row views once. Any view the row's layout does not contain stays null,
     * which is why every use checks it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final View mainViewContainer;
        public final TextView title;
        public final TextView subtitle;
        public final CheckBox favoritesCheckBox;
        public final View moreInfoButton;
        public final ProgressBar progressBar;

        /**
         * Wires the main container and the more-info button to the click listener; the favourites
         * checkbox gets its listener in each bind instead.
         */
        public ViewHolder(View itemView, View.OnClickListener onClickListener) {
            this(itemView);
            if (mainViewContainer != null) {
                mainViewContainer.setOnClickListener(onClickListener);
            }
            if (moreInfoButton != null) {
                moreInfoButton.setOnClickListener(onClickListener);
            }
        }

        public ViewHolder(View itemView) {
            super(itemView);
            mainViewContainer = itemView.findViewById(R.id.knowledge_item_main_container);
            title = itemView.findViewById(R.id.knowledge_item_title);
            subtitle = itemView.findViewById(R.id.knowledge_item_subtitle);
            favoritesCheckBox = itemView.findViewById(R.id.knowledge_item_favorites_cb);
            moreInfoButton = itemView.findViewById(R.id.knowledge_item_more_info_layout);
            progressBar = itemView.findViewById(R.id.knowledge_item_progress);
        }
    }
}

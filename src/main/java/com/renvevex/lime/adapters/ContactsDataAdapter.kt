/*
 * A paged RecyclerView adapter for UiCallable rows. getItemViewType returns a layout id for each
 * position, onCreateViewHolder inflates the matching holder, and onBindViewHolder binds it.
 * Because the layout id doubles as the view type, the when blocks in these three methods must stay
 * in step. Hidden or unloaded items get the invisible layout, ON_CALL_GROUP callables the group
 * layout, and the rest the contact layout. Changes are found with
 * CallableWithFavoriteDiffCallback.
 */
package com.renvevex.lime.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.renvevex.libballyhooj.model.Callable
import com.renvevex.lime.R
import com.renvevex.lime.contactdata.UiCallable

class ContactsDataAdapter(private val isShowingFavorites: Boolean)
    : PagedListAdapter<UiCallable, RecyclerView.ViewHolder>(CallableWithFavoriteDiffCallback) {

    /**
     * viewType comes from getItemViewType. The value 0, returned for an empty list, falls to else
     * and inflates the invisible layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        val layoutInflater = LayoutInflater.from(parent.context)

        when (viewType) {
            R.layout.contact_item -> {
                holder =
                        ContactViewHolder(layoutInflater.inflate(R.layout.contact_item, parent, false), isShowingFavorites)
            }
            R.layout.group_item -> {
                holder =
                        GroupViewHolder(layoutInflater.inflate(R.layout.group_item, parent, false), isShowingFavorites)
            }
            else -> {
                holder =
                        ContactInvisibleViewHolder(layoutInflater.inflate(R.layout.invisible_item, parent, false))
            }
        }

        return holder
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        when {
            vh is ContactViewHolder -> {
                // Bind only when the list has data; a not yet loaded item clears the holder.
                if (itemCount > 0) {
                    getItem(position)?.let { vh.bindCallable(it) } ?: vh.cleanContact()
                }
            }
            vh is GroupViewHolder -> {
                // A group holder whose item is null keeps whatever it showed before.
                getItem(position)?.let { vh.bindCallable(it) }
            }
            // Hidden rows have nothing to bind.
            vh is ContactInvisibleViewHolder -> Unit
        }
    }

    /**
     * Visibility is checked first, so a hidden group still gets invisible_item. Example: a visible
     * ON_CALL_GROUP item fails the first check and returns group_item, while a null item at any
     * position returns invisible_item.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            !isItemVisible(position) -> R.layout.invisible_item
            isPositionGroup(position) -> R.layout.group_item
            itemCount > 0 -> R.layout.contact_item
            else -> 0
        }
    }

    private fun isItemVisible(position: Int): Boolean {
        // Returning early on an empty list means getItem is never called with no data.
        if (itemCount <= 0) return false

        val item = getItem(position)
        // A null item, such as a placeholder that is not loaded yet, counts as not visible.
        return item != null && item.isVisible
    }

    private fun isPositionGroup(position: Int): Boolean {
        if (itemCount <= 0) return false

        // A null item yields a null type, which does not equal ON_CALL_GROUP, so the result is
        // false.
        return getItem(position)?.callable?.type == Callable.CallableType.ON_CALL_GROUP
    }
}

/*
 * Compares UiCallable rows for DiffUtil. A matching callable id means the same row. A row keeps
 * its contents only when the callable, the selection, expansion, visibility and message-action
 * flags, and the name, avatar and favorite state all match.
 */
package com.renvevex.lime.adapters

import androidx.recyclerview.widget.DiffUtil
import com.renvevex.lime.contactdata.UiCallable

object CallableWithFavoriteDiffCallback : DiffUtil.ItemCallback<UiCallable>() {
    override fun areItemsTheSame(oldItem: UiCallable, newItem: UiCallable): Boolean {
        return oldItem.callable.id == newItem.callable.id
    }

    override fun areContentsTheSame(oldItem: UiCallable, newItem: UiCallable): Boolean {
        return oldItem.callable == newItem.callable &&
                oldItem.shouldShowActionMessage == newItem.shouldShowActionMessage &&
                oldItem.selected == newItem.selected && oldItem.expanded == newItem.expanded &&
                oldItem.isVisible == newItem.isVisible &&
                oldItem.callable.name == newItem.callable.name &&
                oldItem.callable.avatarUrl == newItem.callable.avatarUrl &&
                oldItem.callable.isFavorite == newItem.callable.isFavorite
    }
}

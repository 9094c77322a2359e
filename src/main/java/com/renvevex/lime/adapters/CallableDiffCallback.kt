/*
 * Tells DiffUtil how to compare Callable items. A matching id means the same item, and its
 * contents count as unchanged only when equals, name and avatarUrl all agree.
 */
package com.renvevex.lime.adapters

import androidx.recyclerview.widget.DiffUtil
import com.renvevex.libballyhooj.model.Callable

object CallableDiffCallback : DiffUtil.ItemCallback<Callable<*>>() {
    override fun areItemsTheSame(oldItem: Callable<*>, newItem: Callable<*>): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: Callable<*>, newItem: Callable<*>): Boolean {
        return oldItem == newItem && oldItem.name == newItem.name && oldItem.avatarUrl == newItem.avatarUrl
    }
}

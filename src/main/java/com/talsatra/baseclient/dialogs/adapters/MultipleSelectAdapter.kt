/*
 * Backs a RecyclerView of checkbox rows for MultipleSelectModel items and supports in-place
 * filtering. It keeps two lists: allItems, a fixed snapshot taken at construction, and items, the
 * displayed list, which updateDisplayedItems clears and refills. The selection is a list of ids in
 * selectedIds, and every view holder shares it by reference, so a checkbox change edits it
 * directly. The selection therefore persists across filtering and row recycling.
 */
package com.talsatra.baseclient.dialogs.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.talsatra.baseclient.R
import com.talsatra.baseclient.dialogs.models.MultipleSelectModel
import com.talsatra.common.utils.ViewUtils

class MultipleSelectAdapter(
    val items: ArrayList<MultipleSelectModel>,
    selectedItemsIds: ArrayList<Int>
) : RecyclerView.Adapter<MultipleSelectAdapter.ViewHolder>() {

    /**
     * Never changed after init; it is the source for both filtering and selectedTexts.
     */
    private val allItems: ArrayList<MultipleSelectModel>

    /**
     * A copy, so checking and unchecking rows never alters the list the caller passed in.
     */
    val selectedIds: ArrayList<Int> = ArrayList(selectedItemsIds)

    init {
        allItems = ArrayList(items)
    }

    inner class ViewHolder(val view: View, private val selectedIds: ArrayList<Int>) : RecyclerView.ViewHolder(view), CompoundButton.OnCheckedChangeListener {

        /**
         * Reset on every bind, so a recycled holder's listener edits the id of the item it
         * currently shows.
         */
        private var currentId: Int = 0

        fun bind(item: MultipleSelectModel) {
            val checkBox = view.findViewById<CheckBox>(R.id.selected_checkbox)
            currentId = item.id

            checkBox.text = item.name
            // The checked state is re-derived from selectedIds on every bind, because a recycled
            // row still carries its previous item's checkbox state.
            ViewUtils.setCheckedSilently(checkBox, this, selectedIds.contains(item.id))
        }

        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            if (isChecked) {
                // The guard keeps each id in the list at most once.
                if (!selectedIds.contains(currentId)) {
                    selectedIds.add(currentId)
                }
            } else {
                // Kotlin's remove takes the element, so this removes the id value, not the entry
                // at that index.
                selectedIds.remove(currentId)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.multiple_select_item, parent, false)
        return ViewHolder(view, selectedIds)
    }
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
    }

    val selectedTexts: ArrayList<String>
        get() {
            // Follows allItems order rather than the order of checking, and includes items hidden
            // by the filter; ids with no matching item are skipped.
            val selected = allItems.filter {
                selectedIds.contains(it.id)
            }

            return ArrayList(selected.map { it.name })
        }

    /**
     * For example, "Red,Blue", joined with a comma and no space.
     */
    val selectedString
        get() = selectedTexts.joinToString(",")

    fun updateDisplayedItems(filteredText: String) {
        items.clear()
        // Only a truly empty string restores everything; a single space still filters, keeping
        // names that contain a space.
        if (filteredText.isEmpty()) {
            items.addAll(allItems)
        } else {
            allItems.forEach { item ->
                if (item.name.contains(filteredText, ignoreCase = true)) {
                    items.add(item)
                }
            }
        }
        // Notifies a full change because the whole displayed list was rebuilt.
        notifyDataSetChanged()
    }
}

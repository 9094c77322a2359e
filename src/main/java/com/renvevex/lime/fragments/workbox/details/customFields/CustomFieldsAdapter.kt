/*
 * Shows custom fields in a RecyclerView through ListAdapter, which diffs each submitted list with
 * CustomFieldDiffCallback. getItemViewType turns the field type into 1, 2 or 3, and
 * onCreateViewHolder turns that number into the matching holder and layout. Every holder gets the
 * same listener, so value changes flow back to one place.
 */
package com.renvevex.lime.fragments.workbox.details.customFields

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.renvevex.lime.R
import com.renvevex.lime.customfields.data.BaseCustomField

class CustomFieldsAdapter(private val listener: OnCustomFieldValueChangedListener) :
ListAdapter<CustomFieldListItem, BaseCustomFieldViewHolder>(CustomFieldDiffCallback) {

    object CustomFieldDiffCallback : DiffUtil.ItemCallback<CustomFieldListItem>() {

        /**
         * Rows are matched by field id, so a reordered field is animated as a move rather than a
         * remove and insert.
         */
        override fun areItemsTheSame(
            oldItem: CustomFieldListItem, newItem: CustomFieldListItem
        ) = oldItem.field.id == newItem.field.id

        override fun areContentsTheSame(
            oldItem: CustomFieldListItem,
            newItem: CustomFieldListItem
        ): Boolean {
            return oldItem.field.name == newItem.field.name
                && oldItem.field.mandatory == newItem.field.mandatory
                && oldItem.field.translationKey == newItem.field.translationKey
                && oldItem.field.type == newItem.field.type
                && !oldItem.value.isValueEdited(newItem.value)
                && oldItem.editable == newItem.editable
                && oldItem.showErrorIfEmpty == newItem.showErrorIfEmpty
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The when has no else branch, so adding a Type constant fails compilation until it gets a
        // number here and a holder below.
        return when (getItem(position).field.type) {
            BaseCustomField.Type.BOOLEAN -> 1
            BaseCustomField.Type.TEXT -> 2
            BaseCustomField.Type.LIST -> 3
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseCustomFieldViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            // attachToRoot is false because RecyclerView adds the item view itself.
            1 -> BooleanCustomFieldViewHolder(
                inflater.inflate(R.layout.custom_field_boolean_item, parent, false),
                listener
            )
            2 -> TextCustomFieldViewHolder(
                inflater.inflate(R.layout.custom_field_text_item, parent, false),
                listener
            )
            3 -> ListCustomFieldViewHolder(
                inflater.inflate(R.layout.custom_field_list_item, parent, false),
                listener
            )
            else -> throw IllegalArgumentException("Unknown view holder type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: BaseCustomFieldViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

}

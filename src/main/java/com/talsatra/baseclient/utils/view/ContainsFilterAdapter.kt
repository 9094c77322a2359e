/*
 * An ArrayAdapter whose filter keeps items whose toString contains the typed text, ignoring case.
 * tempItems mirrors everything added through add, addAll and clear, so every filtering pass
 * searches the full set. publishResults replaces only the displayed list through superClear and
 * superAddAll. These bypass the overrides, which would also change tempItems.
 */
package com.talsatra.baseclient.utils.view

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Filter

import androidx.annotation.LayoutRes

import java.util.Locale

class ContainsFilterAdapter<T>(context: Context, @LayoutRes resource: Int, internal var items: List<T> = ArrayList()):
    ArrayAdapter<T>(context, resource, items) {
    /**
     * Starts as a copy of the constructor items.
     */
    private var tempItems: MutableList<T> = items.toMutableList()
    private val filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val filterResults = FilterResults()
            // A null constraint leaves the results empty with count 0.
            constraint?.let { location ->
                val suggestions = arrayListOf<T>().apply { clear() }
                for (par in tempItems) {
                    if (par.toString().lowercase(Locale.getDefault()).contains(location.toString().lowercase(
                            Locale.getDefault()))) {
                        suggestions.add(par)
                    }
                }
                filterResults.values = suggestions
                filterResults.count = suggestions.size
            }
            return filterResults
        }

        override fun publishResults(charSequence: CharSequence?, results: FilterResults) {
            val values = results.values as? List<T>
            // When nothing matches, the previous list stays shown. For example, typing "zz" with
            // no matching item keeps the last results visible.
            if (results.count > 0) {
                superClear()
                values?.let { superAddAll(it) }
            }
        }
    }

    override fun addAll(collection: MutableCollection<out T>) {
        super.addAll(collection)
        tempItems.addAll(collection)
    }

    override fun addAll(vararg items: T) {
        super.addAll(*items)
        tempItems.addAll(items)
    }

    override fun add(element: T?) {
        super.add(element)
        // Null elements reach the displayed list but are never added to tempItems, so they are
        // never searched.
        if (element != null) {
            tempItems.add(element)
        }
    }

    override fun clear() {
        super.clear()
        tempItems.clear()
    }

    private fun superClear() = super.clear()
    private fun superAddAll(collection: Collection<T>) = super.addAll(collection)

    override fun getFilter(): Filter {
        return filter
    }
}

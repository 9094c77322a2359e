/*
 * Base for custom-field rows: subclasses bind one CustomFieldListItem and use getFieldTitle to
 * build their label.
 */
package com.renvevex.lime.fragments.workbox.details.customFields

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseCustomFieldViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    protected fun getFieldTitle(title: String, showMandatory: Boolean): CharSequence {
        // Titles for non-mandatory fields stay plain strings, which is why the return type is
        // CharSequence.
        if (!showMandatory) return title

        // Append a red asterisk to mark the field as mandatory
        val text = SpannableString("$title*")
        // The span covers only the appended asterisk, from title.length to title.length + 1.
        text.setSpan(
            ForegroundColorSpan(Color.RED),
            title.length,
            title.length + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return text
    }

    abstract fun bind(item: CustomFieldListItem)
}

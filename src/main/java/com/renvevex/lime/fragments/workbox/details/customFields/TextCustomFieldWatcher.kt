/*
 * Passes the final text of each edit to a replaceable callback as a String and ignores the earlier
 * hooks. While onTextChanged is null, edits are silently dropped.
 */
package com.renvevex.lime.fragments.workbox.details.customFields

import android.text.Editable
import android.text.TextWatcher

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
class TextCustomFieldWatcher : TextWatcher {

    var onTextChanged: ((String) -> Unit)? = null

    override fun afterTextChanged(s: Editable) {
        onTextChanged?.invoke(s.toString())
    }
    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
}

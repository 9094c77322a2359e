/*
 * Document messages use the inherited placeholder-URL lookup and fall back to the document icon.
 */
package com.renvevex.lime.fragments.workbox.chat.viewholder

import android.view.View
import com.renvevex.lime.R

class DocumentMessageViewHolder(view: View) : PlaceholderMessageViewHolder(view) {

    override fun getEmptyPlaceholderId(): Int {
        return R.drawable.ic_document
    }
}

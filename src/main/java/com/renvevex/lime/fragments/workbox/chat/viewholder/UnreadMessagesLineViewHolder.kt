/*
 * Holder for the unread-messages line row; it binds no data and keeps no state.
 */
package com.renvevex.lime.fragments.workbox.chat.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class UnreadMessagesLineViewHolder (view: View) : RecyclerView.ViewHolder(view)

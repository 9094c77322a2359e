/*
 * A holder for rows the adapter hides; nothing is ever bound to it.
 */
package com.renvevex.lime.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ContactInvisibleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

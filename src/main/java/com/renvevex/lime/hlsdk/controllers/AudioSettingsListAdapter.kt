/*
 * Shows the audio output choices as rows with a check mark, reusing recycled rows. The selected
 * item's mark is tinted white and every other row's is tinted transparent, so only the active
 * output shows one. The adapter and its owner share one backing list: updateItems refills it in
 * place and tells the list view to redraw.
 */
package com.renvevex.lime.hlsdk.controllers

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckedTextView
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.controllers.audio_controls.AudioOutputTypeItem

/**
 * The list is passed to ArrayAdapter and also kept here, so clearing and refilling it in
 * updateItems changes what the adapter serves. Resource 0 is passed because getView inflates its
 * own layout.
 */
internal class AudioSettingsListAdapter (context: Context, private val items: ArrayList<AudioOutputTypeItem>)
    : ArrayAdapter<AudioOutputTypeItem>(context, 0, items) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var v: View? = convertView
            // A row is inflated only when none is recycled, and a recycled row still has the
            // previous item's check state, so both branches below set it.
            if (v == null) {
                v = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_checked, parent, false)
            }

            val text = v!!.findViewById<View>(android.R.id.text1) as CheckedTextView
            if (getItem(position)?.selected == true) {
                text.isChecked = true
                text.checkMarkTintList = ColorStateList.valueOf(Color.WHITE)
            } else {
                text.isChecked = false
                text.checkMarkTintList = ColorStateList.valueOf(Color.TRANSPARENT)
            }

            // A null or empty name falls back to nameResourceId, and to the speakerphone string
            // when the item or that id is null.
            if (getItem(position)?.name != null && (getItem(position)?.name?.isNotEmpty() == true))
                text.text = getItem(position)?.name
            else
                text.text = context.getString(getItem(position)?.nameResourceId ?: R.string.audio_settings_menu_speakerphone)
            return v
        }

        /**
         * Both steps are needed: the list view redraws only after notifyDataSetChanged.
         */
        fun updateItems(updated: List<AudioOutputTypeItem>) {
            items.clear()
            items.addAll(updated)
            notifyDataSetChanged()
        }
    }

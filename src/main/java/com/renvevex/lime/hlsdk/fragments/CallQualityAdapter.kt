/*
 * Shows a list of call quality labels, ticking the row whose position equals qualityIndex and
 * giving each of positions 0, 1 and 2 its own icon. Item ids are the row positions and are
 * reported as stable.
 */
package com.renvevex.lime.hlsdk.fragments

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckedTextView

import androidx.appcompat.widget.AppCompatImageView

import com.renvevex.lime.hlsdk.R

class CallQualityAdapter(context: Context, statuses: Array<CharSequence>, val qualityIndex: Int) : ArrayAdapter<CharSequence>(context, R.layout.hl_call_quality_selection_layout, R.id.call_quality_text, statuses) {

	override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
		val view = super.getView(position, convertView, parent)

		val icon = view.findViewById<AppCompatImageView>(R.id.call_quality_icon)

		view.findViewById<CheckedTextView>(R.id.call_quality_text).isChecked = position == qualityIndex

		// Positions past 2 get no setImageResource call, so a recycled convertView keeps whatever
		// icon it showed before.
		when (position) {
			0      -> icon.setImageResource(R.drawable.hltheme_ic_call_quality_hd)
			1      -> icon.setImageResource(R.drawable.hltheme_ic_call_quality_sd)
			2      -> icon.setImageResource(R.drawable.hltheme_ic_call_quality_audio_plus)
		}

		return view
	}

	override fun getItemId(position: Int): Long {
		return position.toLong()
	}

	override fun hasStableIds(): Boolean {
		return true
	}
}

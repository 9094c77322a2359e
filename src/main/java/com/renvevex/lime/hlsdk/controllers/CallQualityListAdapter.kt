/*
 * Lists call quality statuses as single-line text rows, turning each status into its menu label.
 * Only getView is overridden, so item lookup and counting are left to ArrayAdapter over the given
 * array.
 */
package com.renvevex.lime.hlsdk.controllers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.renvevex.libballyhooj.gss.models.state.HLCallQuality
import com.renvevex.lime.hlsdk.R

internal class CallQualityListAdapter(context: Context, list: Array<HLCallQuality.Status>)
    : ArrayAdapter<HLCallQuality.Status>(context, 0, list) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var v: View? = convertView
        if (v == null) {
            // A layout is inflated only when no recycled row is passed in; a recycled row just has
            // its text replaced below.
            v = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false)
        }

        val text = v!!.findViewById<TextView>(android.R.id.text1)
        // The when is used as a value, so it must cover every status: a status added later must be
        // mapped here or this will not compile. A null item and UNKNOWN both get the audio-plus
        // label.
        text.text = when (getItem(position)) {
            null, HLCallQuality.Status.UNKNOWN, HLCallQuality.Status.AUDIO_PLUS -> context.getString(R.string.call_quality_menu_audio_plus)
            HLCallQuality.Status.R480P                          -> context.getString(R.string.call_quality_menu_sd_video)
            HLCallQuality.Status.R720P                          -> context.getString(R.string.call_quality_menu_hd_video)
        }
        return v
    }
}

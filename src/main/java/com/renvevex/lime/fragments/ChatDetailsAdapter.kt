/*
 * Fills each row of a user list by reusing the recycled view when one is given or inflating
 * chat_details_row otherwise, then sets the user's name and passes the avatar URL to
 * PictureManager for the row's image view.
 */
package com.renvevex.lime.fragments

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.renvevex.libballyhooj.client.models.User
import com.renvevex.lime.R
import com.renvevex.lime.misc.PictureManager

class ChatDetailsAdapter(myContext: Context, items: List<User>) : ArrayAdapter<User>(myContext, R.layout.chat_details_row, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val view: View = convertView ?:
        LayoutInflater.from(context).inflate(R.layout.chat_details_row, null)

        val nameView = view.findViewById<TextView>(R.id.user_name)
        val avatarImageView = view.findViewById<AppCompatImageView>(R.id.user_avatar_image)
        // Name and avatar are filled only when both views are found; a missing user falls back to
        // the text "name" and an empty URL.
        if (null != nameView && null != avatarImageView) {
            nameView.text = getItem(position)?.name ?: "name"
            PictureManager.getInstance().loadImageIntoView(getItem(position)?.avatarUrl ?: "", avatarImageView)
        }

        return view
    }
}

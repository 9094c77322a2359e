/*
 * Binds one group row of a recycled list: it finds its favorite frame, star toggle and on-call
 * indicator once in init, then on each bind resets styling left over from earlier rows and applies
 * the current item. bindCallable runs the base binding first, then sets the star from the favorite
 * flag, shows or hides the favorite frame per the constructor flag, routes taps and long presses
 * to the item's callbacks, and loads the avatar through PictureManager.
 */
package com.renvevex.lime.adapters

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.renvevex.lime.R
import com.renvevex.lime.contactdata.UiCallable
import com.renvevex.lime.misc.PictureManager

class GroupViewHolder(itemView: View, private val showFavorites: Boolean) : UiCallableViewHolder(itemView) {
    private val favoriteImgFrame: FrameLayout
    private val favoriteToggle: ImageView
    private val onCallGroupIndicator: AppCompatImageView

    init {
        favoriteImgFrame = itemView.findViewById(R.id.contact_info_frame)
        favoriteToggle = itemView.findViewById(R.id.contact_favorite_toggle)
        onCallGroupIndicator = itemView.findViewById(R.id.on_call_group_indicator)
    }

    override fun bindCallable(callable: UiCallable) {
        super.bindCallable(callable)
        favoriteToggle.setImageResource(
            if (callable.callable.isFavorite)
            R.drawable.ic_star_yellow_24dp else R.drawable.ic_star_border_black_54a_24dp
        )

        // remove any color styling left over from recycling
        this.itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, android.R.color.transparent))
        this.itemView.isEnabled = true
        this.itemView.isClickable = true

        // Any tint left from an earlier bind stays on the avatar and indicator images until it is
        // cleared here.
        getCallerAvatar().colorFilter = null
        onCallGroupIndicator.colorFilter = null

        // hide favorites button if we're not showing favorites
        if (showFavorites) {
            favoriteImgFrame.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the frame's space in the layout, so rows line up the same whether or
            // not favorites are shown; GONE would collapse it.
            favoriteImgFrame.visibility = View.INVISIBLE
        }

        favoriteImgFrame.setOnClickListener { itemView: View? -> callable.onFavoriteIconClicked.invoke() }
        this.itemView.setOnClickListener { itemView: View? -> callable.onGroupClicked.invoke() }
        // A long-click listener must return whether it consumed the event, so the callback's
        // result is cast to Boolean and returned as that flag.
        this.itemView.setOnLongClickListener { itemView: View? -> callable.onGroupLongClicked.invoke() as Boolean }
        PictureManager.getInstance().loadImageIntoView(callable.callable.avatarUrl, getCallerAvatar())
    }
}

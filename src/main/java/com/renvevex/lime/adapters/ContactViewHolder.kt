/*
 * Fills a contact row from a UiCallable on top of the base holder: favorite star, expanded action
 * bar, visibility of each action, selection state, click handlers and avatar. cleanContact resets
 * the row to a loading placeholder when the paged item is not loaded yet. Holders are recycled, so
 * bindCallable sets every view state and listener on each call instead of relying on layout
 * defaults.
 */
package com.renvevex.lime.adapters

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.renvevex.libballyhooj.client.models.LicenseType
import com.renvevex.lime.R
import com.renvevex.lime.contactdata.UiCallable
import com.renvevex.lime.misc.PictureManager

/**
 * showFavorites controls the favorite frame and the menu toggle for every row this holder binds.
 */
class ContactViewHolder(itemView: View, private val showFavorites: Boolean) : UiCallableViewHolder(itemView) {
    private val favoriteImgFrame: FrameLayout = itemView.findViewById(R.id.contact_info_frame)
    private val contactMenuToggle: View = itemView.findViewById(R.id.contact_menu_toggle)
    private val favoriteToggle: ImageView = itemView.findViewById(R.id.contact_favorite_toggle)
    private val contactActionBar: LinearLayout = itemView.findViewById(R.id.contact_actions_container)
    private val contactActionVideo: TextView = itemView.findViewById(R.id.contact_action_video)
    private val contactActionAudio: TextView = itemView.findViewById(R.id.contact_action_audio)
    private val contactActionMessage: TextView = itemView.findViewById(R.id.contact_action_message)
    private val contactActionInvite: TextView = itemView.findViewById(R.id.contact_action_invite)
    private val contactItemContainer: View = itemView.findViewById(R.id.contact_item_container)

    fun cleanContact() {
        getName().text = itemView.resources.getString(R.string.loading)
        getExtendedInfo1().visibility = View.GONE
        getExtendedInfo2().visibility = View.GONE
        // Resets the star to its outline so a recycled row that showed a favorite does not keep
        // the filled star.
        favoriteToggle.setImageResource(R.drawable.ic_star_border_black_54a_24dp)
        PictureManager.getInstance().loadImageIntoView("", getCallerAvatar())
    }

    override fun bindCallable(callable: UiCallable) {
        super.bindCallable(callable)

        // The activated state of the whole row follows the item's selection.
        itemView.isActivated = callable.selected

        if (callable.callable.isFavorite) {
            favoriteToggle.setImageResource(R.drawable.ic_star_yellow_24dp)
        } else {
            favoriteToggle.setImageResource(R.drawable.ic_star_border_black_54a_24dp)
        }

        if (callable.expanded) {
            contactActionBar.visibility = View.VISIBLE
        } else {
            contactActionBar.visibility = View.GONE
        }

        contactActionMessage.visibility = if (callable.shouldShowActionMessage) View.VISIBLE else View.GONE
        contactActionInvite.visibility = if (callable.shouldShowActionInvite) View.VISIBLE else View.GONE
        contactActionVideo.visibility = if (callable.shouldShowActionVideo) View.VISIBLE else View.GONE
        contactActionAudio.visibility = if (callable.shouldShowActionAudio) View.VISIBLE else View.GONE

        // Background, color, enabled and clickable state are reapplied on every bind, so changes
        // made to a recycled view for another item do not carry over.
        contactItemContainer.background = ContextCompat.getDrawable(itemView.context, R.drawable.contact_background)
        itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.white))
        itemView.isEnabled = true
        itemView.isClickable = true

        // Clears any color filter left on the shared avatar view before a new image is set below.
        getCallerAvatar().colorFilter = null
        // The favorite frame turns INVISIBLE and keeps its space, while the menu toggle turns GONE
        // and collapses.
        favoriteImgFrame.visibility = if (showFavorites) View.VISIBLE else View.INVISIBLE
        contactMenuToggle.visibility = if (showFavorites) View.VISIBLE else View.GONE


        // Each listener captures this bind's callable. Replacing all of them on every bind keeps a
        // recycled row from firing actions for its previous item.
        favoriteImgFrame.setOnClickListener { callable.onFavoriteIconClicked.invoke() }
        contactActionInvite.setOnClickListener { _: View -> callable.onInviteIconClicked.invoke() }
        contactActionVideo.setOnClickListener { _: View -> callable.onVideoCallIconClicked.invoke() }
        contactActionAudio.setOnClickListener { _: View -> callable.onAudioCallIconClicked.invoke() }
        contactActionMessage.setOnClickListener { _: View -> callable.onMessageIconClicked.invoke() }
        // The Boolean returned by onItemLongClicked decides whether the long press is consumed.
        contactItemContainer.setOnLongClickListener { callable.onItemLongClicked(callable) }
        contactItemContainer.setOnClickListener { callable.onItemClicked(callable) }

        // The order sets priority. A selected row shows the check icon even when it is a DEVICE
        // with an empty avatarUrl; only unselected rows reach the device or URL avatar.
        if (callable.selected) {
            getCallerAvatar().setImageDrawable(ContextCompat.getDrawable(getCallerAvatar().context, R.drawable.ic_check_circle))
        } else if (callable.callable.licenseType == LicenseType.DEVICE && TextUtils.isEmpty(callable.callable.avatarUrl)) {
            PictureManager.getInstance().setDeviceAvatar(getCallerAvatar())
        } else {
            PictureManager.getInstance().loadImageIntoView(callable.callable.avatarUrl, getCallerAvatar())
        }
    }
}

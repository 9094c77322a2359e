/*
 * Holds the views of one row showing a Callable and fills them in bindCallable. It stores the
 * callable, then sets the name, two optional info lines and the opacity. Unreachable callables are
 * drawn at half opacity.
 */
package com.renvevex.lime.adapters

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.renvevex.libballyhooj.client.models.BriefContact
import com.renvevex.libballyhooj.model.Callable
import com.renvevex.lime.R

open class CallableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val name: TextView = itemView.findViewById(R.id.contactName)
    private val extendedInfo1: TextView = itemView.findViewById(R.id.extended_info_1)
    private val extendedInfo2: TextView = itemView.findViewById(R.id.extended_info_2)
    val callerAvatar: AppCompatImageView = itemView.findViewById(R.id.contact_avatarImage)
    /**
     * The callable from the last bindCallable call, or null until the first bind.
     */
    var callable: Callable<*>? = null

    open fun bindCallable(callable: Callable<*>) {
        this.callable = callable

        setName(callable)
        setExtendedFirst(callable)
        setExtendedSecond(callable)
        setAlpha(callable)
    }

    private fun setAlpha(callable: Callable<*>) {
        if (callable.isReachable) {
            callerAvatar.imageAlpha = ALPHA_IMAGE_FULL
            name.alpha = ALPHA_FULL
            extendedInfo1.alpha = ALPHA_FULL
            extendedInfo2.alpha = ALPHA_FULL
        } else {
            callerAvatar.imageAlpha = ALPHA_IMAGE_HALF
            name.alpha = ALPHA_HALF
            extendedInfo1.alpha = ALPHA_HALF
            extendedInfo2.alpha = ALPHA_HALF
        }
    }

    private fun setExtendedSecond(callable: Callable<*>) {
        if (TextUtils.isEmpty(callable.extendedInfo2)) {
            // INVISIBLE rather than GONE keeps the empty line's space, so the row height does not
            // change between items.
            extendedInfo2.visibility = View.INVISIBLE
        } else {
            extendedInfo2.visibility = View.VISIBLE
            extendedInfo2.text = callable.extendedInfo2
        }
    }

    private fun setExtendedFirst(callable: Callable<*>) {
        if (TextUtils.isEmpty(callable.extendedInfo1)) {
            extendedInfo1.visibility = View.INVISIBLE
        } else {
            extendedInfo1.visibility = View.VISIBLE
            extendedInfo1.text = callable.extendedInfo1
        }
    }

    private fun setName(callable: Callable<*>) {
        // The anonymous string is used only for an anonymous contact with no name. Any other
        // callable with a null name gets empty text.
        if (isAnonymous(callable) && callable.name.isNullOrEmpty()) {
            name.setText(R.string.anonymous)
        } else {
            name.text = callable.name
        }
    }

    private fun isAnonymous(callable: Callable<*>): Boolean {
        // The cast assumes every CONTACT callable is a BriefContact. Any other class with that
        // type would throw ClassCastException here.
        return callable.type == Callable.CallableType.CONTACT && (callable as BriefContact).isAnonymous
    }

    companion object {
        /**
         * View.alpha takes a value from 0 to 1, while ImageView.imageAlpha takes 0 to 255, so half
         * opacity is 0.5f for the text and 128 for the avatar.
         */
        private const val ALPHA_HALF = 0.5f
        private const val ALPHA_FULL = 1f
        private const val ALPHA_IMAGE_HALF = 128
        private const val ALPHA_IMAGE_FULL = 255
    }
}

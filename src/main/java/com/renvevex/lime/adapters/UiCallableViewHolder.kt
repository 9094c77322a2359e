/*
 * Binds one UiCallable row by applying the wrapped callable's name, two optional info lines and
 * reachability-based dimming to views that are looked up once at construction. bindCallable stores
 * the wrapped callable, then runs the name, info and alpha setters in turn. Subclasses can
 * override it and reach the views through the public getters. Anonymous contacts show a fixed
 * string in place of their name.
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
import com.renvevex.lime.contactdata.UiCallable

open class UiCallableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val name: TextView
    private val extendedInfo1: TextView
    private val extendedInfo2: TextView
    private val callerAvatar: AppCompatImageView
    /**
     * Holds the callable last passed to bindCallable or setCallable, and is null until the first
     * of these calls.
     */
    private var callable: Callable<*>?

    init {
        name = itemView.findViewById(R.id.contactName)
        extendedInfo1 = itemView.findViewById(R.id.extended_info_1)
        extendedInfo2 = itemView.findViewById(R.id.extended_info_2)
        callerAvatar = itemView.findViewById(R.id.contact_avatarImage)
        callable = null
    }

    fun getCallable(): Callable<*>? {
        return callable
    }

    fun setCallable(callable: Callable<*>?) {
        this.callable = callable
    }

    fun getName(): TextView {
        return name
    }

    fun getExtendedInfo1(): TextView {
        return extendedInfo1
    }

    fun getExtendedInfo2(): TextView {
        return extendedInfo2
    }

    fun getCallerAvatar(): AppCompatImageView {
        return callerAvatar
    }

    open fun bindCallable(callable: UiCallable) {
        this.callable = callable.callable
        setName(callable.callable)
        setExtendedFirst(callable.callable)
        setExtendedSecond(callable.callable)
        setAlpha(callable.callable)
    }

    private fun setAlpha(callable: Callable<*>?) {
        // Unreachable callables are dimmed to about half opacity; the avatar uses the image alpha
        // range 0..255, so 128 matches the 0.5 view alpha used for the text.
        if (callable!!.isReachable) {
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

    private fun setExtendedSecond(contactAVSEntity: Callable<*>) {
        if (TextUtils.isEmpty(contactAVSEntity.extendedInfo2)) {
            // INVISIBLE rather than GONE keeps the line's space, so rows with and without this
            // info have the same layout.
            extendedInfo2.visibility = View.INVISIBLE
        } else {
            extendedInfo2.visibility = View.VISIBLE
            extendedInfo2.text = contactAVSEntity.extendedInfo2
        }
    }

    private fun setExtendedFirst(contactAVSEntity: Callable<*>) {
        if (TextUtils.isEmpty(contactAVSEntity.extendedInfo1)) {
            extendedInfo1.visibility = View.INVISIBLE
        } else {
            extendedInfo1.visibility = View.VISIBLE
            extendedInfo1.text = contactAVSEntity.extendedInfo1
        }
    }

    private fun setName(callable: Callable<*>?) {
        // An anonymous contact's own name is never shown, only the R.string.anonymous text.
        if (isAnonymous(callable)) {
            name.setText(R.string.anonymous)
        } else {
            name.text = callable?.name
        }
    }

    private fun isAnonymous(callable: Callable<*>?): Boolean {
        // Only CONTACT callables can be anonymous; the && stops before the BriefContact cast for
        // any other type.
        return callable!!.type == Callable.CallableType.CONTACT && (callable as BriefContact?)!!.isAnonymous
    }

    companion object {
        private val ALPHA_FULL = 1.0f
        private val ALPHA_HALF = 0.5f
        private val ALPHA_IMAGE_FULL = 255
        private val ALPHA_IMAGE_HALF = 128
    }
}

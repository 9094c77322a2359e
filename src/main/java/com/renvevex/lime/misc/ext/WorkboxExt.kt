/*
 * Derives display and call data from a Workbox, such as memo or active state, member titles,
 * detail rows, duration and the callee. Several values look up or leave out the current user via
 * HLClient.hlGaldrClient.currentUser, so that user must be set. Duration and detail rows branch on
 * isActive.
 */
package com.renvevex.lime.misc.ext

import android.content.Context

import com.talsatra.common.help_lightning.call.CalleeInfo
import com.talsatra.common.utils.DateUtils
import com.talsatra.common.utils.TimeUtils
import com.renvevex.lime.R
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.workbox.Status
import com.renvevex.lime.workbox.Workbox
import com.renvevex.lime.workbox.WorkboxMember

import java.util.Date

/**
 * A memo has at most one participant and no guests, so one participant with zero guests counts as
 * a memo.
 */
val Workbox.isMemo: Boolean
    get() = participants.size < 2 && guests.isEmpty()

val Workbox.participantsTitle: String
    get() {
        // Participants and guests are sorted separately, so all participant names come before
        // guest names.
        val contacts = participants.filter { it.id != HLClient.hlGaldrClient.currentUser.id }.sortedBy { it.name }.map { it.name }
        val guestList = guests.filter { it.id != HLClient.hlGaldrClient.currentUser.id }.sortedBy { it.name }.map { it.name }
        return (contacts + guestList).joinToString(", ")
    }

/**
 * Ids of zero or less show the offline label instead.
 */
fun Workbox.getIdAsTitle(context: Context) = if (id > 0) id.toString() else context.getString(R.string.offline_label)

val Workbox.isActive: Boolean
    get() = status == Status.REPORTED || status == Status.ASSIGNED

val Workbox.isCurrentUserGuest: Boolean
    get() = guests.any { it.id == HLClient.hlGaldrClient.currentUser.id }

/**
 * Participants are searched first, so an id in both lists returns the participant.
 */
fun Workbox.getMemberById(memberId: Int): WorkboxMember? = participants.firstOrNull { it.id == memberId } ?: guests.firstOrNull{ it.id == memberId }


/**
 * Active workboxes measure from reportedAt to the current clock, in milliseconds.
 */
val Workbox.duration: Long
    get() = if (isActive) Date().time - reportedAt.time
    else {
        // A closed workbox without closedAt gives 0; otherwise reportedAt 1000 and closedAt 5000
        // give 4000.
        val closedTime = closedAt ?: return 0L
        closedTime.time - reportedAt.time
    }

fun Workbox.canEdit(memberId: Int): Boolean = isActive && isUserOwner(memberId)

/**
 * A member found only among guests, or not found, is never an owner.
 */
fun Workbox.isUserOwner(memberId: Int) = participants.firstOrNull { it.id == memberId }?.owner ?: false

fun Workbox.getDetailsInfoFields(context: Context): List<Pair<String, String>> {
    val items = arrayListOf<Pair<String, String>>()
    items.add(context.getString(R.string.details_workbox_id) to getIdAsTitle(context))
    items.add(context.getString(R.string.details_workbox_created_by) to createdBy.name)
    items.add(context.getString(R.string.details_workbox_created_on) to DateUtils.toDateTimeSortLocalized(reportedAt.time))
    // Closed workboxes show the closed time, with a missing closedAt formatted from 0.
    if (isActive) items.add(context.getString(R.string.details_workbox_last_update) to DateUtils.toDateTimeSortLocalized(lastActiveAt.time))
    else items.add(context.getString(R.string.details_workbox_closed_on) to DateUtils.toDateTimeSortLocalized(closedAt?.time?: 0))
    items.add(context.getString(R.string.details_workbox_duration) to TimeUtils.getDHMFromDuration(duration))
    return items
}

val Workbox.calleeInfo: CalleeInfo get() {
    val participantCount = participants.size
    val guestsCount = guests.size
    // Exactly two members is a one-to-one call with the other side; if no other participant
    // exists, the first guest other than the current user is used.
    if (participantCount + guestsCount == 2) {
        val contact = participants.firstOrNull{ it.id != HLClient.hlGaldrClient.currentUser.id }
        if (contact == null) {
            val guest = guests.firstOrNull { it.id != HLClient.hlGaldrClient.currentUser.id }
            return if (guest == null) CalleeInfo("", "", "")
            else CalleeInfo(guest.id.toString(), guest.name, guest.avatar.url ?: "")
        } else return CalleeInfo(contact.id.toString(), contact.name, contact.avatar.url ?: "")
    } else {//group call
        return CalleeInfo(id.toString(), title ?: "", "")
    }
}

val Workbox.lastReadMessageForCurrentUser: Int get() {
    val participant = participants.firstOrNull { it.id == HLClient.hlGaldrClient.currentUser.id }
    if (participant == null) {
        val guest = guests.firstOrNull { it.id == HLClient.hlGaldrClient.currentUser.id }
        // Returns -1 when the current user is in neither list.
        return guest?.lastReadMessage ?: -1
    } else return participant.lastReadMessage
}

/**
 * The function forms some screens call; the same values as the properties above.
 */
@JvmName("participantsTitleOf")
fun Workbox.getParticipantsTitle(): String = participantsTitle

/**
 * The JVM name avoids a signature clash with the calleeInfo property getter, which also takes a
 * Workbox.
 */
@JvmName("calleeInfoOf")
fun getCalleeInfo(workbox: Workbox): CalleeInfo = workbox.calleeInfo

@JvmName("lastReadMessageForCurrentUserOf")
fun Workbox.getLastReadMessageForCurrentUser(): Int = lastReadMessageForCurrentUser

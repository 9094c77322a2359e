/*
 * Holds a push payload that reports batch changes to the user's tickets: a set of actions plus
 * lists of deleted and updated ticket ids, mapped from JSON keys by the Gson SerializedName
 * annotations. Callers query it to decide whether tickets changed status, whether a full sync is
 * needed and which text to show. consumePushData merges a compatible later push into this one,
 * growing its action set and id lists. The action queries read the set directly and need it
 * present, while the id getters substitute empty lists for absent ones.
 */
package com.talsatra.baseclient.utils.fcm;

import androidx.annotation.Nullable;

import com.talsatra.baseclient.R;
import com.talsatra.common.entities.PushObject;
import com.talsatra.common.utils.ResourcesManager;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class TicketListUpdatedPush extends PushedTicket {

    /**
     * Must be present in the payload: the action queries, getPushMessageText and consumePushData
     * use it without a null check.
     */
    @SerializedName("batchActions")
    private Set<TicketListUpdateAction> mUpdateActions;
    @SerializedName("idsToDelete")
    private List<Integer> mDeletedTicketsIds;
    @SerializedName("ids")
    private List<Integer> mUpdatedTicketsIds;

    /**
     * The no-argument constructor is what Gson uses to create the object; the push type is fixed
     * here.
     */
    public TicketListUpdatedPush() {
        super(PushObject.PushTypes.TICKET_LIST_UPDATED, -1);
    }

    private Set<TicketListUpdateAction> getUpdateActions() {
        return mUpdateActions;
    }

    public List<Integer> getDeletedTicketsIds() {
        return mDeletedTicketsIds == null ? Collections.emptyList() : mDeletedTicketsIds;
    }

    private List<Integer> getUpdatedTicketsIds() {
        return mUpdatedTicketsIds == null ? Collections.emptyList() : mUpdatedTicketsIds;
    }

    /**
     * Remove pushes (DELETE or REASSIGNED_FROM_ME) report the deleted list and all others the
     * updated list; for example, actions {DELETE, CLOSED} with deleted [4] and updated [7] give
     * [4].
     */
    public List<Integer> getTicketIdsForMessage() {
        return isRemovePushType() ? getDeletedTicketsIds() : getUpdatedTicketsIds();
    }

    /**
     * An id in either list counts, and an absent list counts as not containing it.
     */
    public boolean isTicketInUpdatedList(int ticketId) {
        return mDeletedTicketsIds != null && mDeletedTicketsIds.contains(ticketId) ||
                mUpdatedTicketsIds != null && mUpdatedTicketsIds.contains(ticketId);
    }

    /**
     * True for removal, closing or reopening; UPDATED or REASSIGN_TO_ME alone give false.
     */
    public boolean isTicketStatusChangePush() {
        return isRemovePushType() ||
                mUpdateActions.contains(TicketListUpdateAction.CLOSED) ||
                isReopenPush();
    }

    /**
     * Removal actions alone (DELETE, REASSIGNED_FROM_ME) don't call for a full sync; every other
     * action does.
     */
    public boolean isFullTicketsSyncRequired() {
        return mUpdateActions.contains(TicketListUpdateAction.REASSIGN_TO_ME) ||
                mUpdateActions.contains(TicketListUpdateAction.UPDATED) ||
                mUpdateActions.contains(TicketListUpdateAction.CLOSED) ||
                mUpdateActions.contains(TicketListUpdateAction.REOPENED);
    }

    public boolean isReopenPush() {
        return mUpdateActions.contains(TicketListUpdateAction.REOPENED);
    }

    /**
     * Actions are checked in priority order, so {DELETE, CLOSED} picks the deleted text. The three
     * removal branches count the deleted list and the last two count the updated list: REOPENED
     * with updated [3, 8] gives the reopened plural for 2. Only UPDATED or REASSIGN_TO_ME gives
     * null.
     */
    @Nullable
    public String getPushMessageText() {
        if (getUpdateActions().contains(TicketListUpdateAction.DELETE) && getUpdateActions().contains(TicketListUpdateAction.REASSIGNED_FROM_ME)) {
            return ResourcesManager.getQuantityString(R.plurals.tickets_deleted_or_reassigned_message,
                    getDeletedTicketsIds().size(), getDeletedTicketsIds().size());
        } else if (getUpdateActions().contains(TicketListUpdateAction.DELETE)) {
            return ResourcesManager.getQuantityString(R.plurals.tickets_deleted_message,
                    getDeletedTicketsIds().size(), getDeletedTicketsIds().size());
        } else if (getUpdateActions().contains(TicketListUpdateAction.REASSIGNED_FROM_ME)) {
            return ResourcesManager.getQuantityString(R.plurals.tickets_reassigned_message,
                    getDeletedTicketsIds().size(), getDeletedTicketsIds().size());
        } else if (getUpdateActions().contains(TicketListUpdateAction.CLOSED)) {
            return ResourcesManager.getQuantityString(R.plurals.tickets_closed_message,
                    getUpdatedTicketsIds().size(), getUpdatedTicketsIds().size());
        } else if (getUpdateActions().contains(TicketListUpdateAction.REOPENED)) {
            return ResourcesManager.getQuantityString(R.plurals.tickets_reopened_message,
                    getUpdatedTicketsIds().size(), getUpdatedTicketsIds().size());
        } else {
            return null;
        }
    }

    /*merges another push into this one when their actions are compatible*/
    public boolean consumePushData(TicketListUpdatedPush push) {
        // Merges when the other push's actions are a subset of these, or when both are remove
        // pushes. For example, {DELETE} with {REASSIGNED_FROM_ME} becomes {DELETE,
        // REASSIGNED_FROM_ME}, while {CLOSED} with {UPDATED} returns false and leaves this push
        // unchanged.
        if (!mUpdateActions.containsAll(push.getUpdateActions()) && !(isRemovePushType() && push.isRemovePushType())){
            return false;
        }
        // Set union, so repeated actions collapse, while the id lists below are plain appends that
        // keep duplicates.
        mUpdateActions.addAll(push.getUpdateActions());
        if (!CollectionUtils.isEmpty(push.getDeletedTicketsIds())){
            // Lists are created only when the other push brings ids, so merging an empty list
            // leaves an absent one absent.
            if (mDeletedTicketsIds == null){
                mDeletedTicketsIds = new ArrayList<>();
            }
            mDeletedTicketsIds.addAll(push.getDeletedTicketsIds());
        }
        if (!CollectionUtils.isEmpty(push.getUpdatedTicketsIds())){
            if (mUpdatedTicketsIds == null){
                mUpdatedTicketsIds = new ArrayList<>();
            }
            mUpdatedTicketsIds.addAll(push.getUpdatedTicketsIds());
        }
        return true;
    }

    private boolean isRemovePushType(){
        return mUpdateActions.contains(TicketListUpdateAction.DELETE) || mUpdateActions.contains(TicketListUpdateAction.REASSIGNED_FROM_ME);
    }

    public enum TicketListUpdateAction {
        DELETE, REASSIGN_TO_ME, REASSIGNED_FROM_ME, UPDATED, REOPENED, CLOSED
    }
}

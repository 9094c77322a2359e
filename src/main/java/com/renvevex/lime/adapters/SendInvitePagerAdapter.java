/*
 * Supplies the ViewPager2 pages for the invite screen. Outside a call there is a single
 * send-invite page. In a call the contacts page comes first, followed by the directory page and
 * the send-invite page when their flags allow. Tab ids are constants, getPositionFromId maps them
 * to positions, and getItemId and containsItem report the same ids so FragmentStateAdapter can
 * match saved fragment state to pages.
 */
package com.renvevex.lime.adapters;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.renvevex.lime.fragments.EnterpriseDirectoryCollectionFragment;
import com.renvevex.lime.fragments.SendIndirectInviteFragment;
import com.renvevex.lime.fragments.TeamContactCollectionFragment;

public class SendInvitePagerAdapter extends FragmentStateAdapter {
    /**
     * Tab ids double as stable item ids for FragmentStateAdapter; they are not positions.
     */
    public static final int CONTACTS_TAB = 10;
    public static final int DIRECTORY_TAB = 11;
    public static final int SEND_INVITE_TAB = 12;
    private final boolean isInCall;
    private final boolean isShowingDirectory;
    private final boolean canInviteContact;

    public SendInvitePagerAdapter(@NonNull FragmentActivity activity, boolean isInCall, boolean isShowingDirectory, boolean canInviteContact) {
        super(activity);
        this.isInCall = isInCall;
        this.isShowingDirectory = isShowingDirectory;
        this.canInviteContact = canInviteContact;
        //this removes trash
        FragmentManager manager = activity.getSupportFragmentManager();

        // Each fragment the activity's manager already holds is removed in its own committed
        // transaction, before any page is created.
        for (Fragment fragment : manager.getFragments()) {
            manager.beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    @NonNull
    public Fragment createFragment(int position) {
        // Shared arguments for the two contact-list pages; the send-invite page does not use them.
        Bundle contactOptionBundle = new Bundle();
        contactOptionBundle.putInt("type", 2);
        // Send invite is tested first because its position can match another tab's. Outside a call
        // it is 0, like contacts, and in a call without the directory it is 1, like the directory.
        // For example, outside a call position 0 yields SendIndirectInviteFragment rather than the
        // contacts list.
        if (position == getPositionFromId(SEND_INVITE_TAB)) {
            return SendIndirectInviteFragment.newInstance(isInCall);
        } else if (position == getPositionFromId(CONTACTS_TAB)) {
            TeamContactCollectionFragment fragment = new TeamContactCollectionFragment();
            contactOptionBundle.putBoolean("ARG_SHOW_FAVORITES", false);
            fragment.setArguments(contactOptionBundle);
            return fragment;
        } else if (position == getPositionFromId(DIRECTORY_TAB)) {
            EnterpriseDirectoryCollectionFragment fragment = new EnterpriseDirectoryCollectionFragment();
            contactOptionBundle.putBoolean("ARG_SHOW_FAVORITES", false);
            fragment.setArguments(contactOptionBundle);
            return fragment;
        } else {
            return SendIndirectInviteFragment.newInstance(isInCall);
        }
    }

    @Override
    public int getItemCount() {
        // In a call the count is the contacts page plus one for each enabled flag. With directory
        // and invite both on the count is 3; with only invite it is 2.
        if (isInCall) {
            int result = 1;
            if (isShowingDirectory) {
                result++;
            }
            if (canInviteContact) {
                result++;
            }
            return result;
        } else {
            return 1;
        }
    }

    @Override
    public long getItemId(int position) {
        // Must agree with getPositionFromId. With the directory hidden, position 1 falls through
        // to SEND_INVITE_TAB.
        if (isInCall) {
            if (position == 0) {
                return CONTACTS_TAB;
            } else if (position == 1 && isShowingDirectory) {
                return DIRECTORY_TAB;
            } else {
                //could be SEND_INVITE_TAB at either position 1 or 2
                return SEND_INVITE_TAB;
            }
        } else {
            return SEND_INVITE_TAB;
        }
    }

    @Override
    public boolean containsItem(long itemId) {
        // Returns true only for ids the current flags produce, so FragmentStateAdapter can drop
        // saved state for pages that no longer exist.
        if (isInCall) {
            if (itemId == DIRECTORY_TAB) {
                return isShowingDirectory;
            } else if (itemId == SEND_INVITE_TAB) {
                return canInviteContact;
            } else return itemId == CONTACTS_TAB;
        } else {
            return itemId == SEND_INVITE_TAB;
        }
    }

    /**
     * Inverse of getItemId. An unknown id maps to 0.
     */
    public int getPositionFromId(int id) {
        switch (id) {
            case CONTACTS_TAB:
                return 0;
            case DIRECTORY_TAB:
                return 1;
            case SEND_INVITE_TAB:
                // In a call with the directory shown, invite sits after contacts and directory at
                // position 2; without the directory it moves to 1.
                if (!isInCall) {
                    return 0;
                } else if (isShowingDirectory) {
                    return 2;
                } else {
                    return 1;
                }
        }
        //invalid
        return 0;
    }
}

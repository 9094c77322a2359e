/*
 * Base fragment for screens that list callables and let the user call them. callCallable routes a
 * selection three ways: to an invite dialog when the video manager reports an active call, to an
 * outgoing call for a contact, or to a connecting screen for an on-call group. Subclasses own
 * mRecyclerView, which updateBackgroundColor tints according to mEnabled. A flag tracks EventBus
 * registration, so registerToEventBus and unregisterFromEventBus can be called repeatedly without
 * registering twice or unregistering a subscriber that was never registered.
 */
package com.renvevex.lime.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.renvevex.libballyhooj.client.models.BriefContact;
import com.renvevex.libballyhooj.client.models.Group;
import com.renvevex.libballyhooj.model.Callable;
import com.renvevex.lime.R;
import com.renvevex.lime.controllers.SendInviteToCallActivity;
import com.renvevex.lime.controllers.session.ConnectingToCallRolloverActivity;
import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.hlsdk.client.model.HLSimpleCall;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;
import com.renvevex.lime.misc.CallableUtils;
import com.renvevex.lime.misc.IntentUtils;
import com.renvevex.lime.services.HLInCallService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

import timber.log.Timber;

/**
 * Abstract Fragment that houses a RecyclerView and common functionality to allow contacts to be
 * called.
 */
public abstract class RecyclerViewFragment extends Fragment {
    
    /**
     * Must be assigned by the subclass before updateBackgroundColor runs, because that method
     * dereferences it without a null check.
     */
    protected RecyclerView mRecyclerView;
    
    /**
     * Starts true, so a new fragment counts as enabled until setEnabled(false) is called.
     */
    boolean mEnabled = true;
    /**
     * Records whether register succeeded, so that unregister only runs after a successful
     * register.
     */
    boolean registeredToEventBus;

    public RecyclerViewFragment() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }


    /**
     * Starts a call to the given callable, or offers to send an invite when already in a call.
     *
     * @param callee the Callable being called.
     */
    public void callCallable(Callable callee, boolean isVideoCall) {
        // Passes a null source for callers that do not track where the call came from.
        callCallable(callee, isVideoCall, null);
    }

    /**
     * Starts a call to the given callable, or offers to send an invite when already in a call.
     *
     * @param callee the Callable being called.
     * @param source where this call originated from
     */
    public void callCallable(@Nullable Callable callee, boolean isVideoCall, String source) {
        // The in-call check runs before the type switch. While a call is active, any non-null
        // callee, even a group or an unreachable contact, gets the invite dialog instead of a new
        // call.
        if (callee != null && HLGssVideoManager.INSTANCE.isInCall()) {
            showSendInviteDialog(callee);
            return;
        }
        // A null callee does nothing, whether or not a call is active.
        if (callee == null) {
            return;
        }
        switch (callee.getType()) {
            case CONTACT: {
                Context context = getContext();
                // The contact is called if it is reachable, or if the current user has no default
                // enterprise, where reachability is not enforced. With a null context, the
                // unreachable dialog is shown instead.
                if (context != null && (callee.isReachable()
                        || HLClient.INSTANCE.getCurrentUser().getDefaultEnterprise() == null)) {
                    Intent intent = IntentUtils.INSTANCE.getOutgoingCallContactIntent(context, callee.getId().toString(), callee.getName(),
                            callee.getAvatarUrl());
                    // The outgoing-call screen is started before the call itself is placed through
                    // HLClient.
                    startActivity(intent);

                    // Assumes every CONTACT callable is a BriefContact; any other implementation
                    // would throw ClassCastException here.
                    HLClient.INSTANCE.startCall(new HLSimpleCall((BriefContact) callee, source, true), HLInCallService.class, isVideoCall);
                } else {
                    // Assumes a contact's id is an Integer.
                    HLDialogFragment.newContactUnreachableInstance(callee.getName(), (Integer) callee.getId())
                            .show(getParentFragmentManager(), "user_unreachable");
                }
                break;
            }

            case ON_CALL_GROUP: {
                // The URI carries only query parameters; the explicit activity class in the Intent
                // picks the target.
                Uri.Builder builder = new Uri.Builder();
                builder.appendQueryParameter("enterprise_id", ((Group) callee).getEnterpriseId().toString())
                        .appendQueryParameter("group_id", callee.getId().toString())
                        .appendQueryParameter("group_name", callee.getName())
                        .appendQueryParameter("enterprise_name", HLClient.INSTANCE.getEnterpriseName());
                Intent intent = new Intent(Intent.ACTION_VIEW, builder.build(), getContext(), ConnectingToCallRolloverActivity.class);
                intent.putExtra("from_contact_list", true);
                startActivity(intent);
                break;
            }

            // Callable types other than CONTACT and ON_CALL_GROUP are ignored.
            default:
                break;
        }
    }

    /**
     * When <code>mEnabled</code> is false, the background of the recyclerView is set to a
     * translucent overlay color to indicate that it is disabled.
     * When not disabled, a transparent background is set instead.
     */
    void updateBackgroundColor() {
        if (mEnabled) {
            mRecyclerView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            // requireContext throws IllegalStateException when the fragment is detached. The error
            // is logged and the background is left as it was.
            try {
                mRecyclerView.setBackgroundColor(
                        ContextCompat.getColor(requireContext(), R.color.avatarTranslucentOverlay));
            } catch (IllegalStateException e) {
                Timber.e(e, "Error setting background color");
            }
        }
    }

    public void showSendInviteDialog(Callable callee) {
        // requireActivity throws if the fragment is not attached, before any dialog is built.
        final Activity activity = requireActivity();

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        builder.setTitle(getString(R.string.send_invitation))
                .setMessage(getString(R.string.invite_user_to_join_call, callee.getName()))
                .setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CallableUtils.INSTANCE.sendInvite(callee);
                        // When the dialog is shown from SendInviteToCallActivity, sending the
                        // invite also closes that screen. Other hosts stay open.
                        if (activity instanceof SendInviteToCallActivity)
                            activity.finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                }).create().show();
    }

    public void registerToEventBus() {
        if (!registeredToEventBus) {
            try {
                // EventBus throws EventBusException for a subscriber class without @Subscribe
                // methods. The flag then stays false, so a later call tries again.
                EventBus.getDefault().register(this);
                registeredToEventBus = true;
            } catch (EventBusException exception) {
                Timber.e(exception, "probably no subscribe annotation");
            }
        }
    }

    public void unregisterFromEventBus() {
        if (registeredToEventBus) {
            EventBus.getDefault().unregister(this);
            registeredToEventBus = false;
        }
    }
}

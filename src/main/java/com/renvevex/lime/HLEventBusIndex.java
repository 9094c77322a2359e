/*
 * Builds a fixed lookup table that tells greenrobot EventBus which methods on each app class
 * receive which event types, so registration can skip scanning classes by reflection. The static
 * initializer fills one shared map through putIndex, once, when the class is loaded; after that
 * the map is only read by getSubscriberInfo, which EventBus calls with the class of each object
 * being registered. Each entry names a handler method, its event class and, optionally, a delivery
 * thread mode, priority and sticky flag. A class with no entry gets null back, which EventBus
 * treats as "not indexed".
 */
package com.renvevex.lime;

import com.renvevex.lime.events.SessionCreatedEvent;
import com.renvevex.lime.events.VideoRequestAcceptedEvent;
import com.renvevex.lime.events.VideoRequestCanceledEvent;
import com.renvevex.lime.events.VideoRequestDeclinedEvent;
import com.renvevex.lime.events.VideoRequestedEvent;
import com.renvevex.lime.hlsdk.client.events.AccountInfoChangedEvent;
import com.renvevex.lime.hlsdk.client.events.AvatarChangedEvent;
import com.renvevex.lime.hlsdk.client.events.CallableInfoChangedEvent;
import com.renvevex.lime.hlsdk.client.events.ContactRequestAddedEvent;
import com.renvevex.lime.hlsdk.client.events.ContactRequestEvent;
import com.renvevex.lime.hlsdk.client.events.ContactRequestRemovedEvent;
import com.renvevex.lime.hlsdk.client.events.ContactRequestsUpdatedEvent;
import com.renvevex.lime.hlsdk.client.events.EnterpriseContactRefreshEvent;
import com.renvevex.lime.hlsdk.client.events.FriendInvitedEvent;
import com.renvevex.lime.hlsdk.client.events.HLFullClientConnection;
import com.renvevex.lime.hlsdk.client.events.LogoutEvent;
import com.renvevex.lime.hlsdk.client.events.NamedChangedEvent;
import com.renvevex.lime.hlsdk.client.events.OnEnterpriseUpdatedEvent;
import com.renvevex.lime.hlsdk.client.events.OnGlobalRefreshFinishedEvent;
import com.renvevex.lime.hlsdk.client.events.OnGlobalRefreshStartedEvent;
import com.renvevex.lime.hlsdk.client.events.OnHelpSpaceSessionReceivedEvent;
import com.renvevex.lime.hlsdk.client.events.OnSessionCreatedBallyhooEvent;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestAcceptedBallyhooEvent;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestCanceledBallyhooEvent;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestDeclinedBallyhooEvent;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestedBallyhooEvent;
import com.renvevex.lime.hlsdk.client.events.OneTimeUseLinkInviteResultEvent;
import com.renvevex.lime.hlsdk.client.events.PasswordChangedEvent;
import com.renvevex.lime.hlsdk.client.events.PasswordPolicyRetrievedEvent;
import com.renvevex.lime.hlsdk.client.events.PersonalContactsUpdatedEvent;
import com.renvevex.lime.hlsdk.client.events.PhoneChangedEvent;
import com.renvevex.lime.hlsdk.client.events.RecentCallsRefreshedEvent;
import com.renvevex.lime.hlsdk.client.events.RefreshEnterpriseEvent;
import com.renvevex.lime.hlsdk.client.events.RefreshUserEvent;
import com.renvevex.lime.hlsdk.client.events.RefreshUserHelpSpaceUrlEvent;
import com.renvevex.lime.hlsdk.client.events.RefreshUserInfoEvent;
import com.renvevex.lime.hlsdk.client.events.UpdateUserInfoEvent;
import com.renvevex.lime.hlsdk.client.events.WorkboxMessageDeliveryStatusEvent;
import com.renvevex.lime.hlsdk.client.events.WorkboxMessageReadEvent;
import com.renvevex.lime.hlsdk.client.events.WorkboxMessageUpdatedEvent;
import com.renvevex.lime.hlsdk.client.events.WorkboxReceiptStatusEvent;
import com.renvevex.lime.hlsdk.client.events.WorkboxUpdatedEvent;
import com.renvevex.lime.hlsdk.events.AnalyticsEvent;
import com.renvevex.lime.hlsdk.events.VideoInviteResultEvent;
import com.renvevex.lime.hlsdk.misc.theme.MainColorChangedEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.AuthenticationEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.DisclaimerRequiredEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.SessionVideoRequestDeclinedEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.UserPermissionsUpdatedEvent;
import com.renvevex.lime.hlsdk.models.gss.events.CallFinishedEvent;
import com.renvevex.lime.hlsdk.models.gss.events.CallReadyEvent;
import com.renvevex.lime.hlsdk.models.gss.events.GssSessionJoinedEvent;
import com.renvevex.lime.hlsdk.models.gss.events.ParticipantAddedEvent;
import com.renvevex.lime.hlsdk.models.gss.events.ParticipantRejectedEvent;
import com.renvevex.lime.misc.field_bit.TalsatraInitializedEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.NoSubscriberEvent;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/** Maps subscriber classes to their EventBus subscriber methods. */
public class HLEventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact subscriber class, never a superclass or interface, so a lookup for a
     * subclass that has no entry of its own returns null. Written only inside the static
     * initializer and read afterwards, so lookups need no locking once class initialization has
     * finished.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // A plain HashMap is enough because every insertion happens during class initialization,
        // which the JVM completes before any other thread can use this class.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // Every entry follows the same pattern: the subscriber class, true to ask EventBus to also
        // consider superclasses, then one SubscriberMethodInfo per handler. EventBus resolves each
        // name with getDeclaredMethod on the listed class using the given event class as the
        // single parameter, so renaming a handler or changing its parameter type without updating
        // this entry makes registration fail with an EventBusException. The two-argument form
        // means ThreadMode.POSTING, priority 0 and not sticky.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.contactdata.ContactDataViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAuthenticationEvent", AuthenticationEvent.class),
            new SubscriberMethodInfo("onUserRefreshed", RefreshUserEvent.class),
            new SubscriberMethodInfo("onEnterpriseContactRefresh", EnterpriseContactRefreshEvent.class),
            new SubscriberMethodInfo("onContactInfoChanged", CallableInfoChangedEvent.class),
        }));

        // The five-argument form sets thread mode, priority and sticky explicitly; here
        // onParticipantRejected is sticky, so if a ParticipantRejectedEvent was posted with
        // postSticky before this view model registers, the most recent one is delivered to it
        // during register, on the registering thread.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.controllers.session.ConnectionToSessionViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onCallFinished", CallFinishedEvent.class),
            new SubscriberMethodInfo("onReceivedHelpSpaceSession", OnHelpSpaceSessionReceivedEvent.class),
            new SubscriberMethodInfo("onParticipantRejected", ParticipantRejectedEvent.class, ThreadMode.POSTING, 0, true),
            new SubscriberMethodInfo("onCallReady", CallReadyEvent.class),
        }));

        // All five handlers use the defaults, so each runs synchronously on whatever thread posted
        // its event; any UI work inside them depends on the poster being on the main thread.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.controllers.MyAccountActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNameChanged", NamedChangedEvent.class),
            new SubscriberMethodInfo("onPasswordChanged", PasswordChangedEvent.class),
            new SubscriberMethodInfo("onAvatarChanged", AvatarChangedEvent.class),
            new SubscriberMethodInfo("onPhoneChanged", PhoneChangedEvent.class),
            new SubscriberMethodInfo("onPasswordPolicyRetrieved", PasswordPolicyRetrievedEvent.class),
        }));

        // A single handler; this class reacts only to VideoRequestCanceledEvent.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.controllers.session.ConnectingToCallRolloverViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onVideoRequestCanceled", VideoRequestCanceledEvent.class),
        }));

        // ThreadMode.MAIN combined with sticky: the latest sticky PersonalContactsUpdatedEvent is
        // replayed at registration, and every delivery is moved to the Android main thread, queued
        // if the post comes from a background thread.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.contactdata.PersonalContactDataViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPersonalContactsUpdated", PersonalContactsUpdatedEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // Four handlers, all with default POSTING delivery; this is a service class, and nothing
        // here moves its handlers onto the main thread.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.services.HLInCallService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSessionVideoRequestDeclined", SessionVideoRequestDeclinedEvent.class),
            new SubscriberMethodInfo("onAnalyticsEvent", AnalyticsEvent.class),
            new SubscriberMethodInfo("onVideoInviteResult", VideoInviteResultEvent.class),
            new SubscriberMethodInfo("onParticipantAddedEvent", ParticipantAddedEvent.class),
        }));

        // Receives HLFullClientConnection on the posting thread; ShareMediaScreenViewModel and
        // FcmListenerService also take this event on the posting thread, while
        // LimeSingleViewModel, ActivityMonitor, ClientActivity and WorkboxChatViewModel get it on
        // the main thread.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.services.HLApiProvider.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onHLConnectionEventChanged", HLFullClientConnection.class),
        }));

        // Same event class as RecentContactsViewModel's entry but a different method name; each
        // name must match the method declared in its own class.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.fragments.TagsAndCommentsPostCallFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRecentCallsRefreshedEvent", RecentCallsRefreshedEvent.class),
        }));

        // The five video-request and session-join handlers mirror those of
        // OutgoingCallBaseViewModel and ConnectingToHelpSpaceViewModel, but each class is looked
        // up under its own key, so each needs its own complete entry.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.controllers.session.IncomingCallViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onVideoRequested", VideoRequestedEvent.class),
            new SubscriberMethodInfo("onGssSessionJoined", GssSessionJoinedEvent.class),
            new SubscriberMethodInfo("onVideoRequestAccepted", VideoRequestAcceptedEvent.class),
            new SubscriberMethodInfo("onVideoRequestDeclined", VideoRequestDeclinedEvent.class),
            new SubscriberMethodInfo("onVideoRequestCanceled", VideoRequestCanceledEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.controllers.workbox.WorkboxAndKnowledgeLinkViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onTalsatraInitialized", TalsatraInitializedEvent.class),
        }));

        // Mixed delivery rules in one class: onRefreshEnterprise and onRefreshUserInfo are sticky
        // and replay their last event on register, onCallFinished is forced onto the main thread,
        // and the rest run on the posting thread. For example, a CallFinishedEvent posted from a
        // worker thread runs onCallFinished here on the main thread but runs
        // ConnectionToSessionViewModel.onCallFinished on that worker thread.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.controllers.AppMainScreen.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("showGlobalRefreshCurtain", OnGlobalRefreshStartedEvent.class),
            new SubscriberMethodInfo("hideGlobalRefreshCurtain", OnGlobalRefreshFinishedEvent.class),
            new SubscriberMethodInfo("onAccountInfoChanged", AccountInfoChangedEvent.class),
            new SubscriberMethodInfo("onUpdateUserInfo", UpdateUserInfoEvent.class),
            new SubscriberMethodInfo("onRefreshEnterprise", RefreshEnterpriseEvent.class, ThreadMode.POSTING, 0, true),
            new SubscriberMethodInfo("onAvatarChanged", AvatarChangedEvent.class),
            new SubscriberMethodInfo("onContactRequestsUpdated", ContactRequestsUpdatedEvent.class),
            new SubscriberMethodInfo("onRefreshUserInfo", RefreshUserInfoEvent.class, ThreadMode.POSTING, 0, true),
            new SubscriberMethodInfo("onMainColorChangedEvent", MainColorChangedEvent.class),
            new SubscriberMethodInfo("onCallFinished", CallFinishedEvent.class, ThreadMode.MAIN),
        }));

        // Getting this entry back applies to registration of OutgoingCallBaseViewModel itself;
        // OutgoingCallViewModel has its own key below.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.controllers.session.OutgoingCallBaseViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onCallReady", CallReadyEvent.class),
            new SubscriberMethodInfo("onVideoRequestDeclined", VideoRequestDeclinedEvent.class),
            new SubscriberMethodInfo("onGssSessionJoined", GssSessionJoinedEvent.class),
            new SubscriberMethodInfo("onVideoRequestAccepted", VideoRequestAcceptedEvent.class),
            new SubscriberMethodInfo("onVideoRequested", VideoRequestedEvent.class),
        }));

        // Two unrelated event types handled by one activity, both with default POSTING delivery.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.controllers.session.ConnectingToHelpSpaceActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUserHelpSpaceUrlRefreshed", RefreshUserHelpSpaceUrlEvent.class),
            new SubscriberMethodInfo("onVideoRequestCanceled", VideoRequestCanceledEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.fragments.recent.RecentContactsViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRecentCallsRefreshed", RecentCallsRefreshedEvent.class),
        }));

        // onParticipantRejected is sticky here too, matching the ConnectionToSessionViewModel
        // entry, so both replay the last sticky ParticipantRejectedEvent when they register.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.controllers.session.ConnectingToHelpSpaceViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onParticipantRejected", ParticipantRejectedEvent.class, ThreadMode.POSTING, 0, true),
            new SubscriberMethodInfo("onGssSessionJoined", GssSessionJoinedEvent.class),
            new SubscriberMethodInfo("onVideoRequestAccepted", VideoRequestAcceptedEvent.class),
            new SubscriberMethodInfo("onVideoRequested", VideoRequestedEvent.class),
        }));

        // onContactRequestAdded and onContactRequestRemoved are both declared with
        // ContactRequestEvent as their parameter, so both are invoked for each event of that type
        // posted. Five of the seven handlers are pinned to the main thread.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.viewmodels.AppMainScreenViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUserPermissionsUpdatedEvent", UserPermissionsUpdatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEnterpriseUpdated", OnEnterpriseUpdatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onTalsatraInitialized", TalsatraInitializedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onContactRequestAdded", ContactRequestEvent.class),
            new SubscriberMethodInfo("onContactRequestRemoved", ContactRequestEvent.class),
            new SubscriberMethodInfo("onAuthenticationEvent", AuthenticationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAccountInfoChanged", AccountInfoChangedEvent.class, ThreadMode.MAIN),
        }));

        // onRefreshed is sticky and posts-thread, so the last sticky RefreshUserEvent is handed
        // over immediately when this view model registers.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.controllers.shareMedia.ShareMediaScreenViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRefreshed", RefreshUserEvent.class, ThreadMode.POSTING, 0, true),
            new SubscriberMethodInfo("onTalsatraInitialized", TalsatraInitializedEvent.class),
            new SubscriberMethodInfo("onHLConnectionChanged", HLFullClientConnection.class),
        }));

        // onRefreshUserInfo is sticky, while onCallFinished keeps POSTING delivery, unlike the
        // MAIN delivery AppMainScreen uses for the same event.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.controllers.SendInviteToCallActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRefreshUserInfo", RefreshUserInfoEvent.class, ThreadMode.POSTING, 0, true),
            new SubscriberMethodInfo("handleOneTimeUseLinkInviteResultEvent", OneTimeUseLinkInviteResultEvent.class),
            new SubscriberMethodInfo("onCallFinished", CallFinishedEvent.class),
        }));

        // One handler, default delivery.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.fragments.workbox.workbox.WorkboxDisplayViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onGssSessionJoined", GssSessionJoinedEvent.class),
        }));

        // Includes onSessionCreated for SessionCreatedEvent, which no other class in this index
        // subscribes to.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.controllers.session.OutgoingCallViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onVideoRequestAccepted", VideoRequestAcceptedEvent.class),
            new SubscriberMethodInfo("onVideoRequestCanceled", VideoRequestCanceledEvent.class),
            new SubscriberMethodInfo("onSessionCreated", SessionCreatedEvent.class),
            new SubscriberMethodInfo("onVideoRequested", VideoRequestedEvent.class),
        }));

        // Same five method names, event types and modes as the ClientActivity entry; a change to
        // the handlers of one class does not update the other.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.controllers.LimeSingleViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onHLConnectionChanged", HLFullClientConnection.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("handleLogout", LogoutEvent.class),
            new SubscriberMethodInfo("onEnterpriseUpdated", OnEnterpriseUpdatedEvent.class),
            new SubscriberMethodInfo("onRefreshed", RefreshUserEvent.class, ThreadMode.POSTING, 0, true),
            new SubscriberMethodInfo("onDisclaimerRequiredEvent", DisclaimerRequiredEvent.class),
        }));

        // The first two handlers run on the posting thread, the last two on the main thread.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.viewmodels.ContactsContainerViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAuthenticationEvent", AuthenticationEvent.class),
            new SubscriberMethodInfo("onUserRefreshed", RefreshUserEvent.class),
            new SubscriberMethodInfo("onEnterpriseUpdated", OnEnterpriseUpdatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onTalsatraInitialized", TalsatraInitializedEvent.class, ThreadMode.MAIN),
        }));

        // Only ContactRequestAddedEvent is handled here; ContactRequestActivity also handles it,
        // so one post reaches both when both are registered.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.services.BallyhooService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onContactRequestAdded", ContactRequestAddedEvent.class),
        }));

        // Same sticky onRefreshUserInfo pairing with handleOneTimeUseLinkInviteResultEvent as in
        // SendInviteToCallActivity, minus onCallFinished.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.fragments.SendIndirectInviteFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRefreshUserInfo", RefreshUserInfoEvent.class, ThreadMode.POSTING, 0, true),
            new SubscriberMethodInfo("handleOneTimeUseLinkInviteResultEvent", OneTimeUseLinkInviteResultEvent.class),
        }));

        // Three handlers with default delivery, one for each contact-request event class.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.controllers.ContactRequestActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onIncomingContactRequestsUpdated", ContactRequestsUpdatedEvent.class),
            new SubscriberMethodInfo("onContactRequestAdded", ContactRequestAddedEvent.class),
            new SubscriberMethodInfo("onContactRequestRemoved", ContactRequestRemovedEvent.class),
        }));

        // One main-thread handler for connection changes.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.ActivityMonitor.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onHLConnectionChanged", HLFullClientConnection.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.controllers.InviteFriendsActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onFriendInvited", FriendInvitedEvent.class),
        }));

        // Service handler for connection changes, delivered on the posting thread.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.services.FcmListenerService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onHLConnectionEventChanged", HLFullClientConnection.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.controllers.ClientActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onHLConnectionChanged", HLFullClientConnection.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("handleLogout", LogoutEvent.class),
            new SubscriberMethodInfo("onEnterpriseUpdated", OnEnterpriseUpdatedEvent.class),
            new SubscriberMethodInfo("onRefreshed", RefreshUserEvent.class, ThreadMode.POSTING, 0, true),
            new SubscriberMethodInfo("onDisclaimerRequiredEvent", DisclaimerRequiredEvent.class),
        }));

        // Both handlers are main-thread, so a receipt status posted from a background thread
        // reaches onWorkboxReceiptStatusUpdated only after being queued to the main looper.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.fragments.workbox.chat.WorkboxChatViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onHLConnectionChanged", HLFullClientConnection.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onWorkboxReceiptStatusUpdated", WorkboxReceiptStatusEvent.class, ThreadMode.MAIN),
        }));

        // NoSubscriberEvent is the library's own event, which EventBus posts when an event finds
        // no subscriber, if that option is enabled on the bus; here it is handled on the main
        // thread.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.controllers.EventBusActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNoSubscriberEvent", NoSubscriberEvent.class, ThreadMode.MAIN),
        }));

        // Ten handlers on the posting thread; the four OnSessionVideoRequest*BallyhooEvent
        // handlers, together with OnSessionCreatedBallyhooEvent, are subscribed only here.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.LimeApp.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRefreshed", RefreshUserEvent.class),
            new SubscriberMethodInfo("onSessionCreated", OnSessionCreatedBallyhooEvent.class),
            new SubscriberMethodInfo("onWorkboxUpdatedEvent", WorkboxUpdatedEvent.class),
            new SubscriberMethodInfo("onWorkboxMessageUpdatedEvent", WorkboxMessageUpdatedEvent.class),
            new SubscriberMethodInfo("onWorkboxMessageReadEvent", WorkboxMessageReadEvent.class),
            new SubscriberMethodInfo("onWorkboxMessageDeliveryEvent", WorkboxMessageDeliveryStatusEvent.class),
            new SubscriberMethodInfo("onSessionVideoRequested", OnSessionVideoRequestedBallyhooEvent.class),
            new SubscriberMethodInfo("onSessionVideoRequestAccepted", OnSessionVideoRequestAcceptedBallyhooEvent.class),
            new SubscriberMethodInfo("onSessionVideoRequestDeclined", OnSessionVideoRequestDeclinedBallyhooEvent.class),
            new SubscriberMethodInfo("onSessionVideoRequestCanceled", OnSessionVideoRequestCanceledBallyhooEvent.class),
        }));

        // Last entry; a class added to the app with @Subscribe methods needs its own putIndex call
        // in this block to be resolved through this index rather than through the null fallback.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.controllers.MessagingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEnterpriseUpdatedEvent", OnEnterpriseUpdatedEvent.class),
        }));

    }

    /**
     * Keys on info.getSubscriberClass(), so a second call for the same class would replace the
     * first entry instead of merging the two method lists.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * Called by EventBus when finding subscriber methods, once it has been given this index.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Exact-class lookup; a subclass, proxy or anonymous subclass of a listed class finds
        // nothing.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        // Returns the stored entry when the class is listed, otherwise null, which signals that
        // this index has no information for the class and leaves EventBus to use its other means
        // of finding handlers.
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}

/*
 * Coordinates the app's side of the Galdr connection. It holds the signed-in user model, sends
 * requests through the network client and applies the results to that model, saves them to the
 * user and permission stores, and announces changes on EventBus. As the client's delegate it also
 * receives server pushes; most of these do nothing until the authentication manager reports that
 * the disclaimer check has passed. Chat, session and video work is handed to GaldrSessionManager,
 * and call state to HLGaldrClientStateManager. The usual lifecycle is startUp, which builds the
 * client and restores saved state, then refreshUser, which chains the full reload, and finally
 * logout or shutdown, which reset everything; diagnostic events wait in a bounded queue that a
 * self-rescheduling worker drains.
 */
package com.renvevex.lime.hlsdk.models.galdr;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.common.util.CollectionUtils;
import com.renvevex.libballyhooj.client.GaldrClient;
import com.renvevex.libballyhooj.client.GaldrClientDelegate;
import com.renvevex.libballyhooj.client.GaldrClientInterface;
import com.renvevex.libballyhooj.client.NullClient;
import com.renvevex.libballyhooj.client.models.Account;
import com.renvevex.libballyhooj.client.models.Avatar;
import com.renvevex.libballyhooj.client.models.AwsCredentials;
import com.renvevex.libballyhooj.client.models.BrandingV421;
import com.renvevex.libballyhooj.client.models.BriefContact;
import com.renvevex.libballyhooj.client.models.CallComment;
import com.renvevex.libballyhooj.client.models.ContactRequest;
import com.renvevex.libballyhooj.client.models.ContactRequestAction;
import com.renvevex.libballyhooj.client.models.Disclaimer;
import com.renvevex.libballyhooj.client.models.Enterprise;
import com.renvevex.libballyhooj.client.models.GaldrSession;
import com.renvevex.libballyhooj.client.models.Group;
import com.renvevex.libballyhooj.client.models.LinkType;
import com.renvevex.libballyhooj.client.models.OneTimeUseLinkInviteResult;
import com.renvevex.libballyhooj.client.models.PaginatedResult;
import com.renvevex.libballyhooj.client.models.PasswordPolicy;
import com.renvevex.libballyhooj.client.models.RecentCall;
import com.renvevex.libballyhooj.client.models.SessionMessage;
import com.renvevex.libballyhooj.client.models.Workspace;
import com.renvevex.libballyhooj.client.models.requests.AddProcedureToWorkboxRequest;
import com.renvevex.libballyhooj.client.models.requests.UpdateProcedureStateRequest;
import com.renvevex.libballyhooj.client.models.requests.WorkboxGuestInviteInfo;
import com.renvevex.libballyhooj.client.models.requests.smartPins.CreateAreaRequest;
import com.renvevex.libballyhooj.client.models.requests.smartPins.CreateAssetRequest;
import com.renvevex.libballyhooj.client.models.requests.smartPins.UpdateAreaRequest;
import com.renvevex.libballyhooj.client.models.requests.smartPins.UpdateAssetRequest;
import com.renvevex.libballyhooj.comm.ConnectionConfiguration;
import com.renvevex.libballyhooj.deferred.BasicBlock;
import com.renvevex.libballyhooj.deferred.Callback;
import com.renvevex.libballyhooj.deferred.Deferred;
import com.renvevex.libballyhooj.deferred.Errback;
import com.renvevex.libballyhooj.exceptions.BallyhooExceptionDB;
import com.renvevex.lime.hlsdk.HLConstants;
import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.hlsdk.client.events.AccountInfoChangedEvent;
import com.renvevex.lime.hlsdk.client.events.AvatarChangedEvent;
import com.renvevex.lime.hlsdk.client.events.CallableInfoChangedEvent;
import com.renvevex.lime.hlsdk.client.events.ContactRequestAddedEvent;
import com.renvevex.lime.hlsdk.client.events.ContactRequestRemovedEvent;
import com.renvevex.lime.hlsdk.client.events.ContactRequestsUpdatedEvent;
import com.renvevex.lime.hlsdk.client.events.EnterpriseContactRefreshEvent;
import com.renvevex.lime.hlsdk.client.events.FriendInvitedEvent;
import com.renvevex.lime.hlsdk.client.events.LocationChangedEvent;
import com.renvevex.lime.hlsdk.client.events.NamedChangedEvent;
import com.renvevex.lime.hlsdk.client.events.OnEnterpriseUpdatedEvent;
import com.renvevex.lime.hlsdk.client.events.OnGlobalRefreshFinishedEvent;
import com.renvevex.lime.hlsdk.client.events.OnGlobalRefreshStartedEvent;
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
import com.renvevex.lime.hlsdk.client.events.TitleChangedEvent;
import com.renvevex.lime.hlsdk.client.events.UpdateUserInfoEvent;
import com.renvevex.lime.hlsdk.client.events.WorkboxMessageDeliveryStatusEvent;
import com.renvevex.lime.hlsdk.client.events.WorkboxMessageReadEvent;
import com.renvevex.lime.hlsdk.client.events.WorkboxMessageUpdatedEvent;
import com.renvevex.lime.hlsdk.client.events.WorkboxReceiptStatusEvent;
import com.renvevex.lime.hlsdk.client.events.WorkboxUpdatedEvent;
import com.renvevex.lime.hlsdk.client.model.HLAuthenticatedUser;
import com.renvevex.lime.hlsdk.client.model.HLConnectionStatus;
import com.renvevex.lime.hlsdk.client.model.LogLevel;
import com.renvevex.lime.hlsdk.client.model.NoAnswerReason;
import com.renvevex.lime.hlsdk.misc.DiagnosticLogs;
import com.renvevex.lime.hlsdk.misc.Foreground;
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil;
import com.renvevex.lime.hlsdk.misc.Util;
import com.renvevex.lime.hlsdk.misc.theme.ThemeManager;
import com.renvevex.lime.hlsdk.models.Direction;
import com.renvevex.lime.hlsdk.models.HLPermissions;
import com.renvevex.lime.hlsdk.models.HLUser;
import com.renvevex.lime.hlsdk.models.UserInterface;
import com.renvevex.lime.hlsdk.models.galdr.events.UserPermissionsUpdatedEvent;
import com.renvevex.lime.hlsdk.models.galdr.state.CallIntent;
import com.renvevex.lime.hlsdk.models.galdr.state.HLGaldrClientState;
import com.renvevex.lime.hlsdk.models.galdr.state.HLGaldrClientStateManager;
import com.renvevex.lime.hlsdk.models.galdr.state.HLVideoEntryInfo;
import com.renvevex.lime.hlsdk.models.gss.BaseGssSession;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import java8.util.Optional;

import org.greenrobot.eventbus.EventBus;
import org.jdeferred2.impl.DeferredObject;
import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

/**
 * Implements GaldrClientDelegate, so pushes from the network client arrive in the client* and
 * remote* overrides. It also implements CallLogger, through sendCallLogEvent and
 * getAvailableUserIds.
 */
public class HLGaldrClient implements GaldrClientDelegate, CallLogger {

    /**
     * setConnectionStatus acts only on CONNECTING, CONNECTED and NO_CONNECTION. GAINED_NETWORK and
     * LOST_NETWORK match none of its cases and leave the stored status unchanged.
     */
    public enum ConnectionStatus {
        CONNECTING, GAINED_NETWORK, LOST_NETWORK, NO_CONNECTION, CONNECTED
    }

    /**
     * Field initializers run before this body, so mStateManager already exists when the initial
     * NO_ACTIVE_SESSION state is set. The two managers receive this while construction is still
     * under way, and mAuthManager is assigned before mSessionManager.
     */
    public HLGaldrClient() {
        setClientState(HLGaldrClientState.States.NO_ACTIVE_SESSION.getState());
        mAuthManager = new AuthenticationManager(this);
        mSessionManager = new GaldrSessionManager(this);
    }

    /**
     * This method, both call timers and setClientState synchronize on this client, so
     * state-manager updates made through them cannot interleave.
     */
    public synchronized void setCallIntent(CallIntent newIntent) {
        mStateManager.setCallIntent(newIntent);
    }

    /**
     * Outgoing calls pass 40000 to the timer and incoming calls pass 60000, so an incoming call
     * waits one and a half times as long, in whatever unit startCallTimer uses.
     */
    public synchronized void startCallTimerOutgoing(final String callId) {
        mStateManager.startCallTimer(callId, 40000);
    }

    public synchronized void startCallTimerIncoming(final String callId) {
        Timber.d("andr-2078 startCallTimerIncoming");
        mStateManager.startCallTimer(callId, 60000);
    }

    public void onJoinActiveSession(HLVideoEntryInfo info) {
        mStateManager.onJoinActiveSession(info);
    }

    /**
     * Never left null here: setCurrentUser, logout and shutdown fall back to the shared
     * HLUser.NULL_USER sentinel, which other methods detect by identity. Most requests read this
     * field's auth token when they run, so replacing the user changes the account that later
     * requests use.
     */
    @NotNull
    public UserInterface mCurrentUser = HLUser.NULL_USER;

    /**
     * Fetches the account info for the given user, applies it to that user and to the current user,
     * and saves the current user.
     *
     * @param user the user whose account info is fetched.
     * @return Deferred resolving to the account.
     */
    public Deferred updateUserInfo(final UserInterface user) {
        // The GuardedCallable is built and invoked at once, and call() hands back the request's
        // Deferred. The token comes from the user argument, not from mCurrentUser, so a caller can
        // refresh an account that isn't current.
        @SuppressWarnings("unchecked") Deferred accountDeferred = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("updateUserInfo");
                return client.userGetInfo(user.getAuthToken());
            }
        }, user, false).call();

        // The account is applied to both the given user and mCurrentUser; when they are the same
        // object the second apply just repeats the first. The client user id is only updated when
        // the id is non-null, so an account without an id does not clear it.
        accountDeferred.addBlocks(
            (Callback<Account>) account -> {
                user.setFromAccount(account);
                mCurrentUser.setFromAccount(account);
                if (mCurrentUser.getId() != null) {
                    client.setUserId(mCurrentUser.getId());
                }
                saveUserToStore();

                EventBus.getDefault().post(new UpdateUserInfoEvent());
                return account;
            },
            (Errback) error -> {
                // The event carries the error so listeners hear about failures too. The errback
                // then rethrows, so the Deferred's own callers also see the failure.
                EventBus.getDefault().post(new UpdateUserInfoEvent(error));
                throw (Exception) error;
            });

        return accountDeferred;
    }

    /**
     * The array holds the auth token at index 0 and the refresh token at index 1. The shared
     * NULL_USER sentinel is never mutated: a fresh HLUser is installed through setCurrentUser
     * instead, which also syncs the client user id and the active-session list.
     */
    public final void setCurrentUserTokens(Object[] tokenArray) {
        if (mCurrentUser == HLUser.NULL_USER) {
            setCurrentUser(new HLUser((String) tokenArray[0], (String) tokenArray[1]));
        } else {
            mCurrentUser.setAuthToken((String) tokenArray[0]);
            mCurrentUser.setRefreshToken((String) tokenArray[1]);
        }
    }

    /**
     * Passing null restores the sentinel. That branch touches neither the client user id nor the
     * active-session LiveData.
     */
    public void setCurrentUser(@Nullable UserInterface account) {
        if (null == account) {
            mCurrentUser = HLUser.NULL_USER;
        } else {
            mCurrentUser = account;
            if (account.getId() != null) {
                client.setUserId(account.getId());
            }

            // The active-session list is derived from mCurrentUser's recent sessions, so it must
            // be recomputed whenever the user object changes.
            invalidateRecentActiveSessions();
        }
    }

    /**
     * Replaces the in-memory permission set with the server's list, saves it, and posts
     * UserPermissionsUpdatedEvent. The Deferred yields TRUE rather than the raw array.
     */
    public Deferred updateUserPermissions() {
        Deferred permissionsDeferred = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("updateUserPermissions");
                return client.userGetPermissions(mCurrentUser.getAuthToken());
            }
        }, mCurrentUser, false).call();

        permissionsDeferred.addBlocks(
        (Callback<Object[]>) permissions -> {

            // Clearing first means a permission revoked on the server does not survive the update.
            // An empty array leaves every permission disabled.
            HLPermissions.reset();

            for (Object permission : permissions) {
                HLPermissions.enable((String) permission);
            }

            // permissionStore stays null until restoreSession creates it. Before that, permissions
            // live only in memory.
            if (permissionStore != null) {
                permissionStore.set(HLPermissions.getPermissions());
            }

            EventBus.getDefault().post(new UserPermissionsUpdatedEvent());

            return Boolean.TRUE;
        },
        (Errback) error -> {
            throw (Exception) error;
        });
        return permissionsDeferred;
    }

    /**
     * The callback casts the result to PaginatedResult, so any other result type fails there with
     * a ClassCastException instead of reaching callers.
     */
    public Deferred updateUserOnCallGroups(final String filterString, final int page, final int pageSize) {
        Deferred contactsDeferred = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("updateUserOnCallGroups");
                return client.userGetOnCallGroups(mCurrentUser.getAuthToken(), filterString, page, pageSize);
            }
        }, mCurrentUser, true).call();

        contactsDeferred.addBlocks(
                result -> (PaginatedResult) result,
                error -> {
                    throw (Exception) error;
                });
        return contactsDeferred;
    }

    public Deferred updateFavoriteOnCallGroups(final String filterString, final int page, final int pageSize) {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("updateFavoriteOnCallGroups");
                return client.userSearchOnCallGroupFavorites(mCurrentUser.getAuthToken(), filterString, page, pageSize);
            }
        }, mCurrentUser, true)
            .call();

        // This callback only gives the result its type; the PaginatedResult is passed along
        // unchanged.
        dfrd.addCallback(new Callback<PaginatedResult>() {
            @Override
            public Object cb(PaginatedResult paginatedResult) throws Exception {
                return paginatedResult;
            }
        });

        return dfrd;
    }

    public Deferred updateFavoriteContacts(final String filterString, final int page, final int pageSize) {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("updateFavoriteContacts");
                return client.userSearchFavorites(mCurrentUser.getAuthToken(), filterString, page, pageSize);
            }
        }, mCurrentUser, true)
            .call();

        dfrd.addCallback(new Callback<PaginatedResult>() {
            @Override
            public Object cb(PaginatedResult paginatedResult) throws Exception {
                return paginatedResult;
            }
        });

        return dfrd;
    }

    /**
     * Defaults to an empty filter, page 1 and 100 entries per page. clientContactRefresh uses this
     * overload and ignores the returned Deferred.
     */
    public Deferred updateUserContacts() {
        return updateUserContacts("", 1, 100);
    }

    public Deferred updateUserContacts(final String filterString, final int page, final int pageSize) {
        Deferred contactsDeferred = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("updateUserContacts");
                return client.userGetContacts(mCurrentUser.getAuthToken(), filterString, page, pageSize);
            }
        }, mCurrentUser, true).call();

        contactsDeferred.addBlocks(
        (Callback<Object>) object -> object,
        (Errback) error -> {
            throw (Exception) error;
        });
        return contactsDeferred;
    }

    /**
     * Same flow as the other contact queries, except that failures are logged here before being
     * rethrown.
     */
    public Deferred searchAllContacts(final String filterString, final int page, final int pageSize) {
        Deferred allContactsDeferred = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                return client.userSearchAllContacts(mCurrentUser.getAuthToken(), filterString, page, pageSize);
            }
        }, mCurrentUser, true).call();

        allContactsDeferred.addBlocks(
            (Callback<Object>) object -> object,
            (Errback) error -> {
                Timber.e(error, "Error searching all contacts");
                throw (Exception) error;
            });
        return allContactsDeferred;

    }

    public Deferred searchUsers(final String filter, final int page) {
        Deferred searchDeferred = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("searchUsers");
                return client.searchUser(mCurrentUser.getAuthToken(), filter, page);
            }
        }, mCurrentUser, true).call();

        searchDeferred.addBlocks(
        (Callback<Object>) object -> object,
        (Errback) error -> {
            throw (Exception) error;
        });
        return searchDeferred;
    }

    /**
     * Picks which user receives the new tokens by matching the refresh token. If it equals
     * loginUser's, loginUser is updated; otherwise mCurrentUser is. TextUtils.equals treats two
     * nulls as equal, so a null refresh token matches a loginUser that has none.
     */
    public void updateTokens(Object[] tokenArray, String extractRefreshToken) {
        if (loginUser != null && TextUtils.equals(extractRefreshToken, loginUser.getRefreshToken())) {
            loginUser.updateTokens(tokenArray);
        } else if (mCurrentUser != null) {
            mCurrentUser.updateTokens(tokenArray);
        }
    }

    /**
     * Sends the device language to the server, mapped through HLConstants.LOCALE_MAP, but only
     * when it differs from the account's stored language.
     */
    public void checkAndSaveLanguage(Account account) {
        String language = Locale.getDefault().getLanguage();

        //When setting, send locale mapped language to remote.
        String languageToSet = language;

        // Only languages of two or more characters are handled; an empty language skips
        // everything. The first two characters form the key, so "fil" becomes "fi". If the map has
        // no entry for that key, the value stored under "en" is sent instead.
        if (languageToSet.length() >= 2) {
            if (!HLConstants.LOCALE_MAP.containsKey(language.substring(0, 2))) {
                languageToSet = HLConstants.LOCALE_MAP.get("en");
            } else {
                languageToSet = HLConstants.LOCALE_MAP.get(language.substring(0, 2));
            }
            if (!account.getLanguage().equals(languageToSet)) {
                //Only try setting if it doesn't match, saves an API call of course.
                setUserLanguage(languageToSet).addCallback(object -> object);
            }
        }
    }

    /**
     * Replaces the current user's enterprise map with the server's answer, applies the enterprise
     * workspace, saves the user, and posts OnEnterpriseUpdatedEvent.
     */
    public Deferred updateUserEnterprises() {
        final Deferred deferred;
        // This check depends on HLPermissions having been loaded already, which is why refreshUser
        // runs updateUserPermissions first. Without the permission no request is made: an
        // already-resolved TRUE Deferred is returned and the current map is kept.
        if (HLPermissions.check("view_enterprise_name")) {
            Deferred enterprisesDeferred = new GuardedCallable(this, new Callable<Deferred>() {
                @Override
                public Deferred call() throws Exception {
                    Timber.d("updateUserEnterprises");
                    return client.userGetEnterprises(mCurrentUser.getAuthToken());
                }
            }, mCurrentUser, true).call();
            enterprisesDeferred.addBlocks(
            (Callback<Object>) object -> {
                Map<Integer, Enterprise> enterpriseMap = new LinkedHashMap<>();

                // A Boolean.FALSE result means the user has no enterprise, so an empty map
                // replaces the old one. Otherwise the single Enterprise is stored under its id.
                if (object != Boolean.FALSE) {
                    final Enterprise enterprise = (Enterprise) object;
                    enterpriseMap.put(enterprise.getId(), enterprise);
                }

                mCurrentUser.setEnterprises(enterpriseMap);

                // Applied before saving, so the stored state and the active workspace both reflect
                // the new default enterprise.
                applyEnterpriseCache();

                saveUserToStore();

                EventBus.getDefault().post(new OnEnterpriseUpdatedEvent());

                return Boolean.TRUE;
            },
            (Errback) error -> {
                throw (Exception) error;
            });

            deferred = enterprisesDeferred;
        } else {
            deferred = new Deferred();
            deferred.resolve(Boolean.TRUE);
        }
        return deferred;
    }

    /**
     * Makes the default enterprise's id the active workspace. With no default enterprise, the
     * workspace manager is left as it was.
     */
    public final void applyEnterpriseCache() {
        final Enterprise defaultEnterprise = mCurrentUser.getDefaultEnterprise();

        if (defaultEnterprise != null) {
            mAuthManager.workspaceManager.setActiveWorkspaceId(defaultEnterprise.getId());
        }
    }

    /**
     * Does nothing until restoreSession has created the store.
     */
    public final void saveUserToStore() {
        if (userStore != null) {
            userStore.set(mCurrentUser);
        }
    }

    /**
     * Writes null to both stores. The in-memory user and the HLPermissions set are not touched
     * here.
     */
    public final void clearStores() {
        if (permissionStore != null) {
            permissionStore.set(null);
        }
        if (userStore != null) {
            userStore.set(null);
        }
    }

    public Deferred createSessionWithContact(final int contactId) {
        return mSessionManager.createSessionWithContact(contactId);
    }

    /**
     * Two createSession overloads exist: this one takes several contact tokens, and the one taking
     * a single session token goes to createSingleContactSession.
     */
    public Deferred createSession(final String[] contactTokens) {
        return mSessionManager.createSession(contactTokens);
    }

    public Deferred createSessionWithContacts(final Integer[] contactIds) {
        return mSessionManager.createSessionWithContacts(contactIds);
    }

    public Deferred createSession(final String sessionToken) {
        return mSessionManager.createSingleContactSession(sessionToken);
    }

    @Nullable
    public HLVideoEntryInfo getActiveGaldrCallEntryInfo() {
        return mStateManager.getActiveGaldrCallEntryInfo();
    }

    public void setActiveGaldrCallEntryInfo(HLVideoEntryInfo activeGaldrCallEntryInfo) {
        mStateManager.setActiveGaldrCallEntryInfo(activeGaldrCallEntryInfo);
    }

    public HashMap<String, GaldrSession> getRecentGaldrSessions() {
        return mCurrentUser.getRecentGaldrSessions();
    }

    /**
     * Filled by invalidateRecentActiveSessions through postValue. It starts out holding null.
     */
    public LiveData<List<GaldrSession>> getActiveSessions() {
        return activeSessionsLiveData;
    }

    public final Deferred getSessionsDeferred() {
        return mSessionManager.refreshRecentSessions();
    }

    /**
     * Ignores its argument. It exists so refreshUser can add it to its chain as a Callback method
     * reference.
     */
    public final Object onRefreshedUser(final Object param) throws Exception {
        return getSessionsDeferred();
    }

    /**
     * loginUser is kept apart from mCurrentUser. Connection registration, push ids, language,
     * password, workspaces and runBlock use loginUser's token.
     */
    public void setLoginUser(UserInterface account) {
        loginUser = account;
    }

    public UserInterface getLoginUser() {
        return loginUser;
    }

    /**
     * Passed straight to the client without a GuardedCallable and without reading any user token,
     * like several workbox calls below.
     */
    public Deferred updateProcedureState(final UpdateProcedureStateRequest request) {
        return client.updateProcedureState(request);
    }

    /**
     * Unlike the direct workbox calls, this one goes through a GuardedCallable and sends the
     * current user's auth token.
     */
    public Deferred createWorkbox(final Integer[] userIds, final String procedureId) {
        Deferred res = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                return client.createWorkbox(mCurrentUser.getAuthToken(), userIds, procedureId);
            }
        }, mCurrentUser, false).call();

        return res;
    }

    public Deferred addProcedureToWorkbox(final AddProcedureToWorkboxRequest request) {
        return client.addProcedureToWorkbox(request);
    }

    public Deferred reopenWorkbox(final String sessionToken) {
        return client.reopenWorkbox(sessionToken);
    }

    public Deferred closeWorkbox(final String sessionToken) {
        return client.closeWorkbox(sessionToken);
    }

    public Deferred addWorkboxParticipant(final String sessionToken, final int contactId) {
        return client.addWorkboxParticipant(sessionToken, contactId);
    }

    public Deferred removeWorkboxParticipant(final String sessionToken, final int contactId) {
        return client.removeWorkboxParticipant(sessionToken, contactId);
    }

    public Deferred getWorkboxMessageById(final String sessionToken,
                                          final int messageId) {
        return client.getWorkboxMessageById(sessionToken, messageId);
    }

    public Deferred setWorkboxTitle(String sessionToken, String title) {
        return client.setWorkboxTitle(sessionToken, title);
    }

    public Deferred inviteWorkboxGuest(String sessionToken, WorkboxGuestInviteInfo inf) {
        return client.inviteWorkboxGuest(sessionToken, inf);
    }

    public Deferred removeWorkboxGuest(String sessionToken, String email) {
        return client.removeWorkboxGuest(sessionToken, email);
    }

    public Deferred resendWorkboxGuestInvite(String sessionToken, String firstName, String email) {
        return client.resendWorkboxGuestInvite(sessionToken, firstName, email);
    }

    /**
     * Fetches the user's personal room URL, stores it, opens a help-space session from it and
     * records that session's id, then posts RefreshUserHelpSpaceUrlEvent.
     */
    public Deferred getUserHelpSpaceUrl() {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("getUserHelpSpaceUrl");
                return client.userGetPersonalRoomUrl(mCurrentUser.getAuthToken());
            }
        }, mCurrentUser, true)
            .call();
        // The session Deferred is returned from the callback, so the help-space session is created
        // only after the URL has been stored.
        dfrd.addBlocks((Callback<Object>) object -> {
            mCurrentUser.setHelpSpaceUrl(getContext(), (String) object);
            Deferred sDfrd = createSessionForHelpSpace(mCurrentUser.getHelpSpaceUrlForGaldr());
            sDfrd.addBlocks((Callback<GaldrSession>) session -> {
                // The recorded id is what isActiveSessionMyHelpSpace later compares against the
                // active session.
                Timber.d("setting help space session id to: %s", session.getId());
                mCurrentUser.setHelpSpaceSessionId(session.getId());
                return session;
            },
            (Errback) error -> {
                // A failure to create the session is logged and answered with FALSE instead of
                // being rethrown.
                Timber.e("Error getting help space session");
                error.printStackTrace();
                return Boolean.FALSE;
            });
            return sDfrd;
        },
        (Errback) error -> {
            // If fetching the URL fails, the stored URL is cleared to an empty string and the
            // event carries the error.
            mCurrentUser.setHelpSpaceUrl(getContext(), "");
            EventBus.getDefault().post(new RefreshUserHelpSpaceUrlEvent(error));
            return Boolean.FALSE;
        }
        );
        // Added after the success and error blocks. It posts the event without an error and yields
        // TRUE.
        dfrd.addCallback(new Callback<Object>() {
            @Override
            public Object cb(Object o) throws Exception {
                EventBus.getDefault().post(new RefreshUserHelpSpaceUrlEvent());
                return Boolean.TRUE;
            }
        });

        return dfrd;
    }

    /**
     * Reloads everything for a user as one chain on a single Deferred: tokens, account info and
     * language, permissions, enterprises, help space, on-call groups, recent sessions, recent
     * calls, chats, and then incoming and outgoing contact requests.
     */
    public Deferred refreshUser(final UserInterface user) {
        Timber.d("refreshUser");
        // Starts from a token refresh using the user's current tokens. Every later step is added
        // to this same Deferred, in the order written below.
        Deferred deferred = mAuthManager.refreshUserToken(user.getAuthToken(), user.getRefreshToken());

        deferred.addCallback(new Callback<Object[]>() {
            @NonNull
            @Override
            public Object cb(Object[] tokenArray) throws Exception {

                // The new tokens are stored before any further request, so every following step
                // sends the refreshed auth token.
                setCurrentUserTokens(tokenArray);

                final Deferred accountDeferred = updateUserInfo(user);

                accountDeferred.addCallback((Callback<Account>) account -> {
                    checkAndSaveLanguage(account);

                    return account;
                });

                return accountDeferred;
            }
        });

        // Permissions come before enterprises, help space and on-call groups, because those steps
        // test HLPermissions.
        deferred.addCallback((Callback<Object>) param -> updateUserPermissions());

        deferred.addCallback((Callback<Object>) param -> updateUserEnterprises());

        // Only enterprise users holding has_personal_room get a help space. Everyone else has it
        // removed, and the event is still posted so listeners refresh.
        deferred.addCallback(object -> {
            if (user.inEnterprise() && HLPermissions.check("has_personal_room")) {
                return getUserHelpSpaceUrl();
            } else {
                user.removeHelpSpace();
                EventBus.getDefault().post(new RefreshUserHelpSpaceUrlEvent());
                return Boolean.TRUE;
            }
        });

        // Fetches the first page of on-call groups, 100 per page with no filter, only for
        // enterprise users holding call_rollover.
        deferred.addCallback((Callback<Object>) param -> {
            if (user.inEnterprise() && HLPermissions.check("call_rollover")) {
                return updateUserOnCallGroups("", 1, 100);
            } else {
                return Boolean.TRUE;
            }
        });

        deferred.addCallback((Callback<Object>) this::onRefreshedUser);

        deferred.addCallback((Callback<Object>) param -> updateRecentCalls());

        deferred.addCallback((Callback<Object>) param -> getRecentSessionChats());

        deferred.addCallback((Callback<Object>) param -> updateIncomingContactRequests());

        deferred.addCallback((Callback<Object>) param -> updateOutgoingContactRequests());

        // On success the RefreshUserEvent is posted sticky, so subscribers that register later
        // still receive it. The error path posts a non-sticky event carrying the error and
        // rethrows.
        deferred.addBlocks(
                (Callback<Object>) object -> {
                    Timber.d("successfully refreshed everything");
                    EventBus.getDefault().postSticky(new RefreshUserEvent());
                    return Boolean.TRUE;
                },
                (Errback) error -> {
                    Timber.e(error, "Error refreshing user");
                    EventBus.getDefault().post(new RefreshUserEvent(error));
                    throw (Exception) error;
                });

        // Runs immediately when refreshUser is called, not inside the chain. It uses the default
        // enterprise's branding as it stands before the refresh, and only when that branding is
        // enabled.
        if (getCurrentUser().getDefaultEnterprise() != null && getCurrentUser().getDefaultEnterprise().getBranding() != null && getCurrentUser().getDefaultEnterprise().getBranding().isEnabled()) {
            ThemeManager.getInstance().setMainColor(getContext(), getEnterpriseColor(), true);
        }

        return deferred;
    }

    public GaldrChatManager getGaldrChatManager() {
        return mSessionManager.getChatManager();
    }

    public Deferred sendSessionVideoRequest(String sessionId) {
        return mSessionManager.sendVideoRequest(sessionId);
    }

    public Deferred acceptSessionVideoRequest(String sessionId, String videoRequestId) {
        return mSessionManager.acceptVideoRequest(sessionId, videoRequestId);
    }

    public Deferred cancelVideoSessionRequest(String sessionId, String[] ids) {
        return mSessionManager.cancelVideoRequests(sessionId, ids);
    }

    /**
     * Passes both a NoAnswerReason code and a free-text reason through to the session manager.
     */
    public Deferred declineSessionVideoRequest(String sessionId, String videoRequestId, NoAnswerReason code, String reason) {
        return mSessionManager.declineVideoRequest(sessionId, videoRequestId, code, reason);
    }

    public Deferred getRecentSessionChats() {
        return mSessionManager.getRecentChats();
    }

    public Deferred deleteSessionChat(String sessionId) {
        return mSessionManager.deleteChat(sessionId);
    }

    public Deferred getUnreadSessionMessageCount() {
        return mSessionManager.getUnreadMessageCount();
    }

    public Deferred getGssSessionAuth(String sessionToken) {
        return mSessionManager.getGssSessionAuth(sessionToken);
    }

    public Deferred getSessionById(String sessionId) {
        return mSessionManager.getSessionById(sessionId);
    }

    public Deferred sendSessionMessage(String sessionId, String messageString) {
        return mSessionManager.sendMessage(sessionId, messageString);
    }

    public Deferred getSessionMessage(String sessionId, String messageId) {
        return mSessionManager.getMessage(sessionId, messageId);
    }

    public Deferred replyToSessionMessage(String sessionId, String replyId, String body) {
        return mSessionManager.replyToMessage(sessionId, replyId, body);
    }

    public Deferred setSessionMessageFlag(String sessionId, String messageId, boolean flagged) {
        return mSessionManager.setMessageFlag(sessionId, messageId, flagged);
    }

    public Deferred searchSessionMessages(String sessionId, int type, int otherId) {
        return mSessionManager.searchMessages(sessionId, type, otherId);
    }

    public Deferred getSessionMessageHistoryByDirection(String sessionId, String direction, String messageId) {
        return mSessionManager.getMessageHistoryByDirection(sessionId, direction, messageId);
    }

    public Deferred getSessionResource(String sessionId, String resourceId) {
        return mSessionManager.getResource(sessionId, resourceId);
    }

    public Deferred uploadSessionResource(String sessionId, String filePath, InputStream inputStream) {
        return mSessionManager.uploadResource(sessionId, filePath, inputStream);
    }

    /**
     * Reads the field without the lock that setConnectionStatus holds.
     */
    public boolean isConnecting() {
        return connectionStatus == ConnectionStatus.CONNECTING;
    }

    public boolean isConnected() {
        Timber.d("andr-2080 mConnectionStatus: %s", connectionStatus);
        return connectionStatus == ConnectionStatus.CONNECTED;
    }

    /**
     * Synchronized, so concurrent connect and disconnect callbacks apply their changes one at a
     * time.
     */
    public synchronized void setConnectionStatus(ConnectionStatus connectionStatus) {
        Timber.d("andr-2080 setConnectionStatus: %s", connectionStatus.toString());
        switch (connectionStatus) {
            case NO_CONNECTION:
                // onLostConnection runs before the field changes, so the authentication status is
                // lowered (when the disclaimer check has passed) before the status reads
                // NO_CONNECTION.
                onLostConnection();
                this.connectionStatus = connectionStatus;
                break;
            case CONNECTING:
                // CONNECTING is accepted only from NO_CONNECTION. For example, a connecting
                // callback that arrives while the status is CONNECTED leaves it CONNECTED until
                // NO_CONNECTION is set.
                if (this.connectionStatus == ConnectionStatus.NO_CONNECTION) {
                    this.connectionStatus = connectionStatus;
                }
                break;
            case CONNECTED:
                this.connectionStatus = connectionStatus;
                break;
        }
    }

    public synchronized void setClientState(HLGaldrClientState mClientState) {
        mStateManager.setClientState(mClientState);
    }

    public HLGaldrClientState getClientState() {
        return mStateManager.getClientState();
    }

    /**
     * Hands out the manager through its IAuthenticationManager interface.
     */
    public IAuthenticationManager getAuthenticationManager() {
        return mAuthManager;
    }

    // Creates the client if there is none yet and restores the stored user state, then starts the
    // diagnostic queue worker.
    public void startUp(Context context, String host, int port, final String userId) {
        // Because of the NullClient check, a repeated startUp keeps the existing client, context
        // and user. A new client is built only after shutdown has put NullClient back.
        if (client instanceof NullClient) {
            ConnectionConfiguration config = new ConnectionConfiguration(host, port, true, "401", "434", userId);

            client = new GaldrClient(config);

            // The delegate is set before restoreSession, so pushes from the new client reach this
            // object.
            client.setDelegate(this);

            // Holding the context weakly means this client does not keep it alive; getContext
            // returns null once the context has been collected.
            this.contextRef = new WeakReference<>(context);

            restoreSession(context);
        }

        // The field initializer supplies the first executor. After stopDiagnosticExecutor has
        // nulled it, or after it has been shut down, a new single-thread executor is created here.
        if (null == executor || executor.isShutdown()) {
            executor = Executors.newScheduledThreadPool(1);
        }

        // Each startUp submits one worker. After every pass the worker reschedules itself five
        // seconds later for as long as the executor is alive.
        executor.submit(new DiagnosticQueueWorker());
    }

    /**
     * Rebuilds in-memory state from the persisted stores and then posts permission, user-info and
     * enterprise events so listeners reload.
     */
    public final void restoreSession(Context context) {
        // get the session from the store, if it hasn't already been set
        if (userStore == null) {
            userStore = new CurrentUserStore(new WeakReference<>(context));
        }

        // The stored user is loaded only when no user is in memory, so a live session is never
        // replaced by its saved copy.
        if (mCurrentUser == HLUser.NULL_USER) {
            UserInterface storedUser = userStore.get();

            if (null != storedUser) {
                mCurrentUser = storedUser;
                invalidateRecentActiveSessions();
                ThemeManager.getInstance().restoreSavedColor(context);
            }
        }

        if (permissionStore == null) {
            permissionStore = new PermissionsStore(new WeakReference<>(context));
        }

        // Stored permissions are loaded only when the in-memory set is empty.
        // CollectionUtils.isEmpty covers both a null and an empty saved set.
        if (HLPermissions.getPermissions().isEmpty()) {
            final Set<String> permissions = permissionStore.get();

            if (!CollectionUtils.isEmpty(permissions)) {
                for (String permission : permissions) {
                    HLPermissions.enable(permission);
                }
            }
        }

        // The saved workspace is restored first, and applyEnterpriseCache then overrides it with
        // the default enterprise's id whenever one exists.
        mAuthManager.workspaceManager.restoreSavedWorkspace(context);
        applyEnterpriseCache();

        // These events are posted even when nothing was restored, so listeners always re-read the
        // current state.
        EventBus.getDefault().post(new UserPermissionsUpdatedEvent());

        EventBus.getDefault().post(new UpdateUserInfoEvent());

        EventBus.getDefault().post(new OnEnterpriseUpdatedEvent());
    }

    /**
     * No user token is involved; only the user name is sent.
     */
    public Deferred resendUserConfirmation(final String userName) {
        return client.userResendConfirmation(userName);
    }

    public Deferred resetUserPassword(final String userName) {
        return client.userResetPassword(userName);
    }

    public Deferred createLink(final LinkType type, final String description) {
        Deferred invResult = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {

                return client.linkCreate(mCurrentUser.getAuthToken(), type, description);
            }
        }, mCurrentUser, false).call();

        return invResult;
    }

    /**
     * Sends a one-time link by email or phone and reports the outcome through
     * OneTimeUseLinkInviteResultEvent on both success and failure. Both blocks return null.
     */
    public Deferred sendLink(String oneTimeUseLink,
                             String email,
                             String msisdn,
                             String name,
                             String prePrefix,
                             String postfix) {
        Deferred invResult = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {

                return client.linkSend(mCurrentUser.getAuthToken(), oneTimeUseLink, email, msisdn, name, prePrefix, postfix);
            }
        }, mCurrentUser, true)
                .call();

        invResult.addBlocks(
            (Callback<OneTimeUseLinkInviteResult>) object -> {
                OneTimeUseLinkInviteResult result = object;
                EventBus.getDefault().post(new OneTimeUseLinkInviteResultEvent(result));
                return null;
            },
            new Errback() {
                @Override
                public Object eb(Throwable error) throws Exception {
                    Timber.e(error);
                    // The failure result carries false, -1 for both numeric fields, and the email
                    // and phone the caller supplied.
                    OneTimeUseLinkInviteResult result = new OneTimeUseLinkInviteResult(
                            false,
                            -1,
                            -1,
                            email,
                            msisdn);

                    // Use the error's own code if it has one, otherwise the generic one.

                    Integer ec = Optional.of(BallyhooExceptionDB.getErrorCode(error))
                            .filter(e -> e > 0)
                            .orElse(BallyhooExceptionDB.GENERIC_EXCEPTION.getCode());

                    // An error code of 0 or below is replaced by the generic exception's code,
                    // while a positive code such as 17 is kept as it is.
                    EventBus.getDefault().post(new OneTimeUseLinkInviteResultEvent(result, ec));
                    return null;
                }
            });

        return invResult;
    }

    public Deferred getWorkboxByCallId(final String callId) {
        return new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                return client.getWorkboxByCallId(mCurrentUser.getAuthToken(), callId);
            }
        }, mCurrentUser, false).call();
    }

    public Deferred getLinkInfo(final String linkToken) {
        return new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                return client.linkGetInfo(mCurrentUser.getAuthToken(), linkToken);
            }
        }, mCurrentUser, false).call();
    }

    /**
     * Sent without a user token or a GuardedCallable.
     */
    public Deferred getLinkDataCenter(final String linkToken) {
        return client.getLinkDataCenter(linkToken);
    }

    public Deferred getWorkboxFromInviteLink(final String callId) {
        return new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                return client.getWorkboxFromInviteLink(mCurrentUser.getAuthToken(), callId);
            }
        }, mCurrentUser, false).call();
    }

    public Deferred getWorkboxById(final int workboxId) {
        return new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                return client.getWorkboxById(mCurrentUser.getAuthToken(), workboxId);
            }
        }, mCurrentUser, false).call();
    }

    /**
     * Registers this device, using loginUser's auth token and the device id from Util. The guard
     * is given loginUser too.
     */
    public Deferred registerConnection() {
        return new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("registerConnection");

                return client.connRegister(loginUser.getAuthToken(), Util.getDeviceId(getContext()));
            }
        }, loginUser, false).call();
    }

    /**
     * The request uses loginUser's token, while the guard is given mCurrentUser.
     */
    public final Deferred unregisterConnection() {
        return new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("andr-1274 unregisterConnection");

                return client.connUnregister(loginUser.getAuthToken(), Util.getDeviceId(getContext()));
            }
        }, mCurrentUser, false).call();
    }

    public Deferred logout() {
        // Permissions are cleared at once, before any server call finishes.
        HLPermissions.reset();

        // With no signed-in user, the caller gets this already-resolved FALSE Deferred, and only
        // the stores are cleared.
        Deferred dfrd = new Deferred();
        dfrd.resolve(Boolean.FALSE);

        if (mCurrentUser != HLUser.NULL_USER) {
            dfrd = unregisterConnection();
            // Added before the cleanup callback. It logs an unregister failure and returns FALSE
            // instead of rethrowing.
            dfrd.addErrback(new Errback() {
                @Override
                public Object eb(Throwable error) {
                    Timber.e(error, "couldn't unregister");
                    return Boolean.FALSE;
                }
            });
            dfrd.addCallback((Callback<Object>) object -> {
                // The diagnostic executor is stopped before the user is cleared, so the worker
                // cannot send queued events while identities are being reset.
                stopDiagnosticExecutor();
                mCurrentUser = HLUser.NULL_USER;
                client.setUserId(null);
                loginUser = HLUser.NULL_USER;
                mAuthManager.setAuthenticationStatus(AuthenticationStatus.NOT_AUTHENTICATED);
                return Boolean.TRUE;
            });
        }

        // Runs right away, without waiting for the unregister request to finish.
        clearStores();

        return dfrd;
    }

    // Start of GaldrInterface delegate callbacks.
    @Override
    public void onGaldrClientProtocolError(String errString) {
        Timber.e("onGaldrClientProtocolError");

        // A protocol error marks the connection as ERROR and then shuts down fully. From then on
        // client is NullClient until startUp runs again.
        HLClient.INSTANCE.setHlConnectionStatus(HLConnectionStatus.ERROR);

        shutdown();
    }

    @Override
    public void onGaldrClientConnecting() {
        Timber.d("onGaldrClientConnecting");

        // The HL status changes before the local status here, while onGaldrClientConnected updates
        // the local status first.
        HLClient.INSTANCE.setHlConnectionStatus(HLConnectionStatus.CONNECTING);

        setConnectionStatus(ConnectionStatus.CONNECTING);
    }

    @Override
    public void onGaldrClientConnected() {
        Timber.d("onGaldrClientConnected");

        setConnectionStatus(ConnectionStatus.CONNECTED);

        HLClient.INSTANCE.setHlConnectionStatus(HLConnectionStatus.CONNECTED);
    }

    /**
     * Lowers the authentication status only when the disclaimer check has passed.
     */
    public final void onLostConnection() {
        if (mAuthManager.isPassedDisclaimerCheck()) {
            Timber.d("onLostConnection");

            mAuthManager.setAuthenticationStatus(AuthenticationStatus.NOT_AUTHENTICATED);
        }
    }

    /**
     * Like most delegate callbacks below, it returns false and does nothing until the disclaimer
     * check has passed, and returns true otherwise. The account is applied only when its id
     * matches the current user's.
     */
    @Override
    public boolean clientAccountChanged(Account account) {
        Timber.v("clientAccountChanged");

        if (!mAuthManager.isPassedDisclaimerCheck()) {
            return false;
        }

        if (mCurrentUser != null && mCurrentUser.getId().equals(account.getId())) {
            mCurrentUser.setFromAccount(account);

            if (Util.userIdsAreEqual(account.getId(), mCurrentUser.getId())) {
                EventBus.getDefault().post(new AccountInfoChangedEvent(account));
            }
        }

        return true;
    }

    /**
     * The changed enterprise is inserted into, or replaces its entry in, the current user's map by
     * id. The event is sticky, so later subscribers also receive it.
     */
    @Override
    public boolean clientEnterpriseChanged(Serializable ourUserId, Enterprise newEnterprise) {
        if (!mAuthManager.isPassedDisclaimerCheck()) {
            return false;
        }

        if (Util.userIdsAreEqual(mCurrentUser.getId(), ourUserId)) {
            mCurrentUser.getEnterprises().put(newEnterprise.getId(), newEnterprise);

            EventBus.getDefault().postSticky(new RefreshEnterpriseEvent());
        }

        return true;
    }

    /**
     * Starts updateUserEnterprises and posts RefreshEnterpriseEvent right away, without waiting
     * for the request to finish.
     */
    @Override
    public boolean clientEnterpriseRefresh(Serializable ourUserId) {
        Timber.d("clientEnterpriseRefresh");

        if (!mAuthManager.isPassedDisclaimerCheck()) {
            return false;
        }

        if (Util.userIdsAreEqual(mCurrentUser.getId(), ourUserId)) {
            updateUserEnterprises();
            EventBus.getDefault().post(new RefreshEnterpriseEvent());
        }

        return true;
    }

    /**
     * Makes no local change; it only forwards the changed contact to listeners as a
     * CallableInfoChangedEvent.
     */
    @Override
    public boolean clientContactChanged(Serializable ourUserId, BriefContact updatedContact) {
        if (!mAuthManager.isPassedDisclaimerCheck()) {
            return false;
        }

        Timber.v("client contact info changed.");

        if (Util.userIdsAreEqual(mCurrentUser.getId(), ourUserId)) {
            EventBus.getDefault().post(new CallableInfoChangedEvent(updatedContact));
        }

        return true;
    }

    /**
     * Reloads the first contact page for the current user. The returned Deferred is not kept.
     */
    @Override
    public boolean clientContactRefresh(Serializable ourUserId) {
        Timber.d("clientContactRefresh");

        if (!mAuthManager.isPassedDisclaimerCheck()) {
            return false;
        }

        if (Util.userIdsAreEqual(mCurrentUser.getId(), ourUserId)) {
            updateUserContacts();
        }

        return true;
    }

    /**
     * Sends the push id together with this device's id, using loginUser's auth token.
     */
    public Deferred setDevicePushId(final String deviceId) {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {

                return client.deviceSetPushId(loginUser.getAuthToken(), deviceId, Util.getDeviceId(getContext()));
            }
        }, loginUser, true)
                .call();
        dfrd.addBlocks((Callback<Object>) object -> {
            Timber.d("device push id for contact: " + loginUser.getId() + " set: " + deviceId);
            return Boolean.TRUE;
        },
        (Errback) error -> {
            Timber.e(error, "error setting push id: ");
            error.printStackTrace();
            throw (Exception) error;
        });
        return dfrd;
    }

    /**
     * Removes the push id for loginUser; deleteDevicePushIdForUser below does the same for any
     * given user, using that user's token.
     */
    public Deferred deleteDevicePushId(final String deviceId) {
        Timber.d("andr-1274 deleteDevicePushId");
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {

                return client.deviceDeletePushId(loginUser.getAuthToken(), deviceId);
            }
        }, loginUser, true)
                .call();

        dfrd.addBlocks(
                (Callback<Object>) response -> {
                    Timber.d("andr-1274 deleteDevicePushId success");
                    return Boolean.TRUE;
                },
                new Errback() {
                    @Override
                    public Object eb(Throwable error) throws Exception {
                        Timber.e(error, "andr-1274 deleteDevicePushId failure");
                        throw (Exception) error;
                    }
                });

        return dfrd;
    }

    public Deferred deleteDevicePushIdForUser(final String deviceId, final UserInterface user) {
        Timber.d("deleteDevicePushIdForUser");
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                return client.deviceDeletePushId(user.getAuthToken(), deviceId);
            }
        }, user, true)
                .call();

        dfrd.addBlocks(
                (Callback<Object>) response -> {
                    Timber.d("deleteDevicePushIdForUser success");
                    return Boolean.TRUE;
                },
                new Errback() {
                    @Override
                    public Object eb(Throwable error) throws Exception {
                        Timber.e(error, "deleteDevicePushIdForUser failure");
                        throw (Exception) error;
                    }
                });

        return dfrd;
    }

    /**
     * The direction string is upper-cased and passed to Direction.valueOf, which throws
     * IllegalArgumentException for a name that isn't in the enum. Requests are keyed by their id's
     * string, so a repeated id replaces the earlier entry.
     */
    @Override
    public boolean clientContactRequestAdded(Serializable ourUserId, ContactRequest contactRequest) {
        Timber.d("clientContactRequestAdded");

        if (!mAuthManager.isPassedDisclaimerCheck()) {
            return false;
        }

        final Direction direction = Direction.valueOf(contactRequest.getDirection().toUpperCase());

        switch (direction) {
            case INCOMING:
                mCurrentUser.getIncomingContactRequests().put(contactRequest.getId().toString(), contactRequest);
                break;
            case OUTGOING:
                mCurrentUser.getOutgoingContactRequests().put(contactRequest.getId().toString(), contactRequest);
                break;
        }

        EventBus.getDefault().post(new ContactRequestAddedEvent(contactRequest, direction));

        return true;
    }

    /**
     * Both reloads start together and neither is awaited, so the two update events may arrive in
     * either order.
     */
    @Override
    public boolean clientContactRequestRefresh(Serializable ourUserId) {
        Timber.d("clientContactRequestRefresh");

        if (!mAuthManager.isPassedDisclaimerCheck()) {
            return false;
        }

        if (Util.userIdsAreEqual(mCurrentUser.getId(), ourUserId)) {
            updateIncomingContactRequests();
            updateOutgoingContactRequests();
        }

        return true;
    }

    /**
     * The removed id may be in either map, so both are checked; if it were in both, both would be
     * removed and two events posted.
     */
    @Override
    public boolean clientContactRequestRemoved(Serializable ourUserId, Serializable requestId) {
        Timber.d("clientContactRequestRemoved");

        if (!mAuthManager.isPassedDisclaimerCheck()) {
            return false;
        }

        final ContactRequest incoming = mCurrentUser.getIncomingContactRequests().get(requestId.toString());
        final ContactRequest outgoing = mCurrentUser.getOutgoingContactRequests().get(requestId.toString());
        if (outgoing != null) {
            mCurrentUser.getOutgoingContactRequests().remove(requestId.toString());
            EventBus.getDefault().post(new ContactRequestRemovedEvent(outgoing, Direction.OUTGOING));
        }

        if (incoming != null) {
            mCurrentUser.getIncomingContactRequests().remove(requestId.toString());
            EventBus.getDefault().post(new ContactRequestRemovedEvent(incoming, Direction.INCOMING));
        }

        return true;
    }


    /**
     * Posts a sticky PersonalContactsUpdatedEvent without changing any local contact list;
     * listeners reload on their own.
     */
    @Override
    public boolean clientContactAdded(Serializable ourUserID, BriefContact updatedContact) {
        if (!mAuthManager.isPassedDisclaimerCheck()) {
            return false;
        }

        if (Util.userIdsAreEqual(mCurrentUser.getId(), ourUserID)) {
            EventBus.getDefault().postSticky(new PersonalContactsUpdatedEvent());
        }

        return true;
    }

    @Override
    public boolean clientContactRemoved(Serializable ourUserId, Serializable contactId) {
        if (!mAuthManager.isPassedDisclaimerCheck()) {
            return false;
        }

        if (Util.userIdsAreEqual(mCurrentUser.getId(), ourUserId)) {
            EventBus.getDefault().postSticky(new PersonalContactsUpdatedEvent());
        }

        return true;
    }

    @Override
    public boolean clientGlobalRefresh() {
        boolean didRefresh = false;

        Timber.d("clientGlobalRefresh");

        // Skipped while a GSS video session is active, and before the disclaimer check has passed;
        // in both cases the method returns false.
        if (mAuthManager.isPassedDisclaimerCheck() && !HLGssVideoManager.INSTANCE.isActive()) {
            Timber.d("clientGlobalRefresh will call clientUserRefresh");

            EventBus.getDefault().post(new OnGlobalRefreshStartedEvent());

            // The refresh token is read from shared preferences under "pref_refreshToken", with an
            // empty string when none is stored.
            String refreshToken = SharedPrefsUtil.Companion.readSharedSetting(
                getContext(),
                "pref_refreshToken",
                ""
            );

            // A jdeferred DeferredObject is resolved with an HLAuthenticatedUser built from
            // loginUser on success, or rejected with the error. OnGlobalRefreshFinishedEvent is
            // posted on either outcome.
            DeferredObject authenticationDeferredObject = new DeferredObject();
            getAuthenticationManager().authenticateWithRefreshToken(refreshToken).addBlocks(
                (Callback<Object>) result -> {
                    authenticationDeferredObject.resolve(
                        new HLAuthenticatedUser(
                            getLoginUser().getId().toString(),
                            getLoginUser().getRefreshToken(),
                            getLoginUser().inEnterprise()

                        )
                    );

                    EventBus.getDefault().post(new OnGlobalRefreshFinishedEvent());

                    return result;
                },
                (Errback) error -> {
                    authenticationDeferredObject.reject(error);

                    EventBus.getDefault().post(new OnGlobalRefreshFinishedEvent());

                    return error;
                }
            );

            // True means only that a refresh was started, not that it succeeded.
            didRefresh = true;
        }

        return didRefresh;
    }

    @Override
    public boolean clientUserRefresh(Serializable ourUserId) {
        Timber.d("clientUserRefresh");

        // Acts only when the push is for the current user.
        if (mCurrentUser != null && mCurrentUser.getId().equals(ourUserId)) {
            final Callback successCallback = result -> {
                Timber.d("successfully refreshed everything");

                EventBus.getDefault().postSticky(new RefreshUserInfoEvent());

                return Boolean.TRUE;
            };
            final Errback errback = error -> {
                Timber.e(error, "Error refreshing user");
                return Boolean.FALSE;
            };

            // In the foreground the refresh runs at once and the method returns true.
            if (Foreground.get().isForeground()) {
                refreshUser(mCurrentUser).addBlocks(successCallback, errback);
                return true;
            } else {
                // In the background at most one listener waits. Repeated pushes while backgrounded
                // do not stack, because the field stays set until the listener fires.
                if (foregroundListener == null) {
                    Foreground.get().addListener(foregroundListener = new Foreground.Listener() {
                        @Override
                        public void onBecameForeground() {
                            // The disclaimer check is repeated when the app returns, since it can
                            // change while the app is backgrounded.
                            if (mAuthManager.isPassedDisclaimerCheck()) {
                                refreshUser(mCurrentUser).addBlocks(successCallback, errback);
                            }

                            // Clearing the field lets a later background push register a new
                            // listener; shouldAutoRemove returning true lets Foreground drop this
                            // one.
                            foregroundListener = null;
                        }

                        @Override
                        public void onBecameBackground() {

                        }

                        @Override
                        public boolean shouldAutoRemove() {
                            return true;
                        }
                    });
                }
            }
        }

        // Also reached when the refresh was postponed to the foreground, so false does not mean
        // the push was ignored.
        return false;
    }

    @Override
    public boolean clientEnterpriseContactRefresh(Serializable ourUserId, Integer enterpriseId) {
        Timber.d("clientEnterpriseContactRefresh");

        if (!mAuthManager.isPassedDisclaimerCheck()) {
            return false;
        }

        if (Util.userIdsAreEqual(mCurrentUser.getId(), ourUserId)) {
            // The event is posted only when the id in the push matches the default enterprise's
            // id, using Integer.equals.
            if (mCurrentUser.getDefaultEnterprise() != null && mCurrentUser.getDefaultEnterprise().getId().equals(enterpriseId)) {
                EventBus.getDefault().post(new EnterpriseContactRefreshEvent());
            }
        }

        return true;
    }

    /**
     * Builds a call.entered diagnostic with the user, call id, log text and level plus device
     * info, and queues it.
     */
    public void sendCallEnteredEvent(@NonNull final String callId, final LogLevel level, final String log) {
        Timber.d("ANDR-889 sendCallEnteredEvent");

        HashMap<String, Object> analyticsMap = createDiagnosticEvent("call.entered");

        analyticsMap.put("UserId", mCurrentUser.getId());
        analyticsMap.put("SessionId", callId);
        analyticsMap.put("Log", log);
        analyticsMap.put("LogLevel", level.toString());

        addDeviceInfo(analyticsMap);

        queueDiagnosticAnalytics(analyticsMap);
    }

    public void sendCallExitedEvent(@NonNull final String callId, final String reason) {
        HashMap<String, Object> analyticsMap = createDiagnosticEvent("call.exited");

        analyticsMap.put("UserId", mCurrentUser.getId());
        analyticsMap.put("SessionId", callId);
        analyticsMap.put("Reason", reason);

        addDeviceInfo(analyticsMap);

        queueDiagnosticAnalytics(analyticsMap);
    }

    /**
     * Unlike the call events, no device info is added here.
     */
    public void sendUserLogEvent(final LogLevel level, final String log) {
        HashMap<String, Object> analyticsMap = createDiagnosticEvent("user.log");

        analyticsMap.put("UserId", mCurrentUser.getId());
        analyticsMap.put("Log", log);
        analyticsMap.put("LogLevel", level.toString());

        queueDiagnosticAnalytics(analyticsMap);
    }

    @Override
    public void sendCallLogEvent(final LogLevel level, @Nullable final String log) {
        BaseGssSession gssSession = HLGssVideoManager.INSTANCE;

        // Queued only while the GSS manager has a call id and a client state exists; otherwise the
        // log is dropped.
        if (gssSession.getCallId() != null && mStateManager.getClientState() != null) {
            HashMap<String, Object> analyticsMap = createDiagnosticEvent("call.log");

            analyticsMap.put("UserId", mCurrentUser.getId());
            analyticsMap.put("SessionId", gssSession.getCallId());
            analyticsMap.put("GaldrClientState", mStateManager.getClientState().toString());
            analyticsMap.put("Log", log);
            analyticsMap.put("LogLevel", level.toString());
            analyticsMap.put(
                "NetworkType",
                getContext() != null
                    ? Util.getNetworkType((ConnectivityManager) getContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE))
                    : Util.getNetworkType(null)
            );

            queueDiagnosticAnalytics(analyticsMap);
        }
    }

    public void sendNetworkEvent(List packetLoss, List bandwidth, String callId) {
        HashMap<String, Object> analyticsMap = createDiagnosticEvent("call.network");

        analyticsMap.put("UserId", mCurrentUser.getId());
        analyticsMap.put("NetworkType", getContext() != null
            ? Util.getNetworkType((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
            : Util.getNetworkType(null));
        analyticsMap.put("PacketLoss", packetLoss);
        analyticsMap.put("Bandwidth", bandwidth);
        analyticsMap.put("SessionId", callId);

        queueDiagnosticAnalytics(analyticsMap);
    }

    /**
     * Reads and queues the log file when the disclaimer check has passed, and reports true once
     * the upload has been started.
     */
    @Override
    public boolean clientDiagnosticGetLogs(String logToken) {
        if (!mAuthManager.isPassedDisclaimerCheck()) {
            return false;
        }

        uploadDiagnosticLogs(logToken);

        return true;
    }

    @Override
    public byte[] clientDiagnosticScreenshot() {
        if (!mAuthManager.isPassedDisclaimerCheck()) {
            return new byte[0];
        }

        return new byte[0];
    }

    @Override
    public HashMap<String, Object> clientDiagnosticGetSummary() {
        if (!mAuthManager.isPassedDisclaimerCheck()) {
            return null;
        }

        return null;
    }

    @Override
    public boolean remoteWorkboxUpdated(Serializable userId, Serializable workboxId, String action) {
        // Workbox pushes are forwarded to EventBus unchanged, without the disclaimer check, and
        // always return true.
        EventBus.getDefault().post(new WorkboxUpdatedEvent(userId, workboxId, action));
        return true;
    }

    @Override
    public boolean remoteWorkboxReceiptStatusUpdated(int userId,
                                                     int workboxId,
                                                     int partialReceived,
                                                     int allReceived,
                                                     int partialRead,
                                                     int allRead) {
        Timber.d("HLGaldrClient: remoteWorkboxReceiptStatusUpdated received: userId=%d, workboxId=%d, partialReceived=%d, allReceived=%d, partialRead=%d, allRead=%d",
                userId, workboxId, partialReceived, allReceived, partialRead, allRead);
        EventBus.getDefault().post(new WorkboxReceiptStatusEvent(userId, workboxId, partialReceived, allReceived, partialRead, allRead));
        return true;
    }


    @Override
    public boolean remoteWorkboxMessageUpdated(Serializable workboxId,
                                               Serializable messageId,
                                               Serializable userId,
                                               String action,
                                               HashMap<String, Object> message,
                                               Serializable partnerMessageId) {
        EventBus.getDefault().post(new WorkboxMessageUpdatedEvent(workboxId, messageId, userId, action, message, partnerMessageId));
        return true;
    }

    @Override
    public boolean remoteWorkboxMessageDeliveryEvent(int workboxId,
                                                     int messageId,
                                                     int recipientId,
                                                     String deliveredToId,
                                                     String deliveredToCount) {
        EventBus.getDefault().post(new WorkboxMessageDeliveryStatusEvent(messageId, recipientId, deliveredToId, deliveredToCount));
        return true;
    }

    @Override
    public boolean remoteWorkboxMessageReadEvent(int workboxId,
                                                 int messageId,
                                                 int readByMe,
                                                 int userId,
                                                 int readByCount,
                                                 int totalReadCount) {
        EventBus.getDefault().post(new WorkboxMessageReadEvent(workboxId, messageId, readByMe, userId, readByCount));
        return true;
    }

    @Override
    public boolean clientGroupChanged(Serializable userId, Group updatedGroup) {
        Timber.v("clientGroupChanged");

        if (!mAuthManager.isPassedDisclaimerCheck()) {
            return false;
        }

        if (Util.userIdsAreEqual(mCurrentUser.getId(), userId)) {
            // A NullPointerException thrown while posting is caught and logged, so it does not
            // reach the network client.
            try {
                EventBus.getDefault().post(new CallableInfoChangedEvent(updatedGroup));
            }
            catch (NullPointerException ex) {
                Timber.e(ex, "user was null");
            }
        }

        return true;
    }

    /**
     * The deque holds at most 128 events, and addLast throws IllegalStateException when it is
     * full, so a full queue drops the event. Each event is tagged with the current user's id at
     * queue time.
     */
    public final void queueDiagnosticAnalytics(Map<String, Object> analyticsMap) {
        Timber.d("sendDiagnosticAnalytics");

        try {
            diagnosticQueue.addLast(new DiagnosticEvent(mCurrentUser.getId(), analyticsMap));
        } catch (IllegalStateException ex) {
            // if we cannot add to queue, it's full, do nothing
        }
    }

    public final void queueDiagnosticLogFile(String logToken, byte[] rawData) {
        Timber.d("sendDiagnosticAnalytics");

        try {
            diagnosticQueue.addLast(new DiagnosticEvent(mCurrentUser.getId(), logToken, rawData));
        } catch (IllegalStateException ex) {
            // if we cannot add to queue, it's full, do nothing
        }
    }

    /**
     * Sends at once instead of queueing. It needs a non-empty auth token; otherwise
     * client.raiseError returns a failed Deferred.
     */
    public final Deferred sendDiagnosticAnalytics(Map<String, Object> analyticsMap) {
        Deferred res;

        if (!TextUtils.isEmpty(mCurrentUser.getAuthToken())) {
            // The map is copied into a fresh HashMap for the request.
            res = client.diagnosticAnalytics(mCurrentUser.getAuthToken(), new HashMap<>(analyticsMap));

            // The TokenRefreshErrback is given a lambda that repeats this same send with the same
            // map.
            res.addErrback(new TokenRefreshErrback(this, () -> sendDiagnosticAnalytics(analyticsMap), mCurrentUser));
        }
        else {
            res = client.raiseError(new Exception("no user to send diagnostic analytics"));
        }

        return res;
    }

    /**
     * Same rules as sendDiagnosticAnalytics, plus this device's id. The retry lambda resends the
     * same token and bytes.
     */
    public final Deferred sendDiagnosticLogFile(String logToken, byte[] rawData) {
        Deferred res;

        if (!TextUtils.isEmpty(mCurrentUser.getAuthToken())) {
            res = client.diagnosticUploadLogFile(mCurrentUser.getAuthToken(), Util.getDeviceId(getContext()), logToken, rawData);

            res.addErrback(new TokenRefreshErrback(this, () -> sendDiagnosticLogFile(logToken, rawData), mCurrentUser));
        }
        else {
            res = client.raiseError(new Exception("no user to send diagnostic analytics"));
        }

        return res;
    }

    public final void uploadDiagnosticLogs(final String logToken) {
        // The log read runs off the main thread through AsyncTask. The file is queued rather than
        // sent, so the worker's checks on the current user still apply. A null read queues
        // nothing.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    byte[] rawData = DiagnosticLogs.readLogs(getContext());

                    if (rawData != null) {
                        queueDiagnosticLogFile(logToken, rawData);
                    }
                }
                catch (IOException ex) {
                    Timber.e(ex, "failed to upload file");
                }
                return "done";
            }
        };
        task.execute();
    }

    /**
     * Uses loginUser's token, like the other account-level calls.
     */
    public Deferred setUserLanguage(String language) {
        return new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                return client.userSetLanguage(loginUser.getAuthToken(), language);
            }
        }, loginUser, true).call();
    }

    public Deferred updateEnterpriseContacts() {
        // Defaults to an empty filter, page 1 and 50 entries per page.
        return updateEnterpriseContacts("", 1, 50);
    }

    public Deferred updateEnterpriseContacts(final String contactFilter, final int page, final int pageSize) {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                return client.enterpriseGetContacts(mCurrentUser.getAuthToken(), contactFilter, page, pageSize);
            }
        }, mCurrentUser, true)
                .call();

        dfrd.addBlocks(
            (Callback<Object>) object -> {
                final PaginatedResult contacts = (PaginatedResult) object;
                Timber.d("search got our enterprise contacts " + contactFilter + " results: " + contacts.getTotalEntries());

                // With no default enterprise, requireNonNull throws and the exception is ignored,
                // so the contacts are still returned but are not stored on any enterprise.
                try {
                    Enterprise enterprise = getDefaultEnterprise();
                    Objects.requireNonNull(enterprise).setContacts(contacts.getEntries());
                } catch (NullPointerException ignored) {
                }

                return object;
            },
            (Errback) error -> {
                Timber.e(error, "Error getting enterprise contacts");

                throw (Exception)error;
            });

        return dfrd;
    }

    public Deferred updateEnterpriseInfo(final String enterpriseToken) {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                return client.enterpriseGetInfo(mCurrentUser.getAuthToken(), enterpriseToken);
            }
        }, mCurrentUser, true)
                .call();

        dfrd.addBlocks(
            (Callback<Object>) object -> {
                final Enterprise enterprise = (Enterprise) object;
                // The fetched enterprise is inserted, or replaces its entry, by id in the current
                // user's map.
                mCurrentUser.getEnterprises().put(enterprise.getId(), enterprise);
                return Boolean.TRUE;
            },
            (Errback) error -> {
                throw (Exception) error;
            });

        return dfrd;
    }

    public Deferred searchEnterpriseUsers(final String contactFilter, final int page, final int pageSize) {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {

                // The enterprise check runs inside the callable, at the moment the request is
                // made.
                if (mCurrentUser.getDefaultEnterprise() != null) {
                    return client.enterpriseSearchUsers(mCurrentUser.getDefaultEnterprise().getToken(), mCurrentUser.getAuthToken(), contactFilter, page, pageSize);
                }

                return client.raiseError(new IllegalStateException("User doesn't belong to an enterprise."));
            }
        }, mCurrentUser, true)
                .call();

        dfrd.addBlocks(
            (Callback<Object>) object -> {
                final PaginatedResult contacts = (PaginatedResult) object;
                Timber.d("search got enterprise users " + contactFilter + " results: " + contacts.getTotalEntries());

                try {
                    Enterprise enterprise = getDefaultEnterprise();
                    Objects.requireNonNull(enterprise).setContacts(contacts.getEntries());
                } catch (NullPointerException ignored) {
                }

                return object;
            },
            (Errback) error -> {
                Timber.e(error, "Error getting enterprise users");
                throw (Exception) error;
            });

        return dfrd;
    }

    /**
     * Needs no user token, only the default enterprise's token; without a default enterprise it
     * returns a failed Deferred.
     */
    public final Deferred fetchEnterpriseCallTags() throws Exception {

        if (mCurrentUser.getDefaultEnterprise() != null) {
            return client.enterpriseGetCallTags(mCurrentUser.getDefaultEnterprise().getToken());
        } else {
            return client.raiseError(new Exception("no enterprise"));
        }
    }

    /**
     * Passes the default enterprise's token to the task. Without a default enterprise the task is
     * never run and a failed Deferred is returned.
     */
    public final Deferred withEnterpriseToken(Function<String, Deferred> task) throws Exception {

        if (mCurrentUser.getDefaultEnterprise() != null) {
            return task.apply(mCurrentUser.getDefaultEnterprise().getToken());
        } else {
            return client.raiseError(new IllegalStateException("no enterprise"));
        }
    }

    public Deferred createArea(final CreateAreaRequest newArea) {
        // The task's argument is the enterprise token that withEnterpriseToken supplies through
        // runEnterpriseRequest; the area and asset calls below follow the same pattern.
        Function<String, Deferred> task = in -> client.createArea(in, newArea);
        return runEnterpriseRequest(task);
    }

    public Deferred updateArea(final UpdateAreaRequest updatedArea) {
        Function<String, Deferred> task = in -> client.updateArea(in, updatedArea);
        return runEnterpriseRequest(task);
    }

    public Deferred updateAsset(final UpdateAssetRequest updatedAsset) {
        Function<String, Deferred> task = in -> client.updateAsset(in, updatedAsset);
        return runEnterpriseRequest(task);
    }

    public Deferred createAsset(final CreateAssetRequest newAsset) {
        Function<String, Deferred> task = in -> client.createAsset(in, newAsset);
        return runEnterpriseRequest(task);
    }

    public Deferred getAssetsListPaginated(final int areaId, final @Nullable Object filter) {
        Function<String, Deferred> task = in -> client.getAssetsListPaginated(in, areaId, filter);
        return runEnterpriseRequest(task);
    }

    public Deferred transferAsset(final int assetId, final int newAreaId) {
        Function<String, Deferred> task = in -> client.transferAsset(in, assetId, newAreaId);
        return runEnterpriseRequest(task);
    }

    public Deferred getAreasListPaginated(final int page, final @Nullable Object filter) {
        Function<String, Deferred> task = in -> client.getAreasListPaginated(in, page, filter);
        return runEnterpriseRequest(task);
    }

    public Deferred deleteAsset(final int assetId, final int newAreaId) {
        Function<String, Deferred> task = in -> client.deleteAsset(in, assetId, newAreaId);
        return runEnterpriseRequest(task);
    }

    public Deferred deleteArea(final int deletedAreaId) {
        Function<String, Deferred> task = in -> client.deleteArea(in, deletedAreaId);
        return runEnterpriseRequest(task);
    }

    public Deferred getEnterpriseUsers(final String filterString) {
        Deferred deffered = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                // Only the filter is sent, not a token. On success the Deferred yields TRUE and
                // the list itself is dropped.
                return client.enterpriseGetUsers(filterString);
            }
        }, mCurrentUser, true).call();

        deffered.addBlocks(
        (Callback<Object>) object -> Boolean.TRUE,
        (Errback) error -> {
            throw (Exception) error;
        });

        return deffered;
    }

    public Deferred getEnterpriseCallTags() {
        Deferred res;

        // The method reference defers the enterprise check until the guarded call runs.
        res = new GuardedCallable(this, HLGaldrClient.this::fetchEnterpriseCallTags, mCurrentUser, true).call();

        res.addBlocks(
                (Callback<String []>) object -> object,
                new Errback() {
                    @Override
                    public Object eb(Throwable error) throws Exception {
                        throw (Exception) error;
                    }
                }
        );

        return res;
    }

    public Deferred getPasswordPolicy() {
        Deferred res;

        // An enterprise user with no default enterprise gets an immediate failure. Other
        // enterprise users get the enterprise policy through a guard, and everyone else gets the
        // user-level policy with no token and no guard.
        if (getCurrentUser().inEnterprise()) {
            if (mCurrentUser.getDefaultEnterprise() == null) {
                return client.raiseError(new Exception("no enterprise"));
            }

            res = new GuardedCallable(this, HLGaldrClient.this::getEnterprisePasswordPolicy, mCurrentUser, true).call();
        } else {
            res = client.userPasswordPolicy();
        }

        res.addBlocks(
                (Callback<Object>) object -> {
                    Timber.d("success getting password policy");
                    // The result is cast to PasswordPolicy for the event; a result of any other
                    // type fails there with ClassCastException.
                    EventBus.getDefault().post(new PasswordPolicyRetrievedEvent((PasswordPolicy) object));
                    return object;
                },
                (Errback) error -> {
                    Timber.e(error, "error getting password policy");
                    throw (Exception) error;
                }
        );

        return res;
    }

    public Deferred updateIncomingContactRequests() {
        Deferred res;

        res = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("updateIncomingContactRequests");

                return client.contactRequestGetIncoming(mCurrentUser.getAuthToken());
            }
        }, mCurrentUser, true).call();

        res.addBlocks(
        (Callback<Object>) object -> {
            final ContactRequest[] contactRequests = (ContactRequest[]) object;
            final HashMap<String, ContactRequest> contactRequestMap = new HashMap<>();

            // A new map replaces the old one instead of being merged, so requests the server no
            // longer lists disappear. Entries are keyed by their id's string, and a later
            // duplicate overwrites an earlier one.
            for (final ContactRequest rqst : contactRequests) {
                contactRequestMap.put(rqst.getId().toString(), rqst);
            }

            mCurrentUser.setIncomingContactRequests(contactRequestMap);

            EventBus.getDefault().post(new ContactRequestsUpdatedEvent(Direction.INCOMING));

            return Boolean.TRUE;
        },
        (Errback) error -> {
            throw (Exception) error;
        });

        return res;
    }

    public Deferred updateOutgoingContactRequests() {
        Deferred res;

        res = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("updateOutgoingContactRequests");

                return client.contactRequestGetOutgoing(mCurrentUser.getAuthToken());
            }
        }, mCurrentUser, true).call();

        res.addBlocks(
            (Callback<Object>) object -> {
                final ContactRequest[] contactRequests = (ContactRequest[]) object;
                final HashMap<String, ContactRequest> contactRequestMap = new HashMap<>();

                for (final ContactRequest rqst : contactRequests) {
                    contactRequestMap.put(rqst.getId().toString(), rqst);
                }

                mCurrentUser.setOutgoingContactRequests(contactRequestMap);

                EventBus.getDefault().post(new ContactRequestsUpdatedEvent(Direction.OUTGOING));

                return Boolean.TRUE;
            },
            (Errback) error -> {
                Timber.e(error, "Error updating outgoing contact requests");
                throw (Exception) error;
            });

        return res;
    }

    public Deferred createContactRequest(final String email, final String phone) {
        Deferred res;

        res = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("createContactRequest");

                return client.contactRequestCreate(mCurrentUser.getAuthToken(), email, phone);
            }
        }, mCurrentUser, true).call();

        res.addBlocks(
        (Callback<Object>) object -> {
            EventBus.getDefault().post(new FriendInvitedEvent());
            return Boolean.TRUE;
        },
        (Errback) error -> {
            EventBus.getDefault().post(new FriendInvitedEvent(error));
            throw (Exception) error;
        });

        return res;
    }

    public Deferred updateContactRequest(final Serializable contactRequestId, final ContactRequestAction action) {
        Deferred res;

        res = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("updateContactRequest");

                return client.contactRequestUpdate(mCurrentUser.getAuthToken(), contactRequestId, action);
            }
        }, mCurrentUser, true).call();

        res.addBlocks(
        (Callback<Object>) object -> {
            // Only a cancellation changes local state, by removing the outgoing request. Other
            // actions leave both maps for the next refresh or push to update.
            switch (action) {
                case CANCEL:
                    mCurrentUser.getOutgoingContactRequests().remove(contactRequestId.toString());
                    break;
            }

            return Boolean.TRUE;
        },
        (Errback) error -> {
            throw (Exception) error;
        });

        return res;
    }

    public Deferred disclaimerGet() {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("disclaimerGet");

                return client.disclaimerGet(mCurrentUser.getAuthToken());
            }
        }, mCurrentUser, true)
                .call();
        dfrd.addBlocks(
                (Callback<Disclaimer>) disclaimer -> disclaimer,
                (Errback) error -> {
                    Timber.e(error, "error getting disclaimer");
                    throw (Exception) error;
                }
        );
        return dfrd;
    }

    public Deferred disclaimerGetForMeetingRoom(final String roomToken) {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("disclaimerGetForMeetingRoom");

                return client.disclaimerGetForMeetingRoom(mCurrentUser.getAuthToken(), roomToken);
            }
        }, mCurrentUser, false)
                .call();
        dfrd.addBlocks(
                (Callback<Object>) object -> object,
                (Errback) error -> {
                    Timber.e(error, "error getting disclaimer for meeting room.");
                    throw (Exception) error;
                }
        );
        return dfrd;
    }

    public Deferred disclaimerAccept(final boolean accepted) {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("disclaimerAccept");

                return client.disclaimerAccept(mCurrentUser.getAuthToken(), accepted);
            }
        }, mCurrentUser, true).call();
        dfrd.addBlocks(
            (Callback<Object>) object -> {

                // The authentication manager is told only when the user accepted. Most delegate
                // callbacks stay inactive until isPassedDisclaimerCheck reports true.
                if (accepted) {
                    mAuthManager.passDisclaimerCheck(false);
                }

                return object;
            },
            (Errback) error -> {
                Timber.e(error, "error accepting disclaimer");
                throw (Exception) error;
            }
        );
        return dfrd;
    }

    public Deferred disclaimerAcceptForMeetingRoom(final String roomToken, final boolean accepted) {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("disclaimerAcceptForMeetingRoom");

                return client.disclaimerAcceptForMeetingRoom(mCurrentUser.getAuthToken(), roomToken, accepted);
            }
        }, mCurrentUser, false).call();
        dfrd.addBlocks(
            (Callback<Object>) object -> object,
            (Errback) error -> {
                Timber.e(error, "error accepting disclaimer for meeting room");
                throw (Exception) error;
            }
        );
        return dfrd;
    }

    public Deferred setUserOnCall(final boolean onCall) {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("setUserOnCall");

                return client.userSetOnCall(mCurrentUser.getAuthToken(), onCall);
            }
        }, mCurrentUser, true)
                .call();
        return dfrd;
    }

    public Deferred getUserBranding(final int enterpriseId) {
        Deferred res = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                // Sends the enterprise id, not a user token.
                return client.userGetBranding(enterpriseId);
            }
        }, mCurrentUser, false).call();

        res.addBlocks(
                (Callback<BrandingV421>) enterpriseBranding -> enterpriseBranding,
                (Errback) error -> {
                    throw (Exception) error;
                }
        );
        return res;
    }

    public Deferred getUserLanguages() {
        Deferred res = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                return client.userGetLanguages(mCurrentUser.getAuthToken());
            }
        }, mCurrentUser, true).call();

        return res;
    }

    public Deferred setDeviceState(final String state) {
        // Passed straight to the client, without a token or a guard.
        return client.deviceSetState(state);
    }

    public Deferred updateRecentCalls() {
        Deferred res;

        res = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("updateRecentCalls");

                return client.sessionGetRecentCalls(mCurrentUser.getAuthToken());
            }
        }, mCurrentUser, true).call();

        res.addBlocks(
        (Callback<Object>) object -> {
            RecentCall[] calls = (RecentCall[]) object;

            // A null array leaves the stored list unchanged, and no event is posted.
            if (calls != null) {
                ArrayList<RecentCall> recentCallList = new ArrayList<>();

                Collections.addAll(recentCallList, calls);

                mCurrentUser.setRecentCalls(recentCallList);

                EventBus.getDefault().post(new RecentCallsRefreshedEvent());
            }

            return Boolean.TRUE;
        },
        (Errback) error -> {
            Timber.e(error, "Error getting recent calls");
            // A failure is logged and answered with FALSE instead of being rethrown.
            return Boolean.FALSE;
        });

        return res;
    }

    public ArrayList<RecentCall> getRecentCalls() {
        return mCurrentUser.getRecentCalls();
    }

    public Deferred getCallComments(final String callId) {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {

                return client.callGetComments(mCurrentUser.getAuthToken(), callId);
            }
        }, mCurrentUser, true)
                .call();
        dfrd.addCallback(new Callback<CallComment[]>() {
            public CallComment[] cb(CallComment[] callComments) throws Exception {
                // Uses the natural order of CallComment, so the elements must be Comparable. The
                // array is sorted in place before it is passed on.
                Arrays.sort(callComments);
                return callComments;
            }
        });
        return dfrd;
    }

    public Deferred getCallTags(final String callId) {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {

                return client.callGetTags(mCurrentUser.getAuthToken(), callId);
            }
        }, mCurrentUser, true)
                .call();

        dfrd.addCallback(new Callback<String[]>() {
            public String[] cb(String[] tags) throws Exception {
                // The tags are sorted with the default locale's Collator, so letters are ordered
                // by that locale's rules rather than by raw character codes.
                Arrays.sort(tags, Collator.getInstance());
                return tags;
            }
        });

        return dfrd;
    }

    public Deferred addCallTags(final String callId, final String[] tags) {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {

                return client.callAddTags(mCurrentUser.getAuthToken(), callId, tags);
            }
        }, mCurrentUser, true)
            .call();

        dfrd.addBlocks(
                new Callback<Boolean>() {
                    @Override
                    public Object cb(Boolean success) throws Exception {
                        // The recent-call list is reloaded so it shows the new tags. That request
                        // is started but not awaited.
                        updateRecentCalls();

                        return success;
                    }
                },
                new Errback() {
                    @Override
                    public Object eb(Throwable error) throws Exception {
                        throw (Exception) error;
                    }
                });

        return dfrd;
    }

    public Deferred setCallTags(final String callId, final String[] tags) {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {

                return client.callSetTags(mCurrentUser.getAuthToken(), callId, tags);
            }
        }, mCurrentUser, true)
            .call();

        dfrd.addCallback(new Callback<Boolean>() {
            public Boolean cb(Boolean success) throws Exception {
                Timber.d("setCallTags success: %s", Arrays.toString(tags));

                updateRecentCalls();

                return success;
            }
        });

        return dfrd;
    }

    public Deferred setCallRating(final String callId, final int rating) {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {

                return client.callSetRating(mCurrentUser.getAuthToken(), callId, rating);
            }
        }, mCurrentUser, false)
            .call();

        dfrd.addCallback(new Callback<Boolean>() {
            public Boolean cb(Boolean success) throws Exception {
                Timber.d("setCallRating success");

                return success;
            }
        });

        return dfrd;
    }

    public Deferred getCallSurvey(final String callId) {
        Timber.d("getCallSurvey");

        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {

                return client.callGetSurvey(mCurrentUser.getAuthToken(), callId);
            }
        }, mCurrentUser, false)
                .call();

        dfrd.addBlocks(
                new Callback<String>() {
                    public String cb(String surveyURL) throws Exception {
                        Timber.d("gotCallSurvey");

                        return surveyURL;
                    }
                },
                new Errback() {
                    @Override
                    public Object eb(Throwable error) throws Exception {
                        Timber.e(error, "error getting survey url");

                        // A failure yields an empty string instead of an error.
                        return "";
                    }
                });

        return dfrd;
    }

    public Deferred addCallComment(final String callId, final String text) {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {

                return client.callAddComment(mCurrentUser.getAuthToken(), callId, text);
            }
        }, mCurrentUser, true)
                .call();
        return dfrd;
    }

    public Deferred addCallAttachment(final String callId,
                                      final String name,
                                      final String fieldName,
                                      final String shortDescription,
                                      final int size,
                                      final byte[] playerData) {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("addCallAttachment");

                return client.callAddAttachment(mCurrentUser.getAuthToken(),
                        callId,
                        name,
                        fieldName,
                        shortDescription,
                        size,
                        playerData);
            }
        }, mCurrentUser, false)
                .call();
        return dfrd;
    }

    public Deferred recommendSyncAddressBook(final ArrayList<String> addresses) {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("recommendSyncAddressBook");

                return client.recommendSyncAddressbook(mCurrentUser.getAuthToken(), addresses);
            }
        }, mCurrentUser, false)
                .call();
        dfrd.addBlocks(
                (Callback<Object>) object -> Boolean.TRUE,
                (Errback) error -> {
                    throw (Exception) error;
                }
        );
        return dfrd;
    }

    public Deferred cancelUserUnavailable() {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("cancelUserUnavailable");

                return client.userCancelUnavailable(mCurrentUser.getAuthToken());
            }
        }, mCurrentUser, true)
                .call();
        dfrd.addBlocks(
                (Callback<Object>) object -> Boolean.TRUE,
                (Errback) error -> {
                    Timber.e(error, "Error canceling unavailable");
                    return Boolean.FALSE;
                }
        );
        return dfrd;
    }

    public Deferred createSessionForHelpSpace(final String helpSpaceUrl) {
        return mSessionManager.createHelpSpaceSession(helpSpaceUrl);
    }

    public Deferred favoriteGroup(final Serializable groupId, final boolean fav) {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("favoriteGroup");

                return client.groupFavorite(mCurrentUser.getAuthToken(), groupId, fav);
            }
        }, mCurrentUser, true)
                .call();

        dfrd.addBlocks(
                (Callback<Object>) object -> Boolean.TRUE,
                (Errback) error -> {
                    throw (Exception) error;
                }
        );
        return dfrd;
    }

    public Deferred favoriteContact(final Serializable contactId, final boolean fav) {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("favoriteContact");

                return client.contactFavorite(mCurrentUser.getAuthToken(), contactId, fav);
            }
        }, mCurrentUser, true)
                .call();

        dfrd.addBlocks(
                (Callback<Object>) object -> Boolean.TRUE,
                (Errback) error -> {
                    throw (Exception) error;
                }
        );
        return dfrd;
    }

    public Deferred getContact(final int contactId) {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                return client.userGetContact(mCurrentUser.getAuthToken(), contactId);
            }
        }, mCurrentUser, true)
                .call();
        dfrd.addBlocks(
                (Callback<BriefContact>) object -> object,
                (Errback) error -> {
                    throw (Exception) error;
                }
        );
        return dfrd;
    }

    public Deferred deleteContact(final Integer contactId) {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("deleteContact");

                return client.contactDelete(mCurrentUser.getAuthToken(), contactId);
            }
        }, mCurrentUser, true)
                .call();

        dfrd.addBlocks(
                (Callback<Object>) object -> contactId,
                (Errback) error -> {
                    throw (Exception) error;
                }
        );
        return dfrd;
    }

    public Deferred sessionSendGroupInvite(final String sessionToken, final int oneOrSevenChoice, final int emailOrMSISDNChoice) {
        return mSessionManager.sendGroupInvite(sessionToken, oneOrSevenChoice, emailOrMSISDNChoice);
    }

    public Deferred sendContactInvite(final int contactId) {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("sendContactInvite");

                return client.contactSendInvite(mCurrentUser.getAuthToken(), contactId);
            }
        }, mCurrentUser, true)
                .call();
        return dfrd;
    }

    public Deferred setUserStatus(String status) {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("setUserStatus");

                return client.userSetStatus(mCurrentUser.getAuthToken(), status);
            }
        }, mCurrentUser, true)
                .call();
        dfrd.addBlocks(
                (Callback<Object>) object -> {
                    // The status is stored in memory but, unlike title, phone, name and avatar,
                    // not written to the store.
                    mCurrentUser.setStatus(status);
                    return Boolean.TRUE;
                },
                (Errback) error -> {
                    throw (Exception) error;
                }
        );
        return dfrd;
    }

    public Deferred setUserTitle(String title) {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("setUserTitle");

                return client.userSetTitle(mCurrentUser.getAuthToken(), title);
            }
        }, mCurrentUser, true)
                .call();
        dfrd.addBlocks(
                (Callback<Object>) object -> {
                    mCurrentUser.setTitle(title);
                    // Saved so the new title survives a restart through restoreSession.
                    saveUserToStore();
                    EventBus.getDefault().post(new TitleChangedEvent());
                    return Boolean.TRUE;
                },
                (Errback) error -> {
                    Timber.e(error, "error changing title");
                    EventBus.getDefault().post(new TitleChangedEvent(error));
                    return Boolean.FALSE;
                }
        );
        return dfrd;
    }

    public Deferred setUserUnavailable(final int timeInSeconds, final String additionalMessage) {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("setUserUnavailable");

                return client.userSetUnavailable(mCurrentUser.getAuthToken(), timeInSeconds, additionalMessage);
            }
        }, mCurrentUser, true)
                .call();
        dfrd.addBlocks(
                (Callback<Object>) object -> Boolean.TRUE,
                (Errback) error -> Boolean.FALSE
        );
        return dfrd;
    }

    public Deferred setUserLocation(String location) {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("setUserLocation");

                return client.userSetLocation(mCurrentUser.getAuthToken(), location);
            }
        }, mCurrentUser, true)
                .call();
        dfrd.addBlocks(
                (Callback<Object>) object -> {
                    // The location is updated in memory only; saveUserToStore is not called.
                    mCurrentUser.setLocation(location);
                    EventBus.getDefault().post(new LocationChangedEvent());
                    return Boolean.TRUE;
                },
                (Errback) error -> {
                    Timber.e(error, "error changing location");
                    EventBus.getDefault().post(new LocationChangedEvent(error));
                    return Boolean.FALSE;
                }
        );
        return dfrd;
    }

    public Deferred setUserPhone(String phone) {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("setUserPhone");

                return client.userSetPhone(mCurrentUser.getAuthToken(), phone);
            }
        }, mCurrentUser, true)
                .call();

        dfrd.addBlocks(
                (Callback<Object>) object -> {
                    mCurrentUser.setMobilePhone(phone);
                    saveUserToStore();
                    EventBus.getDefault().post(new PhoneChangedEvent());
                    return Boolean.TRUE;
                },
                (Errback) error -> {
                    Timber.e(error, "error changing phone");
                    EventBus.getDefault().post(new PhoneChangedEvent(error));
                    return Boolean.FALSE;
                }
        );
        return dfrd;
    }

    public Deferred setUserName(String name) {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("setUserName");

                return client.userSetName(mCurrentUser.getAuthToken(), name);
            }
        }, mCurrentUser, true)
                .call();

        dfrd.addBlocks(
                (Callback<Object>) object -> {
                    mCurrentUser.setName(name);
                    EventBus.getDefault().post(new NamedChangedEvent());
                    saveUserToStore();
                    return Boolean.TRUE;
                },
                (Errback) error -> {
                    Timber.e(error, "error changing name");

                    EventBus.getDefault().post(new NamedChangedEvent(error));
                    return Boolean.FALSE;
                }
        );
        return dfrd;
    }

    public Deferred setUserUsername(String username) {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("setUserUsername");

                return client.userSetUsername(mCurrentUser.getAuthToken(), username);
            }
        }, mCurrentUser, true)
                .call();

        dfrd.addBlocks(
                (Callback<Object>) object -> {
                    // Username and email are set in memory only, and failures are rethrown, unlike
                    // the name and phone setters.
                    mCurrentUser.setUsername(username);
                    return Boolean.TRUE;
                },
                (Errback) error -> {
                    throw (Exception) error;
                }
        );
        return dfrd;
    }

    public Deferred setUserEmail(String email) {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("setUserEmail");

                return client.userSetEmail(mCurrentUser.getAuthToken(), email);
            }
        }, mCurrentUser, true)
                .call();

        dfrd.addBlocks(
                (Callback<Object>) object -> {
                    mCurrentUser.setEmail(email);
                    return Boolean.TRUE;
                },
                (Errback) error -> {
                    throw (Exception) error;
                }
        );
        return dfrd;
    }

    public Deferred setUserPassword(String oldPassword, String newPassword) {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                Timber.d("setUserPassword");

                // Sends loginUser's token, while the guard is given mCurrentUser.
                return client.userSetPassword(loginUser.getAuthToken(), oldPassword, newPassword);
            }
        }, mCurrentUser, true)
                .call();

        dfrd.addBlocks(
                (Callback<Object>) object -> {
                    Timber.v("password changed");
                    EventBus.getDefault().post(new PasswordChangedEvent());
                    return Boolean.TRUE;
                },
                (Errback) error -> {
                    Timber.e(error, "error changing password");
                    EventBus.getDefault().post(new PasswordChangedEvent(error));
                    return Boolean.FALSE;
                }
        );
        return dfrd;
    }

    public Deferred setUserAvatar(final byte[] contents) {
        Deferred dfrd = new GuardedCallable(this, new Callable<Deferred>() {
            public Deferred call() throws Exception {
                Timber.d("setUserAvatar");

                return client.userSetAvatar(mCurrentUser.getAuthToken(), contents);
            }
        }, mCurrentUser, true)
                .call();

        dfrd.addBlocks(
                (Callback<Object>) object -> {
                    // The server's Avatar result replaces the local one before the event is posted
                    // and the user saved.
                    mCurrentUser.setAvatar((Avatar) object);
                    EventBus.getDefault().post(new AvatarChangedEvent());
                    saveUserToStore();
                    return Boolean.TRUE;
                },
                (Errback) error -> {
                    EventBus.getDefault().post(new AvatarChangedEvent(error));
                    Timber.e(error, "error changing avatar");
                    error.printStackTrace();
                    return Boolean.FALSE;
                }
        );
        return dfrd;
    }

    @Override
    public boolean clientSessionCreated(final Serializable ourUserId, final GaldrSession newGaldrSession) {
        return mSessionManager.handleClientSessionCreated(ourUserId, newGaldrSession);
    }

    @Override
    public boolean clientSessionRemoved(final Serializable ourUserId, final String sessionId) {
        // The session manager handles the removal, and this callback returns false in every case.
        mSessionManager.handleClientSessionRemoved(ourUserId, sessionId);

        return false;
    }

    @Override
    public boolean clientSessionUpdated(final Serializable ourUserId, final GaldrSession updatedGaldrSession) {
        return mSessionManager.updateSession(ourUserId, updatedGaldrSession);
    }

    @Override
    public boolean clientSessionVideoRequested(final Serializable ourSessionId, final String sessionId, final String sessionUserId, final String requestId, final BriefContact caller) {
        // The id is parsed as an int for the workspace switcher before the request is handed on; a
        // non-numeric id throws NumberFormatException.
        mAuthManager.workspaceManager.getSwitcher().setPendingValue(Integer.parseInt(ourSessionId.toString()));

        return mSessionManager.handleVideoRequested(ourSessionId, sessionId, sessionUserId, requestId, caller);
    }

    public void forcedClientSessionVideoRequested(final Serializable ourUserId, final String sessionId, final String sessionUserId, final String requestId, final String sessionContactId, final String email, final String msisdn) {
        mSessionManager.handleForcedVideoRequest(ourUserId, sessionId, sessionUserId, requestId, sessionContactId, email, msisdn);
    }

    @Override
    public boolean clientSessionVideoRequestDeclined(final Serializable ourUserId, final String sessionId, final String contactId, final String reason, final int code, final String message) {
        return mSessionManager.handleVideoRequestDeclined(ourUserId, sessionId, contactId, reason, code, message);
    }

    @Override
    public boolean clientSessionVideoRequestAccepted(final Serializable ourUserId, final String requestId, final String sessionId) {
        return mSessionManager.handleVideoRequestAccepted(ourUserId, requestId, sessionId);
    }

    @Override
    public boolean clientSessionVideoRequestCanceled(final Serializable ourUserId, final String sessionId, final String sessionUserId, final String requestId) {
        return mSessionManager.handleVideoRequestCanceled(ourUserId, sessionId, sessionUserId, requestId);
    }

    @Override
    public boolean clientSessionMessageReceived(final Serializable ourUserId, final SessionMessage newMessage) {
        return mSessionManager.handleNewMessage(ourUserId, newMessage);
    }

    @Override
    public boolean clientSessionChatDeleted(final Serializable ourUserId, final String chatId, final Serializable recipientUserId) {
        mSessionManager.handleSessionChatDeleted(ourUserId, chatId, recipientUserId);
        return true;
    }

    @Override
    public boolean clientSessionMessageFlagUpdated(final String sessionToken, final Serializable ourUserId, final String messageId, final Serializable flag) {
        mSessionManager.handleMessageFlagUpdated(sessionToken, ourUserId, messageId, flag);
        return true;
    }

    @Override
    public boolean clientSessionBatchMessageFlagUpdated(final Serializable ourUserId, final String sessionToken, final int flagVal) {
       return mSessionManager.handleBatchMessageFlagUpdated(ourUserId, sessionToken, flagVal);
    }

    public Deferred switchWorkspace(int workspaceId) {
        Deferred res = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {

                return client.workspaceSwitch(loginUser.getAuthToken(), workspaceId);
            }
        }, loginUser, true).call();
        return res;
    }

    public Deferred getUserWorkspaces() {
        Deferred res = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {

                return client.userGetWorkspaces(loginUser.getAuthToken());
            }
        }, loginUser, true).call();
        res.addCallback(new Callback<List<Workspace>>() {
            public List<Workspace> cb(List<Workspace> workspaces) {
                return workspaces;
            }
        });
        res.addErrback(new Errback() {
            @Override
            public Object eb(Throwable error) throws Exception {
                Timber.e(error, "error getting workspaces");
                // Wraps the error in a new Exception before rethrowing, so callers receive the
                // original as its cause.
                throw new Exception(error);
            }
        });
        return res;
    }

    public Deferred getWorkboxActiveCall(String workboxToken) {
        return client.getWorkboxActiveCall(workboxToken);
    }

    /**
     * Stops diagnostics and the network client, installs NullClient so the next startUp builds a
     * new client, clears the current user and resets connection and authentication status.
     * loginUser is not cleared here.
     */
    public void shutdown() {
        stopDiagnosticExecutor();

        if (null != client) {
            client.stop();
            client = NullClient.getInstance();
        }

        mCurrentUser = HLUser.NULL_USER;

        connectionStatus = ConnectionStatus.NO_CONNECTION;

        mAuthManager.resetAuthenticationStatus();
    }

    public final void stopDiagnosticExecutor() {
        // stop diag thread pool
        if (null != executor) {
            executor.shutdown();

            try {
                // Waits at most two seconds for the running worker; if it is still busy, shutdown
                // goes ahead after a warning.
                if (!executor.awaitTermination(2, TimeUnit.SECONDS)) {
                    Timber.w("^^^^ diagnostic thread pool not done shutting down after 2 seconds");
                }
            } catch (InterruptedException e) {
                // interrupted while waiting for the pool to finish, ignore
            }

            // A null executor tells the worker not to reschedule itself, and tells startUp to
            // create a new one.
            executor = null;
        }

        // it's possible that the queue has some events in it, if so, log
        if (null != diagnosticQueue && !diagnosticQueue.isEmpty()) {
            Timber.d("^^^^ diagnostic event queue contains %s events after thread pool shutdown", diagnosticQueue.size());
        }
    }

    public Deferred runBlock(BasicBlock b) {
        return new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {

                // Runs the block through the client under loginUser's guard.
                return client.runBlock(b);
            }
        }, loginUser, false).call();
    }

    public Integer getEnterpriseId() {
        // Returns -1 when there is no default enterprise.
        return mCurrentUser.getDefaultEnterprise() != null
            ? mCurrentUser.getDefaultEnterprise().getId()
            : Integer.valueOf(-1);
    }

    public String getEnterpriseName() {
        return mCurrentUser.getDefaultEnterprise() != null
            ? mCurrentUser.getDefaultEnterprise().getName()
            : "";
    }

    public Deferred sessionAddUser(final String sessionToken, final String identifier) {
        return mSessionManager.addUserToSession(sessionToken, identifier);
    }

    public Deferred sendThirdPartyInvite(String sessionToken, String inviteName, @NonNull String msisdn, @NonNull String email, String inviteEmailText) {
        return mSessionManager.sendThirdPartyInvite(sessionToken, inviteName, msisdn, email, inviteEmailText);
    }

    public Deferred sessionVideoInviteWitchContact(final String sessionToken, final String inviteEmailText, final int contactId, final String name) {
        return mSessionManager.sendVideoInviteWithContact(sessionToken, inviteEmailText, contactId, name);
    }

    public Deferred leaveSession(final String sessionToken) {
        return mSessionManager.leaveSession(sessionToken);
    }

    public Deferred sendWorkboxMessage(String workboxToken, String messageToken, String replyMessageToken,
                                       String embeddedReplyMessageToken, Date localTimestamp, int timeDelta, String message, boolean isInWorkbox) {
        return client.sendWorkboxMessage(workboxToken, messageToken, replyMessageToken,
                embeddedReplyMessageToken, localTimestamp, timeDelta, message, isInWorkbox);
    }

    public Deferred getWorkboxReceiptStatus(final String workboxToken) {
        return client.getWorkboxReceiptStatus(workboxToken);
    }

    public Deferred getWorkboxMessageReceiptStatus(final String workboxToken, final int messageId) {
        return client.getWorkboxMessageReceiptStatus(workboxToken, messageId);
    }

    public Deferred getWorkboxMessageUpdateSince(final String workboxToken, final Date since, final int messageId) {
        return client.getWorkboxMessageUpdateSince(workboxToken, since, messageId);
    }

    public Deferred getWorkboxMessageRecentHistory(final String workboxToken, final int limit) {
        return client.getWorkboxMessageRecentHistory(workboxToken,limit);
    }

    public Deferred setWorkboxLastReadMessage(final String workboxToken, final int messageId) {
        return client.setWorkboxLastReadMessage(workboxToken, messageId);
    }

    public Deferred deleteWorkboxMessage(final String workboxToken, final int messageId) {
        Deferred res = new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {

                return client.deleteWorkboxMessage(workboxToken, messageId);
            }
        }, mCurrentUser, false).call();
        return res;
    }

    public Deferred editWorkboxMessage(final String workboxToken, final int messageId, final String message) {
        return client.editWorkboxMessage(workboxToken, messageId, message);
    }

    public Deferred getWorkboxMessagesPaginated(final String workboxToken, final int page, final @Nullable Object filter) {
        return client.getWorkboxMessagesPaginated(workboxToken, page, filter);
    }

    public Deferred getWorkboxMessageHistoryByDirection(final String workboxToken, final int starting, final String forward, final int limit) {
        return client.getWorkboxMessageHistoryByDirection(workboxToken, starting, forward, limit);
    }

    public Deferred getWorkboxByToken(final String workboxToken) {
        return client.getWorkboxByToken(workboxToken);
    }

    public Deferred getWorkboxListPaginated(final int page, final @Nullable Object filter) {
        return new GuardedCallable(this, new Callable<Deferred>() {
            @Override
            public Deferred call() throws Exception {
                return client.getWorkboxListPaginated(mCurrentUser.getAuthToken(), page, filter);
            }
        }, mCurrentUser, false).call();
    }

    public Deferred getWorkboxesInfo(final String workboxToken) {
        return client.getWorkboxesInfo(workboxToken);
    }

    public Deferred workboxCreateSession(final String workboxToken) {
        return client.workboxCreateSession(workboxToken);
    }

    public Deferred updateWorkboxCustomFields(final String workboxToken,
                                              final List<Map<String, Object>> updatedCustomFields) {
        return client.updateWorkboxCustomFields(workboxToken, updatedCustomFields);
    }

    public GaldrClientInterface getClient() { return client; }

    public void setGaldrClientUserId(Serializable userId) {
        client.setUserId(userId);
    }

    /**
     * Starts out holding null until invalidateRecentActiveSessions posts the first list.
     */
    public final MutableLiveData<List<GaldrSession>> activeSessionsLiveData = new MutableLiveData<>(null);

    /**
     * ID of the session we are in the process of joining, or null.
     */
    @Nullable
    public String joiningActiveSessionId = null;

    /**
     * Set the session ID that we are trying to join.  Can be set to null to clear anything.
     * @param joiningActiveSessionId the session ID we are trying to join
     */
    public void setJoiningActiveSessionId(@Nullable String joiningActiveSessionId) {
        // Recomputes the active-session list whenever the joining session changes.
        this.joiningActiveSessionId = joiningActiveSessionId;
        invalidateRecentActiveSessions();
    }

    /**
     * Get the session ID that we are trying to join.
     * @return the session ID we are trying to join
     */
    @Nullable
    public String getJoiningActiveSessionId() { return joiningActiveSessionId; }

    /**
     * Recalculate the list of active recent sessions, and replace the LiveData for the active
     * session list with the new items.
     */
    public void invalidateRecentActiveSessions() {
        // Example: with three recent sessions, two of them video-active, while in a call on one of
        // those two, the posted list holds one session.
        Collection<GaldrSession> allSessions = mCurrentUser.getRecentGaldrSessions().values();
        ArrayList<GaldrSession> activeSessions = new ArrayList<>();

        for (GaldrSession session : allSessions) {
            if (session.isVideoActive()) {
                // don't show the current active session
                if (!isInCall() || !mStateManager.isGaldrSessionActiveSession(session.getId())) {
                    activeSessions.add(session);
                }
            }
        }

        // postValue may be called from any thread; LiveData delivers the value on the main thread,
        // and when several posts arrive before delivery only the last one is seen.
        activeSessionsLiveData.postValue(activeSessions);
    }

    public boolean isInCall() {
        return HLGssVideoManager.INSTANCE.isInCall();
    }

    /**
     * Starts as NullClient; startUp replaces it with a GaldrClient, and shutdown puts NullClient
     * back.
     */
    public GaldrClientInterface client = NullClient.getInstance();

    public final HLGaldrClientStateManager mStateManager = new HLGaldrClientStateManager(this);

    /**
     * Written by setConnectionStatus and shutdown.
     */
    public ConnectionStatus connectionStatus = ConnectionStatus.NO_CONNECTION;

    public UserInterface loginUser = HLUser.NULL_USER;

    public final AuthenticationManager mAuthManager;

    @Nullable
    public CurrentUserStore userStore;
    @Nullable
    public PermissionsStore permissionStore;

    public final GaldrSessionManager mSessionManager;

    /**
     * The fixed capacity of 128 is what makes queueing drop events when the queue is full.
     */
    public final LinkedBlockingDeque<DiagnosticEvent> diagnosticQueue = new LinkedBlockingDeque<>(128);
    /**
     * A first single-thread executor exists from construction; stopDiagnosticExecutor nulls it,
     * and startUp makes a new one.
     */
    public ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

    /**
     * Set by startUp and setContext. It is not assigned at construction, so getContext depends on
     * one of them having run.
     */
    public WeakReference<Context> contextRef;

    /**
     * Non-null only while a background user refresh is waiting for the app to return to the
     * foreground.
     */
    public Foreground.Listener foregroundListener = null;

    public Handler handler;


    @Nullable
    public Context getContext() { return this.contextRef.get(); }

    public void setContext(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * Holds either an analytics map or a named log file; the worker checks the map first. userId
     * records who queued it, so nothing is sent under a different user.
     */
    public static final class DiagnosticEvent {
        public final Serializable userId;
        public final Map<String, Object> analyticsMap;
        public final byte[] logBytes;
        public final String logFileName;

        public DiagnosticEvent(final Serializable userId, final Map<String, Object> analyticsMap) {
            this.userId = userId;
            this.analyticsMap = analyticsMap;
            this.logFileName = null;
            this.logBytes = null;
        }

        public DiagnosticEvent(final Serializable userId, final String fileName, final byte[] fileBytes) {
            this.userId = userId;
            this.analyticsMap = null;
            this.logBytes = fileBytes;
            this.logFileName = fileName;
        }
    }

    /**
     * Drains the diagnostic queue on the executor thread, then reschedules itself.
     */
    public final class DiagnosticQueueWorker implements Runnable {
        @Override
        public void run() {
            try {
                // Waits up to a minute for each event; a null result means the queue stayed empty.
                while (true) {
                    DiagnosticEvent ev = diagnosticQueue.poll(1, TimeUnit.MINUTES);
                    if (ev == null) {
                        break;
                    }

                    // Events are sent only while there is an auth token and a client. An event
                    // queued for a different user is taken off the queue and not sent.
                    if (!TextUtils.isEmpty(mCurrentUser.getAuthToken()) && client != null) {
                        if (Util.userIdsAreEqual(ev.userId, mCurrentUser.getId())) {
                            if (null != ev.analyticsMap) {
                                sendDiagnosticAnalytics(ev.analyticsMap);
                            } else if (null != ev.logBytes && null != ev.logFileName) {
                                sendDiagnosticLogFile(ev.logFileName, ev.logBytes);
                            }
                        }
                    } else {
                        // no user to send for yet, put the event back and try again later
                        try {
                            // addFirst keeps the event ahead of newer ones; if the queue is
                            // already full, the event is dropped.
                            diagnosticQueue.addFirst(ev);
                        } catch (IllegalStateException ex) {
                            // queue is full, drop the event
                        }
                        break;
                    }
                }
            } catch (InterruptedException ex) {
                // interrupted while waiting, fall through to rescheduling
            }

            // reschedule if the executor still exists and isn't shut down
            if (!(null == executor || executor.isShutdown())) {
                // With an empty queue, a pass waits one minute and the next begins five seconds
                // later, so an idle cycle lasts about 65 seconds.
                executor.schedule(this, 5, TimeUnit.SECONDS);
            }
        }
    }

    public final HashMap<String, Object> createDiagnosticEvent(String type) {
        HashMap<String, Object> analyticsMap = new HashMap<>();

        // Seconds with six decimals, formatted with Locale.ROOT so the separator is always a dot;
        // 1234 ms becomes "1.234000".
        analyticsMap.put("Timestamp", String.format(Locale.ROOT, "%.6f", System.currentTimeMillis() / 1000.0));
        analyticsMap.put("Type", type);
        analyticsMap.put("Source", "mobile");
        analyticsMap.put("Retry", 0);

        return analyticsMap;
    }

    public final void addDeviceInfo(HashMap<String, Object> analyticsMap) {
        // Records brand, manufacturer and model, the SDK level as a string, a fixed app version
        // string and the network type; without a context, getNetworkType is passed null.
        analyticsMap.put("DeviceType", Build.BRAND + " " + Build.MANUFACTURER + " " + Build.MODEL);
        analyticsMap.put("DeviceVersion", Integer.toString(Build.VERSION.SDK_INT));
        analyticsMap.put("AppVersion", "3.10.2");
        analyticsMap.put("NetworkType",
                getContext() != null
                        ? Util.getNetworkType((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                        : Util.getNetworkType(null));
    }

    /**
     * EnterpriseRequestCallable runs withEnterpriseToken, so every area and asset call gets the
     * default enterprise's token or fails when there is none.
     */
    public final Deferred runEnterpriseRequest(Function<String, Deferred> task) {
        return new EnterpriseRequestCallable(this, () -> withEnterpriseToken(task)).call();
    }

    @Nullable
    public final Enterprise getDefaultEnterprise() {
        return mCurrentUser.getDefaultEnterprise();
    }

    public final Deferred getEnterprisePasswordPolicy() throws Exception {
        // Reads the default enterprise without a null check; getPasswordPolicy checks for it
        // before calling this through its guard.
        return client.enterprisePasswordPolicy(mCurrentUser.getDefaultEnterprise().getToken());
    }

    public final void doNothing() {
    }

    @Override
    @NonNull
    public List<Serializable> getAvailableUserIds() {
        List<Serializable> res;

        res = new ArrayList<>();

        for (Workspace space : mAuthManager.getWorkspaces()) {
            res.add(space.getId());
        }

        return res;
    }

    public UserInterface getCurrentUser() { return mCurrentUser; }

    public Serializable getId() { return mCurrentUser.getId(); }

    public String getName() { return mCurrentUser.getName(); }

    public String getUserName() { return mCurrentUser.getUsername(); }

    /**
     * Reads the avatar's URL directly, so the user must have an Avatar set.
     */
    public String getAvatarUrl() { return mCurrentUser.getAvatar().getUrl(); }

    public Avatar getAvatar() { return mCurrentUser.getAvatar(); }

    public Map<String, ContactRequest> getIncomingContactRequests() {
        return mCurrentUser.getIncomingContactRequests();
    }

    @Nullable
    public String getProductName() {
        return mCurrentUser.getDefaultEnterprise() != null
            ? mCurrentUser.getDefaultEnterprise().getProductName()
            : null;
    }

    /**
     * Compares the active session with the help-space session id recorded by getUserHelpSpaceUrl.
     */
    public boolean isActiveSessionMyHelpSpace() { return mStateManager.isGaldrSessionActiveSession(mCurrentUser.getHelpSpaceSessionId()); }

    public boolean isGaldrSessionActiveSession(String sessionId) { return mStateManager.isGaldrSessionActiveSession(sessionId); }

    /**
     * Returns the default enterprise's workbox flag, or false when there is no default enterprise.
     */
    public boolean isEnterpriseTalsatraEnabled() {
        return mCurrentUser.getDefaultEnterprise() != null
            ? mCurrentUser.getDefaultEnterprise().isWorkboxEnabled()
            : false;
    }

    public String getEmail() {
        return mCurrentUser.getEmail();
    }

    @Nullable
    public AwsCredentials getAwsCredentials() {
        // Returns null when there is no default enterprise; the following getters fall back to
        // null in the same way.
        return mCurrentUser.getDefaultEnterprise() != null
            ? mCurrentUser.getDefaultEnterprise().getAwsCredentials()
            : null;
    }

    public Deferred sessionGetHelp(final int inviteType, final int sendType) {
        return mSessionManager.getHelp(inviteType, sendType);
    }

    @Nullable
    public String getEnterpriseBigLogo() {
        return mCurrentUser.getDefaultEnterprise() != null && mCurrentUser.getDefaultEnterprise().getBranding() != null
            ? mCurrentUser.getDefaultEnterprise().getBranding().getBigLogoUrl()
            : null;
    }

    @Nullable
    public Integer getEnterpriseColor() {
        return mCurrentUser.getDefaultEnterprise() != null
            ? mCurrentUser.getDefaultEnterprise().getColor()
            : null;
    }

    @Nullable
    public String getEnterpriseDefaultAvatarUrl() {
        return mCurrentUser.getDefaultEnterprise() != null
            ? mCurrentUser.getDefaultEnterprise().getDefaultAvatarUrl()
            : null;
    }
}

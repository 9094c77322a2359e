/*
 * Drives a user's sign-in through several entry points (password, instant-user token, refresh
 * token, OAuth tokens, appliance registration, anonymous) and records the outcome in a status
 * field. Most paths send a request through the client and attach PostAuthCallback, which stores
 * the tokens, loads user info and workspaces, picks a workspace, marks AUTHENTICATED and calls
 * checkDisclaimer. checkDisclaimer then either posts a DisclaimerRequiredEvent or advances to
 * PASSED_DISCLAIMER_CHECK through passDisclaimerCheck. Status changes made through
 * setAuthenticationStatus are broadcast on the default EventBus. authErrback resets the status and
 * the current user on failure. A shared preference flag records whether a token exchange has
 * happened.
 */
package com.renvevex.lime.hlsdk.models.galdr;

import static com.renvevex.lime.hlsdk.models.galdr.AuthenticationStatus.AUTHENTICATED;
import static com.renvevex.lime.hlsdk.models.galdr.AuthenticationStatus.AUTHENTICATING;
import static com.renvevex.lime.hlsdk.models.galdr.AuthenticationStatus.NOT_AUTHENTICATED;
import static com.renvevex.lime.hlsdk.models.galdr.AuthenticationStatus.PASSED_DISCLAIMER_CHECK;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.renvevex.libballyhooj.client.models.Workspace;
import com.renvevex.libballyhooj.deferred.BasicBlock;
import com.renvevex.libballyhooj.deferred.Callback;
import com.renvevex.libballyhooj.deferred.Deferred;
import com.renvevex.libballyhooj.deferred.Errback;
import com.renvevex.libballyhooj.exceptions.BallyhooExceptionDB;
import com.renvevex.lime.hlsdk.client.events.LogoutEvent;
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil;
import com.renvevex.lime.hlsdk.misc.Util;
import com.renvevex.lime.hlsdk.models.HLUser;
import com.renvevex.lime.hlsdk.models.galdr.events.AuthenticationEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.DisclaimerRequiredEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class AuthenticationManager implements IAuthenticationManager {

  public HLGaldrClient client;
  /**
   * setAuthenticationStatus writes this under the instance lock and also broadcasts it.
   * isAuthenticated and isPassedDisclaimerCheck read it directly, and resetAuthenticationStatus
   * resets it directly.
   */
  public AuthenticationStatus status = NOT_AUTHENTICATED;
  public WorkspaceManager workspaceManager;

  public AuthenticationManager(HLGaldrClient client) {
    this.client = client;
    workspaceManager = new WorkspaceManager(client);
  }


  /**
   * Advances to PASSED_DISCLAIMER_CHECK only from AUTHENTICATING or AUTHENTICATED, clearing the
   * same workspace history that clearDeclinedDisclaimers clears. From those states with
   * bypassRefresh false, the caller gets the current user's refresh. Otherwise the caller gets a
   * block resolving to true, and from any other status nothing changes.
   */
  public Deferred passDisclaimerCheck(boolean bypassRefresh) {
    if (status == AUTHENTICATING || status == AUTHENTICATED) {
      setAuthenticationStatus(PASSED_DISCLAIMER_CHECK);
      workspaceManager.clearHistory();
      if (!bypassRefresh) {
        return client.refreshUser(client.getCurrentUser());
      }
    }
    return client.runBlock(new BasicBlock() {
      @NonNull
      @Override
      public Object run() throws Exception {
        return true;
      }
    });
  }

  /**
   * Shared by the sign-in chains: logs, drops the status to NOT_AUTHENTICATED and swaps the
   * current user for the null user, then hands the error back as its result.
   */
  public Errback authErrback = new Errback() {
    @Override
    public Object eb(Throwable error) throws Exception {
      Timber.e(error, "error authenticating");
      setAuthenticationStatus(NOT_AUTHENTICATED);
      client.setCurrentUser(HLUser.NULL_USER);
      return error;
    }
  };

  @Override
  public Deferred anonymousAuthenticate(String authToken) {
    Timber.d("andr-1893 anonymousAuthenticate");
    setAuthenticationStatus(AUTHENTICATING);
    Deferred d = client.getClient().anonymousAuthenticate(Util.getDeviceId(client.getContext()), authToken);
    // Skips PostAuthCallback: the result is taken as the auth token of a new current user, and the
    // chain goes straight to the disclaimer check with the user refresh bypassed.
    d.addBlocks(
        o -> {
          Timber.d("andr-1893 Authenticated anonymously.");
          client.setCurrentUser(new HLUser((String) o));
          return checkDisclaimer(true);
        },
        authErrback);
    return d;
  }


  @Override
  public Deferred authenticate(String email, String password) {
    Timber.d("ANDR-2483 authenticate");
    setAuthenticationStatus(AUTHENTICATING);

    Deferred d = client.getClient().userAuthenticate(email, password, Util.getDeviceId(client.getContext()));
    // Marks the token exchange as done before PostAuthCallback runs, passing the sign-in result
    // through unchanged.
    d.addCallback(new Callback<Object>() {
      @NonNull
      @Override
      public Object cb(Object o) throws Exception {
        boolean hasExchangedToken = SharedPrefsUtil.Companion.readSharedSetting(client.getContext(), "has_user_exchanged_token", false);
        if (!hasExchangedToken) {
          SharedPrefsUtil.Companion.saveSharedSetting(client.getContext(), "has_user_exchanged_token", true);

        }
        return o;
      }
    });
    d.addBlocks(new PostAuthCallback(this),
        authErrback);
    return d;
  }


  @Override
  public Deferred authenticateInstantUser(String authToken) {
    setAuthenticationStatus(AUTHENTICATING);
    Deferred d = client.getClient().instantUserAuthenticate(Util.getDeviceId(client.getContext()), authToken);
    d.addBlocks(new PostAuthCallback(this),
        authErrback);
    d.addCallback(o -> client.registerConnection());
    return d;
  }

  @Override
  public Deferred authenticateWithRefreshToken(String refreshToken) {
    Timber.d("ANDR-2483 refreshUserToken");

    setAuthenticationStatus(AUTHENTICATING);

    // Going through refreshUserToken means a refresh that the server reports as impossible also
    // posts a LogoutEvent.
    Deferred d = refreshUserToken("", refreshToken);

    // The flag is read once while the chain is built, not when the refresh completes. When it is
    // false, the two elements of the refresh result become exchangeToken's code and verifier, and
    // that exchange sets the flag on success.
    boolean hasExchangedToken = SharedPrefsUtil.Companion.readSharedSetting(client.getContext(), "has_user_exchanged_token", false);
    if (!hasExchangedToken) {
      d.addCallback(new Callback<Object>() {
        @NonNull
        @Override
        public Object cb(Object o) throws Exception {
          Object[] oArr = (Object[]) o;
          return exchangeToken((String) oArr[0], (String) oArr[1]);
        }
      });
    }

    d.addBlocks(
        new PostAuthCallback(this),
        authErrback);

    d.addCallback(o -> client.registerConnection());

    return d;
  }


  public WorkspaceManager getWorkspaceManager() {
    return workspaceManager;
  }


  /**
   * Sets the field directly, so unlike setAuthenticationStatus it posts no AuthenticationEvent and
   * takes no lock.
   */
  public void resetAuthenticationStatus() {
    status = NOT_AUTHENTICATED;
  }

  @Override
  public Deferred checkApplianceRegistration(Context context, String applianceToken) {

    Deferred d = client.getClient().applianceCheckRegistration(applianceToken);
    d.addCallback(new Callback<Object>() {
      @NonNull
      @Override
      public Object cb(Object o) throws Exception {
        boolean hasExchangedToken = SharedPrefsUtil.Companion.readSharedSetting(context, "has_user_exchanged_token", false);
        if (!hasExchangedToken) {
          SharedPrefsUtil.Companion.saveSharedSetting(context, "has_user_exchanged_token", true);

        }

        setAuthenticationStatus(AUTHENTICATING);
        return o;
      }
    });
    d.addBlocks(
        new PostAuthCallback(this),
        authErrback);

    d.addCallback(o -> client.registerConnection());

    return d;
  }

  @Override
  public Deferred checkDisclaimer(boolean bypassRefresh) {
    Deferred checkDisclaimer = client.updateUserInfo(client.getCurrentUser());

    checkDisclaimer.addCallback(o -> {
      if (!this.client.getCurrentUser().isAnonymous()) {
        return client.updateUserPermissions();
      } else {
        return true;
      }
    });

    checkDisclaimer.addCallback(o -> {
      if (!this.client.getCurrentUser().isAnonymous()) {
        return client.updateUserEnterprises();
      } else {
        return true;
      }
    });

    checkDisclaimer.addCallback(new Callback<Object>() {
      @Override
      public Object cb(Object o) throws Exception {
        return client.getCurrentUser().needsToAcceptDisclaimer();
      }
    });

    checkDisclaimer.addErrback(new Errback() {
      @Override
      public Object eb(Throwable error) throws Exception {
        Timber.e(error, "error getting basic user info");
        throw (Exception) error;
      }
    });

    checkDisclaimer.addCallback(new Callback<Boolean>() {
      @Override
      public Object cb(Boolean aBoolean) throws Exception {
        if (aBoolean) {
          // post an event to the bus
          EventBus.getDefault().post(new DisclaimerRequiredEvent());

        } else {
          // Its Deferred is dropped, so this step resolves without waiting for any user refresh it
          // may start.
          AuthenticationManager.this.passDisclaimerCheck(bypassRefresh);
        }
        return true;
      }
    });
    return checkDisclaimer;
  }

  @Override
  public void clearDeclinedDisclaimers() {
    this.workspaceManager.clearHistory();
  }


  @Override
  public Deferred exchangeToken(String authCode, String verifier) {
    Timber.d("andrsdk-522 exchange token");

    Deferred d = client.getClient().userExchangeToken(authCode, verifier);
    d.addBlocks(
        new Callback<Object>() {
          @NonNull
          @Override
          public Object cb(Object o) throws Exception {

            // remember that the token has been exchanged
            SharedPrefsUtil.Companion.saveSharedSetting(client.getContext(), "has_user_exchanged_token", true);
            return o;
          }
        },
        authErrback
    );
    return d;

  }

  @Override
  public Deferred generateAppliancePin(String uniqueDeviceId) {
    return client.getClient().applianceGeneratePin(uniqueDeviceId);
  }

  @Override
  synchronized public AuthenticationStatus getAuthenticationStatus() {
    return status;
  }

  @Override
  public LiveData<Integer> getCurrentEnterpriseIdLiveData() {
    return getWorkspaceManager().activeWorkspaceIdLive;
  }

  @Override
  public int getCurrentWorkspaceId() {
    return getWorkspaceManager().getWorkspaceId();
  }

  @Override
  public LiveData<Integer> getCurrentWorkspaceIdLiveData() {
    return getWorkspaceManager().workspaceIdLive;
  }

  @Override
  public String getPreferredWorkspaceName(Context context) {
    String workspaceName = "";
    workspaceName = workspaceManager.getSavedWorkspaceName(context);
    return workspaceName;
  }

  @Override
  public List<Workspace> getWorkspaces() {
    return workspaceManager.getWorkspaces();
  }


  @Override
  public boolean hasToChangeWorkspace(Context context) {
    return this.workspaceManager.getSwitcher().hasPendingChange(context);
  }

  @Override
  public boolean isAuthenticated() {
    // True only with a non-empty auth token, a live connection and a status of AUTHENTICATED or
    // PASSED_DISCLAIMER_CHECK. For example, a connected user holding a token while still
    // AUTHENTICATING yields false.
    return !TextUtils.isEmpty(client.getCurrentUser().getAuthToken()) &&
        client.isConnected()
        && (
        status == PASSED_DISCLAIMER_CHECK
            || status == AUTHENTICATED
    );
  }

  @Override
  public boolean isPassedDisclaimerCheck() {
    // Accepts only PASSED_DISCLAIMER_CHECK, so an AUTHENTICATED user who has not yet cleared the
    // disclaimer yields false.
    return !TextUtils.isEmpty(client.getCurrentUser().getAuthToken()) &&
        client.isConnected()
        && (
        status == PASSED_DISCLAIMER_CHECK
    );
  }

  @Override
  public void onDisclaimerDeclined() {
    this.workspaceManager.switchToNextWorkspace();
  }

  @Override
  public Deferred onSuccessfulOauthAuthentication(String authToken, String refreshToken) {
    Timber.d("onSuccessfulOauthAuthentication");

    boolean hasExchangedToken = SharedPrefsUtil.Companion.readSharedSetting(client.getContext(), "has_user_exchanged_token", false);
    if (!hasExchangedToken) {
      SharedPrefsUtil.Companion.saveSharedSetting(client.getContext(), "has_user_exchanged_token", true);
    }

    storeTokens(new Object[]{authToken, refreshToken});
    BasicBlock basicBlock = new BasicBlock() {
      @Override
      public Object run() throws Exception {
        Object[] array = new Object[2];
        array[0] = authToken;
        array[1] = refreshToken;
        return array;
      }
    };

    Deferred d = client.runBlock(basicBlock);
    d.addCallback(new PostAuthCallback(AuthenticationManager.this));
    d.addCallback(o -> client.registerConnection());
    return d;
  }

  @Override
  public Deferred refreshUserToken(@NonNull String authToken, String refreshToken) {
    Timber.d("andr-1893 refreshUserToken");

    Deferred d = client.getClient().userRefreshToken(authToken, refreshToken);
    // Every error is passed back unchanged; only one marking refresh as impossible also posts a
    // LogoutEvent.
    d.addErrback(error -> {
      if (BallyhooExceptionDB.isTokenRefreshImpossibleException(error)) {
        Timber.e(error, "andrsdk-1128 not possible to refresh token, so logout");
        EventBus.getDefault().post((new LogoutEvent()));
      }
      return error;
    });
    return d;
  }

  @Override
  synchronized public void setAuthenticationStatus(AuthenticationStatus status) {
    Timber.d("setAuthenticationStatus: %s", status);
    this.status = status;
    EventBus.getDefault().post(new AuthenticationEvent(status));
  }


  @Override
  public Deferred switchToInCallWorkspace() {
    return workspaceManager.getSwitcher().applyPendingValue();
  }

  @Override
  public Deferred switchToPreferredWorkspace() {
    return switchToWorkspace(workspaceManager.readSavedWorkspaceId(client.getContext()));
  }

  @Override
  public Deferred switchToWorkspace(int workspaceId) {
    // Switches through the workspace manager, then reruns the disclaimer check with user refresh
    // enabled. That check can post a DisclaimerRequiredEvent or, from AUTHENTICATED, move the
    // status to PASSED_DISCLAIMER_CHECK.
    Deferred retval = workspaceManager.switchWorkspaceAndFetchUser(workspaceId, true);

    retval.addCallback(new Callback<Object>() {
      @NonNull
      @Override
      public Object cb(Object o) throws Exception {
        return checkDisclaimer(false);
      }
    });
    return retval;
  }


  public final Callback<Object> createAuthCallback() {
    return new PostAuthCallback(this);
  }


  /**
   * Expects o[0] as the auth token and o[1] as the refresh token. The null user is matched by
   * identity: while loginUser is that sentinel, a new user is created. Otherwise the existing
   * login user is updated in place, so its holders see the new tokens. For example, {"a","r"} sets
   * auth token a and refresh token r.
   */
  public final void storeTokens(Object[] o) {
    if (client.loginUser == HLUser.NULL_USER) {
      client.setLoginUser(new HLUser((String) o[0], (String) o[1]));
    } else {
      client.loginUser.setAuthToken((String) o[0]);
      client.loginUser.setRefreshToken((String) o[1]);
    }
  }

}

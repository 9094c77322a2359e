/*
 * Contract for the sign-in and workspace service: entry points that start a sign-in and return a
 * Deferred, status queries and updates, the disclaimer check and its outcomes, and workspace
 * switching and lookup. AuthenticationManager implements it. There, the argument of
 * anonymousAuthenticate is sent as an auth token and that of checkApplianceRegistration as an
 * appliance token.
 */
package com.renvevex.lime.hlsdk.models.galdr;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.renvevex.libballyhooj.client.models.Workspace;
import com.renvevex.libballyhooj.deferred.Deferred;

import java.util.List;

public interface IAuthenticationManager {

  AuthenticationStatus getAuthenticationStatus();

  Deferred authenticate(String email, String password);

  Deferred authenticateWithRefreshToken(String refreshToken);

  boolean isPassedDisclaimerCheck();

  boolean isAuthenticated();

  void setAuthenticationStatus(AuthenticationStatus newStatus);

  Deferred checkDisclaimer(boolean bypassRefresh);

  Deferred switchToWorkspace(int workspaceId);

  Deferred switchToPreferredWorkspace();

  int getCurrentWorkspaceId();

  void clearDeclinedDisclaimers();

  boolean hasToChangeWorkspace(Context context);

  Deferred switchToInCallWorkspace();

  String getPreferredWorkspaceName(Context context);

  LiveData<Integer> getCurrentWorkspaceIdLiveData();

  LiveData<Integer> getCurrentEnterpriseIdLiveData();

  List<Workspace> getWorkspaces();

  Deferred checkApplianceRegistration(Context context, String pin);

  void onDisclaimerDeclined();

  Deferred onSuccessfulOauthAuthentication(String authToken, String refreshToken);

  Deferred authenticateInstantUser(String token);

  Deferred anonymousAuthenticate(String email);

  Deferred refreshUserToken(String authToken, String refreshToken);

  Deferred exchangeToken(String code, String codeVerifier);

  Deferred generateAppliancePin(String applianceId);

}

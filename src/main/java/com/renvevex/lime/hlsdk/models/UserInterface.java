/*
 * Declares the user contract that HLUser and NullUser both implement. It covers profile getters
 * and setters, token handling, and the enterprise, contact-request and recent-activity
 * collections. It also covers help-space access and derived checks such as isAnonymous and
 * needsToAcceptDisclaimer.
 */
package com.renvevex.lime.hlsdk.models;

import android.content.Context;

import androidx.annotation.Nullable;

import com.renvevex.libballyhooj.client.models.Account;
import com.renvevex.libballyhooj.client.models.Avatar;
import com.renvevex.libballyhooj.client.models.ContactRequest;
import com.renvevex.libballyhooj.client.models.Enterprise;
import com.renvevex.libballyhooj.client.models.GaldrSession;
import com.renvevex.libballyhooj.client.models.LicenseType;
import com.renvevex.libballyhooj.client.models.Oauth2;
import com.renvevex.libballyhooj.client.models.RecentCall;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public interface UserInterface {
    Avatar getAvatar();

    /**
     * True only when a help space URL is stored; removeHelpSpace clears it together with the
     * session id.
     */
    boolean hasHelpSpace();

    void removeHelpSpace();

    String getHelpSpaceUrl();

    /**
     * HLUser returns just the decoded path of the help space URL here, while getHelpSpaceUrl
     * returns the whole decoded URL.
     */
    String getHelpSpaceUrlForGaldr();

    String getHelpSpaceSessionId();

    boolean isExpert();

    boolean isExpertOnCall();

    Oauth2 getOauth2();

    boolean needsToAcceptDisclaimer();

    LicenseType getLicenseType();

    String getUserLanguage();

    String getRefreshToken();

    /**
     * HLUser returns null when it has no enterprises; NullUser returns an empty Enterprise
     * instead.
     */
    @Nullable
    Enterprise getDefaultEnterprise();

    Map<Integer, Enterprise> getEnterprises();

    boolean inEnterprise();

    ArrayList<RecentCall> getRecentCalls();

    Map<String, ContactRequest> getIncomingContactRequests();

    Map<String, ContactRequest> getOutgoingContactRequests();

    HashMap<String, GaldrSession> getRecentGaldrSessions();

    Serializable getId();

    String getTitle();

    String getLocation();

    String getMobilePhone();

    String getName();

    String getUsername();

    String getEmail();

    boolean isAvailable();

    Date getUnavailableExpiresAt();

    String getStatus();

    boolean isDisclaimerAccepted();

    boolean isAnonymous();

    String getAuthToken();

    Account.AuthType getAuthType();

    /**
     * The array carries the new auth token at index 0 and the refresh token at index 1.
     */
    void updateTokens(Object[] result);

    void setId(Serializable id);

    void setTitle(String title);

    void setLocation(String location);

    void setMobilePhone(String mobilePhone);

    void setName(String name);

    void setUsername(String username);

    /**
     * Copies profile fields from an Account without touching the tokens.
     */
    void setFromAccount(Account account);

    void setEmail(String email);

    void setAvailable(boolean value);

    void setUnavailableExpiresAt(Date unavailableExpiresAt);

    void setStatus(String status);

    void setAvatar(Avatar avatar);

    void setEnterprises(Map<Integer, Enterprise> enterprises);

    /**
     * HLUser expands the partial value into a full Uri with help from the Context.
     */
    void setHelpSpaceUrl(Context context, String helpSpaceUrl);

    void setHelpSpaceSessionId(String helpSpaceSessionId);

    void setIsExpert(boolean isExpert);

    void setIsExpertOnCall(boolean isExpertOnCall);

    void setLicenseType(LicenseType licenseType);

    void setUserLanguage(String language);

    void setRefreshToken(String refreshToken);

    void setIncomingContactRequests(Map<String, ContactRequest> incomingContactRequests);

    void setOutgoingContactRequests(Map<String, ContactRequest> outgoingContactRequests);

    void setRecentGaldrSessions(HashMap<String, GaldrSession> recentGaldrSessions);

    void setAuthToken(String authToken);

    void setAuthType(Account.AuthType authType);

    void setOauth2(Oauth2 oauth2);

    void setDisclaimerAccepted(boolean disclaimerAccepted);

    void setRecentCalls(ArrayList<RecentCall> recentCalls);
}

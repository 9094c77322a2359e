/*
 * Implements UserInterface with fixed empty answers: strings come back empty, flags false,
 * collections as new empty ones, and nearly every setter does nothing. Only id and authToken hold
 * state. Both are public and can be changed through setId and setAuthToken. HLUser.NULL_USER is
 * one shared instance, so those two values are shared by every holder of it. Some answers differ
 * from what an empty HLUser gives: the default enterprise is not null, the language is null, and
 * isAnonymous returns false.
 */
package com.renvevex.lime.hlsdk.models;

import android.content.Context;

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

public class NullUser implements UserInterface {
    /**
     * Starts empty rather than null, the same value HLUser.getAuthToken gives for a missing token.
     */
    public String authToken = "";

    /**
     * Autoboxed to the Integer -1; setId can replace it.
     */
    public java.io.Serializable id = -1;

    @Override
    public boolean inEnterprise() {
        return false;
    }

    @Override
    public boolean isAnonymous() {
        // Returns false, whereas an HLUser whose token yields no user id reports true.
        return false;
    }

    @Override
    public String getAuthToken() {
        return this.authToken;
    }

    @Override
    public Map<Integer, Enterprise> getEnterprises() {
        // A new empty map on every call, so anything put into it is lost and never reaches this
        // object.
        return new HashMap<>(0);
    }

    @Override
    public ArrayList<RecentCall> getRecentCalls() {
        return new ArrayList<>(0);
    }

    /**
     * Ignores the list; getRecentCalls keeps returning a fresh empty one.
     */
    @Override
    public void setRecentCalls(ArrayList<RecentCall> recentCalls) {
    }

    @Override
    public Enterprise getDefaultEnterprise() {
        // Never null, unlike HLUser's answer when it has no enterprises, even though inEnterprise
        // is false here; the Enterprise holds whatever its no-argument constructor sets.
        return new Enterprise();
    }

    /**
     * Ignores the tokens; only setAuthToken changes this object's token.
     */
    @Override
    public void updateTokens(Object[] result) {
    }

    @Override
    public Serializable getId() {
        return id;
    }

    @Override
    public String getUserLanguage() {
        // Null, not empty, unlike every other String getter here.
        return null;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getLocation() {
        return "";
    }

    @Override
    public String getMobilePhone() {
        return "";
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public String getUsername() {
        return "";
    }

    @Override
    public String getEmail() {
        return "";
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public Date getUnavailableExpiresAt() {
        // A new Date for the current moment on each call, never null.
        return new Date();
    }

    @Override
    public String getStatus() {
        return "";
    }

    @Override
    public boolean isDisclaimerAccepted() {
        return false;
    }

    @Override
    public Account.AuthType getAuthType() {
        return Account.AuthType.UNKNOWN;
    }

    @Override
    public Oauth2 getOauth2() {
        // A fresh Oauth2 built from three empty strings on each call.
        return new Oauth2("", "", "");
    }

    @Override
    public boolean needsToAcceptDisclaimer() {
        // Fixed false, without consulting getDefaultEnterprise.
        return false;
    }

    @Override
    public LicenseType getLicenseType() {
        return LicenseType.EXPERT;
    }

    @Override
    public Avatar getAvatar() {
        return new Avatar();
    }

    @Override
    public boolean hasHelpSpace() {
        return false;
    }

    @Override
    public void removeHelpSpace() {
    }

    @Override
    public String getHelpSpaceUrl() {
        return "";
    }

    @Override
    public String getHelpSpaceUrlForGaldr() {
        return "";
    }

    @Override
    public String getHelpSpaceSessionId() {
        return "";
    }

    @Override
    public boolean isExpert() {
        return false;
    }

    @Override
    public boolean isExpertOnCall() {
        return false;
    }

    @Override
    public String getRefreshToken() {
        // Empty string, whereas HLUser returns null when it was given no refresh token.
        return "";
    }

    @Override
    public Map<String, ContactRequest> getIncomingContactRequests() {
        return new HashMap<>(0);
    }

    @Override
    public Map<String, ContactRequest> getOutgoingContactRequests() {
        return new HashMap<>(0);
    }

    @Override
    public HashMap<String, GaldrSession> getRecentGaldrSessions() {
        return new HashMap<>(0);
    }

    @Override
    public void setId(java.io.Serializable id) {
        // One of the two setters here that stores its value; setAuthToken is the other.
        this.id = id;
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void setLocation(String location) {
    }

    @Override
    public void setMobilePhone(String mobilePhone) {
    }

    @Override
    public void setName(String name) {
    }

    @Override
    public void setUsername(String username) {
    }

    /**
     * Copies nothing; the Account is not read.
     */
    @Override
    public void setFromAccount(Account account) {
    }

    @Override
    public void setEmail(String email) {
    }

    @Override
    public void setAvailable(boolean value) {
    }

    @Override
    public void setUnavailableExpiresAt(Date unavailableExpiresAt) {
    }

    @Override
    public void setStatus(String status) {
    }

    @Override
    public void setAvatar(Avatar avatar) {
    }

    @Override
    public void setEnterprises(Map<Integer, Enterprise> enterprises) {
    }

    @Override
    public void setHelpSpaceUrl(Context context, String helpSpaceUrl) {
    }

    @Override
    public void setHelpSpaceSessionId(String helpSpaceSessionId) {
    }

    @Override
    public void setIsExpert(boolean isExpert) {
    }

    @Override
    public void setIsExpertOnCall(boolean isExpertOnCall) {
    }

    @Override
    public void setLicenseType(LicenseType licenseType) {
    }

    @Override
    public void setUserLanguage(String language) {
    }

    @Override
    public void setRefreshToken(String refreshToken) {
    }

    @Override
    public void setIncomingContactRequests(Map<String, ContactRequest> incomingContactRequests) {
    }

    @Override
    public void setOutgoingContactRequests(Map<String, ContactRequest> outgoingContactRequests) {
    }

    @Override
    public void setRecentGaldrSessions(HashMap<String, GaldrSession> recentGaldrSessions) {
    }

    @Override
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    @Override
    public void setAuthType(Account.AuthType authType) {
    }

    @Override
    public void setOauth2(Oauth2 oauth2) {
    }

    @Override
    public void setDisclaimerAccepted(boolean disclaimerAccepted) {
    }
}

/*
 * Holds the signed-in user's account, with id and name fixed at construction and every other field
 * filled through Builder or left at its default. Builder creates the Account up front, each setter
 * writes straight into it and returns the Builder for chaining, and build hands that object back.
 * Auth type and licence arrive as the server's names and are mapped to enums, with unmatched names
 * falling back to UNKNOWN and EXPERT.
 */
package com.renvevex.libballyhooj.client.models;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Date;

/**
 * The signed-in user's own account, as the server describes it. Built through Builder, which
 * Deserializer.deserializeAccount fills from the reply map.
 */
public class Account {

    /** How the account signs in, from the server's "auth_type" name. */
    public enum AuthType {
        PASSWORD("password"),
        OAUTH2("oauth2"),
        UNKNOWN("unknown");

        private final String value;

        AuthType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Matches ignoring case; a null or unmatched name gives UNKNOWN, because equalsIgnoreCase
         * returns false for null.
         */
        public static AuthType fromString(@Nullable String value) {
            for (AuthType type : values()) {
                if (type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * The only final fields; each of the other sixteen has a Builder setter.
     */
    private final Serializable id;
    private final String name;
    private String username;
    private String title;
    private String location;
    private String phoneNumber;
    private String email;
    private String status;
    private Avatar avatar;
    /**
     * Defaults to true, so an Account built without setAvailable reads as available.
     */
    private boolean available = true;
    private Date unavailableExpiresAt;
    private boolean expert;
    private boolean expertOnCall;
    /**
     * These defaults hold when Builder never calls the setter: UNKNOWN auth type and EXPERT
     * licence.
     */
    private AuthType authType = AuthType.UNKNOWN;
    private Oauth2 oauth2;
    private LicenseType licenseType = LicenseType.EXPERT;
    private String language;
    private boolean disclaimerAccepted;

    private Account(Serializable id, String name) {
        this.id = id;
        this.name = name;
    }

    public Serializable getId() { return id; }
    public String getName() { return name; }
    public String getUsername() { return username; }
    public String getTitle() { return title; }
    public String getLocation() { return location; }
    public String getPhoneNumber() { return phoneNumber; }
    public String getEmail() { return email; }
    public String getStatus() { return status; }
    public Avatar getAvatar() { return avatar; }
    public boolean isAvailable() { return available; }
    public Date getUnavailableExpiresAt() { return unavailableExpiresAt; }
    public boolean isExpert() { return expert; }
    public boolean isExpertOnCall() { return expertOnCall; }
    public AuthType getAuthType() { return authType; }
    public Oauth2 getOauth2() { return oauth2; }
    public LicenseType getLicenseType() { return licenseType; }
    public String getLanguage() { return language; }
    public boolean isDisclaimerAccepted() { return disclaimerAccepted; }

    public static class Builder {
        /**
         * The single instance this Builder fills and build returns.
         */
        private final Account account;

        public Builder(Serializable id, String name) {
            account = new Account(id, name);
        }

        public Builder setUsername(String username) { account.username = username; return this; }
        public Builder setTitle(String title) { account.title = title; return this; }
        public Builder setLocation(String location) { account.location = location; return this; }
        public Builder setPhoneNumber(String phoneNumber) { account.phoneNumber = phoneNumber; return this; }
        public Builder setEmail(String email) { account.email = email; return this; }
        public Builder setStatus(String status) { account.status = status; return this; }
        public Builder setAvatar(Avatar avatar) { account.avatar = avatar; return this; }
        public Builder setAvailable(boolean available) { account.available = available; return this; }
        public Builder setUnavailableExpiresAt(Date date) { account.unavailableExpiresAt = date; return this; }
        public Builder setExpert(boolean expert) { account.expert = expert; return this; }
        public Builder setExpertOnCall(boolean expertOnCall) { account.expertOnCall = expertOnCall; return this; }
        /**
         * Takes the server's name, not the enum: "OAuth2" maps to OAUTH2, while "sso" or null maps
         * to UNKNOWN.
         */
        public Builder setAuthType(String authType) { account.authType = AuthType.fromString(authType); return this; }
        public Builder setOauth2(Oauth2 oauth2) { account.oauth2 = oauth2; return this; }
        /**
         * Matches ignoring case, so "TEAM" gives TEAM.
         */
        public Builder setLicenseType(String licenseType) { account.licenseType = LicenseType.fromString(licenseType); return this; }
        public Builder setLanguage(String language) { account.language = language; return this; }
        public Builder setDisclaimerAccepted(boolean accepted) { account.disclaimerAccepted = accepted; return this; }

        /**
         * Returns the Builder's own instance, not a copy, so each call gives the same object and
         * setter calls made afterwards still change the built Account.
         */
        public Account build() {
            return account;
        }
    }
}

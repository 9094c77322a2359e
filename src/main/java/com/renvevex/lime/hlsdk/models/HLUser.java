/*
 * Holds a user's profile, tokens, enterprise memberships, contact requests and recent sessions and
 * calls, and turns it to and from JSON with a Gson built by createGson. State arrives through
 * fromJson, through the constructors, or through setFromAccount copying an Account. Callers then
 * read and change it through the UserInterface getters and setters, and toJson writes it back. The
 * auth token is transient, so it is absent after fromJson until setAuthToken or updateTokens
 * supplies it, while the refresh token is kept. Anonymity, the default enterprise, the disclaimer
 * check and both help space URLs are worked out from stored fields on each call.
 */
package com.renvevex.lime.hlsdk.models;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.renvevex.libballyhooj.client.models.Account;
import com.renvevex.libballyhooj.client.models.Avatar;
import com.renvevex.libballyhooj.client.models.ContactRequest;
import com.renvevex.libballyhooj.client.models.Enterprise;
import com.renvevex.libballyhooj.client.models.GaldrSession;
import com.renvevex.libballyhooj.client.models.LicenseType;
import com.renvevex.libballyhooj.client.models.Oauth2;
import com.renvevex.libballyhooj.client.models.RecentCall;
import com.renvevex.lime.hlsdk.misc.Util;
import com.renvevex.lime.hlsdk.misc.gson.CallableTypeAdapterFactory;
import com.renvevex.lime.hlsdk.misc.gson.DateTypeAdapter;
import com.renvevex.lime.hlsdk.misc.gson.SerializableTypeAdapter;
import com.renvevex.lime.hlsdk.misc.gson.UriTypeAdapter;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class HLUser implements UserInterface {
  /**
   * One shared instance; its setId and setAuthToken do store values, so a change made through it
   * is seen by every holder of this reference.
   */
  public static final NullUser NULL_USER = new NullUser();
  /**
   * Transient, so Gson neither writes nor reads it; after fromJson it is null, which getAuthToken
   * reports as an empty string.
   */
  public transient String authToken;

  /**
   * Declared as Serializable, the type that createGson maps to SerializableTypeAdapter, so that
   * adapter converts this field.
   */
  @SerializedName("user_id")
  private java.io.Serializable id;

  /**
   * These initial values apply only when a constructor runs. HLUser has no no-argument
   * constructor, so Gson creates it without running any constructor or field initializer, and a
   * key missing from the JSON leaves its field null or false rather than the value shown.
   */
  @SerializedName("title")
  private String title = "";

  @SerializedName("location")
  private String location = "";

  @SerializedName("mobile_phone")
  private String mobilePhone = "";

  @SerializedName("name")
  private String name = "";

  @SerializedName("user_name")
  private String username = "";

  @SerializedName("email")
  private String email = "";

  /**
   * Starts true, so a user built from tokens alone counts as available until an Account or
   * setAvailable says otherwise.
   */
  @SerializedName("available")
  private boolean available = true;

  @SerializedName("unavailable_expires_at")
  private Date unavailableExpiresAt;

  @SerializedName("status")
  private String status = "";

  @SerializedName("avatar")
  private Avatar avatar = new Avatar();

  /**
   * Null means no help space; hasHelpSpace also treats a Uri whose string form is empty as none.
   * UriTypeAdapter converts it to and from JSON.
   */
  @SerializedName("help_space_url")
  private Uri helpSpaceUrl = null;

  @SerializedName("help_space_session_id")
  private String helpSpaceSessionId = "";

  @SerializedName("is_expert")
  private boolean expert = false;

  @SerializedName("is_expert_on_call")
  private boolean expertOnCall = false;

  @SerializedName("auth_type")
  private Account.AuthType authType;

  @SerializedName("license_type")
  private LicenseType licenseType = LicenseType.EXPERT;

  @SerializedName("oauth2")
  private Oauth2 oauth2;

  @SerializedName("disclaimer_accepted")
  private boolean disclaimerAccepted;

  @SerializedName("language")
  private String language = "";

  /**
   * Unlike authToken this is serialized, so it survives a toJson and fromJson round trip.
   */
  @SerializedName("refresh_token")
  private String refreshToken;

  /**
   * A LinkedHashMap keeps insertion order, and getDefaultEnterprise depends on that order when it
   * takes the first entry.
   */
  @SerializedName("enterprises")
  private Map<Integer, Enterprise> enterprises = new LinkedHashMap<>();

  @SerializedName("incoming_contact_requests")
  private Map<String, ContactRequest> incomingContactRequests = new HashMap<>();

  @SerializedName("outgoing_contact_requests")
  private Map<String, ContactRequest> outgoingContactRequests = new HashMap<>();

  @SerializedName("recent_galdr_sessions")
  private HashMap<String, GaldrSession> recentGaldrSessions = new HashMap<>();

  @SerializedName("recent_calls")
  private ArrayList<RecentCall> recentCalls = new ArrayList<>();

  /**
   * Builds a new Gson on every call, with adapters for Uri, Date and Serializable fields plus a
   * factory; fromJson and toJson both use it, so both directions convert the same way.
   */
  public static Gson createGson() {
    return new GsonBuilder()
        .registerTypeAdapter(Uri.class, UriTypeAdapter.INSTANCE)
        .registerTypeAdapter(Date.class, DateTypeAdapter.INSTANCE)
        .registerTypeAdapter(java.io.Serializable.class, SerializableTypeAdapter.INSTANCE)
        .registerTypeAdapterFactory(CallableTypeAdapterFactory.INSTANCE)
        .create();
  }

  /**
   * Gson returns null for a null or empty string. The auth token is never restored here.
   */
  public static HLUser fromJson(String json) {
    return createGson().fromJson(json, HLUser.class);
  }

  public HLUser(String authToken) {
    this(authToken, null);
  }

  /**
   * Profile fields keep their initial values; only the two tokens are set.
   */
  public HLUser(String authToken, String refreshToken) {
    super();
    this.authToken = authToken;
    this.refreshToken = refreshToken;
  }

  /**
   * Copies the profile from the Account after the token constructor has run. Unlike setFromAccount
   * it does not copy the phone number, so mobilePhone stays empty. A null account throws
   * NullPointerException.
   */
  public HLUser(String authToken, String refreshToken, Account account) {
    this(authToken, refreshToken);
    this.id = account.getId();
    this.name = account.getName();
    this.setTitle(account.getTitle());
    this.setLocation(account.getLocation());
    this.username = account.getUsername();
    this.email = account.getEmail();
    this.available = account.isAvailable();
    this.unavailableExpiresAt = account.getUnavailableExpiresAt();
    this.status = account.getStatus();
    this.avatar = account.getAvatar();
    this.expert = account.isExpert();
    this.expertOnCall = account.isExpertOnCall();
    this.authType = account.getAuthType();
    this.oauth2 = account.getOauth2();
    this.disclaimerAccepted = account.isDisclaimerAccepted();
    this.licenseType = account.getLicenseType();
    this.language = account.getLanguage();
  }

  @Override
  public Map<Integer, Enterprise> getEnterprises() {
    // Hands out the live map, not a copy, so edits by the caller change this user and what toJson
    // writes.
    return enterprises;
  }

  @Override
  public ArrayList<RecentCall> getRecentCalls() {
    return recentCalls;
  }

  @Override
  public void setRecentCalls(ArrayList<RecentCall> recentCalls) {
    this.recentCalls = recentCalls;
  }

  @Override
  @Nullable
  public Enterprise getDefaultEnterprise() {
    // Takes the first entry in the map's iteration order; with the LinkedHashMap this class starts
    // with, that is the first one inserted, so entries added as 7 then 3 give enterprise 7. A map
    // set through setEnterprises or built by Gson iterates in its own order. A null or empty map
    // gives null.
    if (this.enterprises != null && this.enterprises.size() > 0) {
      Map.Entry<Integer, Enterprise> firstEntry = enterprises.entrySet().iterator().next();
      return firstEntry.getValue();
    }
    return null;
  }

  @Override
  public boolean inEnterprise() {
    // Uses the same null-or-empty test as getDefaultEnterprise.
    return this.enterprises != null && this.enterprises.size() > 0;
  }

  public String toJson() {
    return createGson().toJson(this);
  }

  @Override
  public boolean isAnonymous() {
    // Reads the user id out of the token rather than the id field.
    String authToken = getAuthToken();
    String userId = Util.decodeUserId(authToken);
    // When no id comes back, null or empty, the user counts as anonymous; otherwise the user is
    // anonymous only if the id contains anon.
    if (!TextUtils.isEmpty(userId)) {
      return userId.contains("anon");
    } else {
      return true;
    }
  }

  @Override
  public String getAuthToken() {
    // Never returns null: a missing token reads as an empty string.
    return this.authToken == null ? "" : this.authToken;
  }

  @Override
  public void updateTokens(Object[] result) {
    // Expects the new auth token at index 0 and the refresh token at index 1. Arrays with fewer
    // than two elements are ignored, extra elements are not read, and a null element throws
    // NullPointerException from toString.
    if (result.length > 1) {
      this.setAuthToken(result[0].toString());
      this.setRefreshToken(result[1].toString());
    }
  }

  @Override
  public Serializable getId() {
    return id;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public String getLocation() {
    return location;
  }

  @Override
  public String getMobilePhone() {
    return mobilePhone;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getUsername() {
    return username;
  }

  @Override
  public String getEmail() {
    return this.email;
  }

  @Override
  public boolean isAvailable() {
    return this.available;
  }

  @Override
  public Date getUnavailableExpiresAt() {
    return this.unavailableExpiresAt;
  }

  @Override
  public String getStatus() {
    return this.status;
  }

  @Override
  public Oauth2 getOauth2() {
    return oauth2;
  }

  @Override
  public Account.AuthType getAuthType() {
    return authType;
  }

  @Override
  public boolean isDisclaimerAccepted() {
    return disclaimerAccepted;
  }

  @Override
  public boolean needsToAcceptDisclaimer() {
    // Requires an enterprise, no prior acceptance, and a default enterprise with the disclaimer
    // enabled. The null check comes first so the later call never dereferences null; both calls
    // give the same first map entry.
    return getDefaultEnterprise() != null
        && !disclaimerAccepted
        && getDefaultEnterprise().isDisclaimerEnabled();
  }

  @Override
  public LicenseType getLicenseType() {
    return licenseType;
  }

  @Override
  public String getUserLanguage() {
    return language;
  }

  @Override
  public Avatar getAvatar() {
    return this.avatar;
  }

  @Override
  public boolean hasHelpSpace() {
    // Same condition that getHelpSpaceUrl checks before decoding.
    return this.helpSpaceUrl != null && !TextUtils.isEmpty(this.helpSpaceUrl.toString());
  }

  @Override
  public String getHelpSpaceUrl() {
    if (this.helpSpaceUrl != null && !TextUtils.isEmpty(this.helpSpaceUrl.toString())) {
      try {
        return new URL(URLDecoder.decode(this.helpSpaceUrl.toString(), "UTF-8")).toString();
      } catch (MalformedURLException | UnsupportedEncodingException e) {
        // A string that fails to parse is logged and the method falls through to the empty string.
        e.printStackTrace();
      }
    }
    return "";
  }

  @Override
  public String getHelpSpaceUrlForGaldr() {
    if (this.helpSpaceUrl != null) {
      try {
        return URLDecoder.decode(this.helpSpaceUrl.getEncodedPath(), "UTF-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
    return "";
  }

  @Override
  public String getHelpSpaceSessionId() {
    return this.helpSpaceSessionId;
  }

  @Override
  public boolean isExpert() {
    return this.expert;
  }

  @Override
  public boolean isExpertOnCall() {
    return this.expertOnCall;
  }

  @Override
  public String getRefreshToken() {
    return this.refreshToken;
  }

  @Override
  public Map<String, ContactRequest> getIncomingContactRequests() {
    return incomingContactRequests;
  }

  @Override
  public Map<String, ContactRequest> getOutgoingContactRequests() {
    return outgoingContactRequests;
  }

  @Override
  public HashMap<String, GaldrSession> getRecentGaldrSessions() {
    return recentGaldrSessions;
  }

  @Override
  public void setId(java.io.Serializable id) {
    this.id = id;
  }

  @Override
  public void setTitle(String title) {
    this.title = title;
  }

  @Override
  public void setLocation(String location) {
    this.location = location;
  }

  @Override
  public void setMobilePhone(String mobilePhone) {
    this.mobilePhone = mobilePhone;
  }

  @Override
  public void setName(String name) {
    this.name = name;
  }

  @Override
  public void setUsername(String username) {
    this.username = username;
  }

  @Override
  public void setEmail(String email) {
    this.email = email;
  }

  @Override
  public void setAvailable(boolean available) {
    this.available = available;
  }

  @Override
  public void setUnavailableExpiresAt(Date unavailableExpiresAt) {
    this.unavailableExpiresAt = unavailableExpiresAt;
  }

  @Override
  public void setStatus(String status) {
    this.status = status;
  }

  @Override
  public void setRecentGaldrSessions(HashMap<String, GaldrSession> recentGaldrSessions) {
    this.recentGaldrSessions = recentGaldrSessions;
  }

  @Override
  public void setIncomingContactRequests(Map<String, ContactRequest> incomingContactRequests) {
    this.incomingContactRequests = incomingContactRequests;
  }

  @Override
  public void setOutgoingContactRequests(Map<String, ContactRequest> outgoingContactRequests) {
    this.outgoingContactRequests = outgoingContactRequests;
  }

  @Override
  public void setAvatar(Avatar avatar) {
    this.avatar = avatar;
  }

  @Override
  public void setHelpSpaceUrl(Context context, String helpSpaceUrl) {
    // Stores whatever Uri the Util helper builds from the partial value and the Context;
    // hasHelpSpace and both URL getters read only that result.
    this.helpSpaceUrl = Util.getHelpSpaceUrlFromPartial(context, helpSpaceUrl);
  }

  @Override
  public void setHelpSpaceSessionId(String helpSpaceSessionId) {
    this.helpSpaceSessionId = helpSpaceSessionId;
  }

  @Override
  public void setIsExpert(boolean expert) {
    this.expert = expert;
  }

  @Override
  public void setIsExpertOnCall(boolean expertOnCall) {
    this.expertOnCall = expertOnCall;
  }

  @Override
  public void setLicenseType(LicenseType licenseType) {
    this.licenseType = licenseType;
  }

  @Override
  public void setUserLanguage(String language) {
    this.language = language;
  }

  @Override
  public void setRefreshToken(String refreshToken) {
    this.refreshToken = refreshToken;
  }

  @Override
  public void setAuthToken(String authToken) {
    this.authToken = authToken;
  }

  @Override
  public void setAuthType(Account.AuthType authType) {
    this.authType = authType;
  }

  @Override
  public void setOauth2(Oauth2 oauth2) {
    this.oauth2 = oauth2;
  }

  @Override
  public void setDisclaimerAccepted(boolean disclaimerAccepted) {
    this.disclaimerAccepted = disclaimerAccepted;
  }

  @Override
  public void setEnterprises(Map<Integer, Enterprise> enterprises) {
    this.enterprises = enterprises;
  }

  @Override
  public void setFromAccount(Account account) {
    // Overwrites every profile field from the Account, including mobilePhone from its phone
    // number. Tokens, enterprises, contact requests, recent sessions, recent calls and the help
    // space stay as they are.
    this.setId(account.getId());
    this.setName(account.getName());
    this.setTitle(account.getTitle());
    this.setLocation(account.getLocation());
    this.setMobilePhone(account.getPhoneNumber());
    this.setUsername(account.getUsername());
    this.setEmail(account.getEmail());
    this.setStatus(account.getStatus());
    this.setAvatar(account.getAvatar());
    this.setAvailable(account.isAvailable());
    this.setUnavailableExpiresAt(account.getUnavailableExpiresAt());
    this.setIsExpert(account.isExpert());
    this.setIsExpertOnCall(account.isExpertOnCall());
    this.setAuthType(account.getAuthType());
    this.setOauth2(account.getOauth2());
    this.setDisclaimerAccepted(account.isDisclaimerAccepted());
    this.setLicenseType(account.getLicenseType());
    this.setUserLanguage(account.getLanguage());
  }

  @Override
  public void removeHelpSpace() {
    // Clears the URL and the session id together; hasHelpSpace then returns false and both URL
    // getters return empty strings.
    this.helpSpaceUrl = null;
    this.helpSpaceSessionId = "";
  }
}

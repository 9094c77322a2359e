package com.renvevex.lime.hlsdk.models.galdr.state;

import com.renvevex.libballyhooj.client.models.GaldrSession;
import com.renvevex.libballyhooj.client.models.User;

import java.io.Serializable;

/**
 * Mutable builder for HLVideoEntryInfo. The request array starts as an empty NO_REQUEST array, so
 * a built info has a non-null request array unless a caller replaces it.
 */
public class HLVideoEntryInfoBuilder {
    public String sessionId;
    public String sessionToken;
    public String[] contactDisplayNames;
    public String[] contactAvatarUrls;
    public String[] contactIds;
    public GaldrRequestArray galdrRequestArray = new GaldrRequestArray(new String[0], GaldrRequestArray.RequestDirection.NO_REQUEST);

    public HLVideoEntryInfoBuilder() {
    }

    /**
     * Takes over the values the source's getters return, so the new builder starts from the
     * source's session, contacts and request array.
     */
    public HLVideoEntryInfoBuilder(HLVideoEntryInfo source) {
        this.sessionId = source.getSessionId();
        this.sessionToken = source.getSessionToken();
        this.contactDisplayNames = source.getContactDisplayNames();
        this.contactAvatarUrls = source.getContactAvatarUrls();
        this.contactIds = source.getContactIds();
        this.galdrRequestArray = source.getGaldrRequestArray();
    }

    public HLVideoEntryInfoBuilder(String sessionId, String sessionToken) {
        this.sessionId = sessionId;
        this.sessionToken = sessionToken;
    }

    public HLVideoEntryInfo createHLVideoEntryInfo() {
        return new HLVideoEntryInfo(this.sessionId,
                this.sessionToken,
                this.contactDisplayNames,
                this.contactAvatarUrls,
                this.contactIds,
                this.galdrRequestArray);
    }

    public HLVideoEntryInfoBuilder setContactAvatarUrl(String contactAvatarUrl) {
        return setContactAvatarUrls(new String[] {contactAvatarUrl});
    }

    public HLVideoEntryInfoBuilder setContactAvatarUrls(String[] contactAvatarUrls) {
        this.contactAvatarUrls = contactAvatarUrls;
        return this;
    }

    public HLVideoEntryInfoBuilder setContactDisplayName(String contactDisplayName) {
        return setContactDisplayNames(new String[] {contactDisplayName});
    }

    public HLVideoEntryInfoBuilder setContactDisplayNames(String[] contactDisplayNames) {
        this.contactDisplayNames = contactDisplayNames;
        return this;
    }

    /**
     * String.valueOf turns a null id into the string "null" rather than failing.
     */
    public HLVideoEntryInfoBuilder setContactId(Serializable contactId) {
        return setContactIds(new String[] {String.valueOf(contactId)});
    }

    public HLVideoEntryInfoBuilder setContactIds(String[] contactIds) {
        this.contactIds = contactIds;
        return this;
    }

    public HLVideoEntryInfoBuilder setGaldrRequestArray(GaldrRequestArray galdrRequestArray) {
        this.galdrRequestArray = galdrRequestArray;
        return this;
    }

    public HLVideoEntryInfoBuilder setSession(GaldrSession galdrSession) {
        this.sessionId = galdrSession.getId();
        this.sessionToken = galdrSession.getToken();
        return this;
    }

    /**
     * Each contact field is replaced by a one-element array, which drops any earlier multi-contact
     * values.
     */
    public HLVideoEntryInfoBuilder setUser(User user) {
        setContactAvatarUrl(user.getAvatarUrl());
        setContactDisplayName(user.getName());
        setContactId(user.getId());
        return this;
    }

    /**
     * The three arrays stay index-aligned, so position x in each describes users[x]. An empty
     * input gives three empty arrays. A null array or a null element throws a
     * NullPointerException.
     */
    public HLVideoEntryInfoBuilder setUsers(User[] users) {
        String [] avatarUrls = new String[users.length];
        String [] displayNames = new String[users.length];
        String [] ids = new String[users.length];

        for (int x = 0; x < users.length; x++) {
            avatarUrls[x] = users[x].getAvatarUrl();
            displayNames[x] = users[x].getName();
            ids[x] = String.valueOf(users[x].getId());
        }

        setContactAvatarUrls(avatarUrls);
        setContactDisplayNames(displayNames);
        setContactIds(ids);
        return this;
    }
}

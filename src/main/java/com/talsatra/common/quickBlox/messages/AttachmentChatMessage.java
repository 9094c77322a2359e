/*
 * Adds a file to a chat message: url, file name, description and local uri all go into its JSON.
 * The file name or url gives an extension, which is used to spot office documents. getMessageMedia
 * and searchText build on the same fields, and subclasses choose the message type and pass the
 * ticket id.
 */
package com.talsatra.common.quickBlox.messages;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A message that carries a file: its url, file name and description.
 */
public abstract class AttachmentChatMessage extends AbsChatMessage {
    /**
     * Lower case, because getExtension lowercases before the lookup.
     */
    private static final List<String> OFFICE_EXTENSIONS = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx");

    @SerializedName("attachment_url")
    private String mAttachmentUrl;
    @SerializedName("file_name")
    private String mFileName;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("local_uri")
    private String mLocalUri;

    /**
     * The sender id is not set here, unlike in user messages.
     */
    protected AttachmentChatMessage(MessageType messageType, int ticketId) {
        super(messageType);
        setTicketId(ticketId);
    }

    public String getAttachmentUrl() {
        return mAttachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        mAttachmentUrl = attachmentUrl;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    /**
     * The file on this device, until (and after) it is uploaded.
     */
    public String getLocalUri() {
        return mLocalUri;
    }

    public void setLocalUri(String localUri) {
        mLocalUri = localUri;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * The file's extension, lower case, from its name or else its url; empty when it has none.
     */
    public String getExtension() {
        // The file name wins even when it has no extension: a file name "notes" with a url ending
        // in "a.pdf" gives an empty extension.
        String name = getFileName() != null ? getFileName() : getAttachmentUrl();
        if (name == null) {
            return "";
        }
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        // For "files/Report.PDF?v=2" the query is cut to give "files/Report.PDF", the path to give
        // "Report.PDF", and the result is "pdf"; "archive." and "README" both give empty strings.
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot == name.length() - 1 ? "" : name.substring(dot + 1).toLowerCase();
    }

    public boolean isDocumentOfficeType() {
        return OFFICE_EXTENSIONS.contains(getExtension());
    }

    public boolean hasAnnotationsInfo() {
        return false;
    }

    public String getMarkerImageLocation() {
        return getAttachmentUrl();
    }

    /**
     * The urls of the message's files.
     */
    public List<String> getMessageMedia() {
        // An immutable list of zero or one url.
        return getAttachmentUrl() == null ? Collections.emptyList() : Collections.singletonList(getAttachmentUrl());
    }

    @Override
    public boolean searchText(String query) {
        // Case-insensitive substring match on file name or description; a null field never
        // matches.
        return (mFileName != null && mFileName.toLowerCase().contains(query.toLowerCase()))
                || (mDescription != null && mDescription.toLowerCase().contains(query.toLowerCase()));
    }
}

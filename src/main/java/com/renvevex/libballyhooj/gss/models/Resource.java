/*
 * An owned item described by a MIME type string and a free-text description, both plain mutable
 * fields set without validation.
 */
package com.renvevex.libballyhooj.gss.models;

public class Resource extends Ownable {

    public String getDescription() {
        return description;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String mimeType;
    public String description;

    public void setDescription(String description) {
        this.description = description;
    }
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}

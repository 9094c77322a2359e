package com.renvevex.libballyhooj.client.models;

/**
 * Kind of link link_create makes: a meet-me link to the user's personal room (MHS), a third-party
 * invite (TPI) or a one-time-use link (OTU).
 */
public enum LinkType {
    MHS("mhs"),
    TPI("tpi"),
    OTU("otu");

    private final String linkString;

    LinkType(String linkString) {
        this.linkString = linkString;
    }

    /** The name sent to the server. */
    public String getLinkString() {
        return linkString;
    }
}

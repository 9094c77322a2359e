/*
 * Immutable event holding a URL and whether to start in the mini view; the one-argument
 * constructor sets startInMiniView to false.
 */
package com.renvevex.lime.hlsdk.models.galdr.events;

public class ConnectToHelpSpaceEvent {
    public final String url;
    public final boolean startInMiniView;

    public ConnectToHelpSpaceEvent(String url) {
        this(url, false);
    }

    public ConnectToHelpSpaceEvent(String url, boolean startInMiniView) {
        this.url = url;
        this.startInMiniView = startInMiniView;
    }

    public String getUrl() {
        return url;
    }

    public boolean isStartInMiniView() {
        return startInMiniView;
    }
}

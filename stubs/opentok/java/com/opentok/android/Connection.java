// Stand-in for the OpenTok Android SDK (video is a device and a cloud service): only the members
// the app calls, without a media engine. Sessions connect and publish locally and carry no media.
package com.opentok.android;

public class Connection {
    private final String connectionId;
    private final String data;
    private final long creationTime;

    public Connection(String connectionId, String data) {
        this.connectionId = connectionId;
        this.data = data;
        this.creationTime = System.currentTimeMillis();
    }

    public String getConnectionId() {
        return connectionId;
    }

    public String getData() {
        return data;
    }

    public long getCreationTime() {
        return creationTime;
    }
}

// Stand-in for the OpenTok Android SDK (video is a device and a cloud service): only the members
// the app calls, without a media engine. Sessions connect and publish locally and carry no media.
package com.opentok.android;

public class Stream {
    public enum StreamVideoType {
        StreamVideoTypeCamera,
        StreamVideoTypeScreen
    }

    private final String streamId;
    private final String name;
    private final Connection connection;
    private final long creationTime;

    public Stream(String streamId, String name, Connection connection) {
        this.streamId = streamId;
        this.name = name;
        this.connection = connection;
        this.creationTime = System.currentTimeMillis();
    }

    public String getStreamId() {
        return streamId;
    }

    public String getName() {
        return name;
    }

    public Connection getConnection() {
        return connection;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public boolean hasVideo() {
        return true;
    }

    public boolean hasAudio() {
        return true;
    }
}

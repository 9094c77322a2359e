// Stand-in for the OpenTok Android SDK (video is a device and a cloud service): only the members
// the app calls, without a media engine. Sessions connect and publish locally and carry no media.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A session that connects at once on this device: connect starts the audio device's renderer and
 * reports onConnected (disconnect stops it), publish gives the publisher its stream, and no remote
 * streams ever arrive.
 */
public class Session {

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError error);
    }

    public interface ConnectionListener {
        void onConnectionCreated(Session session, Connection connection);

        void onConnectionDestroyed(Session session, Connection connection);
    }

    private final Context context;
    private final String apiKey;
    private final String sessionId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PublisherKit> publishers = new ArrayList<>();
    private SessionListener sessionListener;
    private ConnectionListener connectionListener;
    private Connection connection;

    protected Session(Context context, String apiKey, String sessionId) {
        this.context = context;
        this.apiKey = apiKey;
        this.sessionId = sessionId;
    }

    public static class Builder {
        private final Context context;
        private final String apiKey;
        private final String sessionId;

        public Builder(Context context, String apiKey, String sessionId) {
            this.context = context;
            this.apiKey = apiKey;
            this.sessionId = sessionId;
        }

        /**
         * The flag is ignored and the builder comes back unchanged, whereas the SDK's builder uses
         * it to turn on IP whitelisting for the session.
         */
        public Builder setIpWhitelist(boolean enabled) {
            return this;
        }

        public Session build() {
            return new Session(context, apiKey, sessionId);
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public Connection getConnection() {
        return connection;
    }

    public void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }

    public void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    /**
     * The connection is made on the main thread without checking the token or reaching any server,
     * so onError and the ConnectionListener are never called, whereas the SDK connects to its
     * cloud and can fail.
     */
    public void connect(String token) {
        handler.post(() -> {
            connection = new Connection(UUID.randomUUID().toString(), token);
            // the engine plays the session through the app's audio device
            BaseAudioDevice device = AudioDeviceManager.getAudioDevice();
            if (device != null) {
                device.initRenderer();
                device.startRenderer();
            }
            if (sessionListener != null) {
                sessionListener.onConnected(this);
            }
        });
    }

    public void disconnect() {
        handler.post(() -> {
            for (PublisherKit publisher : new ArrayList<>(publishers)) {
                publisher.detachFromSession();
            }
            publishers.clear();
            BaseAudioDevice device = AudioDeviceManager.getAudioDevice();
            if (connection != null && device != null) {
                device.stopRenderer();
                device.destroyRenderer();
            }
            connection = null;
            if (sessionListener != null) {
                sessionListener.onDisconnected(this);
            }
        });
    }

    public void publish(PublisherKit publisher) {
        publishers.add(publisher);
        handler.post(() -> publisher.attachToSession(connection));
    }

    public void unpublish(PublisherKit publisher) {
        publishers.remove(publisher);
        publisher.detachFromSession();
    }

    public void subscribe(SubscriberKit subscriber) {
        handler.post(subscriber::attachToSession);
    }

    public void unsubscribe(SubscriberKit subscriber) {
        subscriber.detachFromSession();
    }
}

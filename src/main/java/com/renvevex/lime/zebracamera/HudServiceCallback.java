package com.renvevex.lime.zebracamera;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.quavirix.hudservice.ByteFrame;
import com.quavirix.hudservice.IHudService;

/**
 * What the HUD service reports back: the headset connection and each camera JPEG. It is the binder
 * the app registers with the service; the service calls reportConnected and reportJpeg, and the
 * events run on the looper the callback was made with. The connector reports binding changes
 * through onServiceConnectionChanged.
 */
public abstract class HudServiceCallback extends Binder implements IInterface {
    public static final String DESCRIPTOR = "com.quavirix.hudservice.IHudServiceCallback";
    static final int TRANSACTION_onConnected = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_onJpeg = IBinder.FIRST_CALL_TRANSACTION + 1;

    /**
     * When set, the connector sends the service's events here in place of this callback.
     */
    public HudServiceCallbackDelegate delegate;

    private final Handler handler;

    public HudServiceCallback(Looper looper) {
        handler = new Handler(looper);
        attachInterface(this, DESCRIPTOR);
    }

    public abstract void onConnected(boolean connected);

    public abstract void onJpeg(ByteFrame frame);

    public abstract void onServiceConnectionChanged(boolean inited, IHudService service, Intent intent);

    /**
     * Called by the service: the headset was connected or disconnected.
     */
    public void reportConnected(final boolean connected) {
        handler.post(() -> onConnected(connected));
    }

    /**
     * Called by the service: a camera JPEG arrived.
     */
    public void reportJpeg(final ByteFrame frame) {
        handler.post(() -> onJpeg(frame));
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case TRANSACTION_onConnected:
                data.enforceInterface(DESCRIPTOR);
                reportConnected(data.readInt() != 0);
                return true;
            case TRANSACTION_onJpeg:
                data.enforceInterface(DESCRIPTOR);
                reportJpeg(data.readInt() != 0 ? ByteFrame.CREATOR.createFromParcel(data) : null);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * The callback behind a binder the service received: the object itself in the same process,
     * else one that forwards the reports over the binder.
     */
    public static HudServiceCallback asCallback(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof HudServiceCallback) {
            return (HudServiceCallback) local;
        }
        return new Remote(binder);
    }

    private static final class Remote extends HudServiceCallback {
        private final IBinder remote;

        Remote(IBinder remote) {
            super(Looper.getMainLooper());
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        private void send(int code, Parcel data) {
            try {
                remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
            } catch (RemoteException ignored) {
                // the app is gone; nothing to report to
            } finally {
                data.recycle();
            }
        }

        @Override
        public void reportConnected(boolean connected) {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(connected ? 1 : 0);
            send(TRANSACTION_onConnected, data);
        }

        @Override
        public void reportJpeg(ByteFrame frame) {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            if (frame != null) {
                data.writeInt(1);
                frame.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            send(TRANSACTION_onJpeg, data);
        }

        @Override
        public void onConnected(boolean connected) {
        }

        @Override
        public void onJpeg(ByteFrame frame) {
        }

        @Override
        public void onServiceConnectionChanged(boolean inited, IHudService service, Intent intent) {
        }
    }
}

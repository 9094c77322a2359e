/*
 * Defines the calls a client makes on the HUD service and carries them over binder by hand. A
 * client wraps the service's IBinder with Stub.asInterface; from another process that gives a
 * Proxy, which writes the interface token and arguments into a Parcel, sends it under a
 * transaction code and reads the reply. On the service side Stub.onTransact checks the token,
 * decodes the arguments in the same order, calls the abstract method, then writes a no-exception
 * header and any result. Both sides rely on the same code numbers and the same write and read
 * order.
 */
package com.quavirix.hudservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.renvevex.lime.zebracamera.HudServiceCallback;

import java.util.List;

/**
 * The binder interface of the HUD service app: the head-mounted display and its camera. Written by
 * hand in the form aidl generates: Stub is the service side, Stub.Proxy the client side.
 */
public interface IHudService extends IInterface {
    /**
     * Written first in each request and checked by enforceInterface; also the key
     * queryLocalInterface uses to find a Stub in the same process.
     */
    String DESCRIPTOR = "com.quavirix.hudservice.IHudService";

    boolean isInited() throws RemoteException;

    /**
     * The service reports the headset connection and each camera JPEG to the callback.
     */
    void registerCallback(HudServiceCallback callback) throws RemoteException;

    List<CameraResolution> getSupportedCameraResolutions() throws RemoteException;

    void setCameraResolution(CameraResolution resolution) throws RemoteException;

    void startRawCameraCapture() throws RemoteException;

    void stopCamera() throws RemoteException;

    void clearHudDisplay() throws RemoteException;

    void sendBufferToHud(ByteFrame frame) throws RemoteException;

    abstract class Stub extends Binder implements IHudService {
        /**
         * Consecutive codes from isInited to sendBufferToHud; the range check in onTransact uses
         * the first and last, and sendBufferToHud has no case of its own but is served by the
         * switch's default branch.
         */
        static final int TRANSACTION_isInited = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getSupportedCameraResolutions = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setCameraResolution = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_startRawCameraCapture = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_stopCamera = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_clearHudDisplay = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_sendBufferToHud = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            // Registers this object under DESCRIPTOR, so asInterface in the same process gets it
            // back directly instead of a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static IHudService asInterface(IBinder obj) {
            // A null binder gives null rather than a Proxy.
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // Within the service's own process this is the Stub itself, so calls go straight to it
            // with no parceling.
            if (local instanceof IHudService) {
                return (IHudService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The binder interface-descriptor query is answered here, ahead of the token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface's range go to Binder's own handling.
            if (code < TRANSACTION_isInited || code > TRANSACTION_sendBufferToHud) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the request was not written with DESCRIPTOR as its
            // token.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_isInited:
                    boolean inited = isInited();
                    reply.writeNoException();
                    // The boolean travels as an int, 1 or 0; Proxy.isInited reads any nonzero
                    // value as true.
                    reply.writeInt(inited ? 1 : 0);
                    return true;
                case TRANSACTION_registerCallback:
                    // The callback arrives as a binder and is handed to
                    // HudServiceCallback.asCallback before registration.
                    registerCallback(HudServiceCallback.asCallback(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getSupportedCameraResolutions:
                    List<CameraResolution> resolutions = getSupportedCameraResolutions();
                    reply.writeNoException();
                    // Writes the element count and then each element through
                    // CameraResolution.writeToParcel; a null list is written as -1 and reads back
                    // as null on the client.
                    reply.writeTypedList(resolutions);
                    return true;
                case TRANSACTION_setCameraResolution:
                    // A leading int flags presence: 0 means the client sent null, matching
                    // Proxy.setCameraResolution.
                    CameraResolution resolution = data.readInt() != 0
                            ? CameraResolution.CREATOR.createFromParcel(data) : null;
                    setCameraResolution(resolution);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startRawCameraCapture:
                    startRawCameraCapture();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopCamera:
                    stopCamera();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_clearHudDisplay:
                    clearHudDisplay();
                    reply.writeNoException();
                    return true;
                default:
                    // After the range check only sendBufferToHud's code can reach here; a leading
                    // 0 flag gives a null frame.
                    ByteFrame frame = data.readInt() != 0 ? ByteFrame.CREATOR.createFromParcel(data) : null;
                    sendBufferToHud(frame);
                    reply.writeNoException();
                    return true;
            }
        }

        private static class Proxy implements IHudService {
            /**
             * The service's binder; asBinder returns it, so the Proxy parcels as that binder.
             */
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends a filled request and returns the reply positioned after its exception header.
             * The request is recycled in every case; the reply is recycled here only on failure,
             * otherwise the caller reads and recycles it.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flag 0 makes a two-way call that blocks until the service has replied.
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception the service wrote into the reply; on success this just
                    // skips the no-exception header.
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            /**
             * Every Proxy method starts its request here, so each carries the token that
             * enforceInterface checks.
             */
            private Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public boolean isInited() throws RemoteException {
                Parcel reply = call(TRANSACTION_isInited, request());
                boolean inited = reply.readInt() != 0;
                reply.recycle();
                return inited;
            }

            @Override
            public void registerCallback(HudServiceCallback callback) throws RemoteException {
                Parcel data = request();
                // The callback goes as a binder object, which onTransact reads back with
                // readStrongBinder.
                data.writeStrongBinder(callback);
                call(TRANSACTION_registerCallback, data).recycle();
            }

            @Override
            public List<CameraResolution> getSupportedCameraResolutions() throws RemoteException {
                Parcel reply = call(TRANSACTION_getSupportedCameraResolutions, request());
                // Reads the count and elements written by writeTypedList in onTransact; gives null
                // when the service returned null.
                List<CameraResolution> resolutions = reply.createTypedArrayList(CameraResolution.CREATOR);
                reply.recycle();
                return resolutions;
            }

            @Override
            public void setCameraResolution(CameraResolution resolution) throws RemoteException {
                Parcel data = request();
                // The presence flag comes before the fields, as onTransact reads it first.
                if (resolution != null) {
                    data.writeInt(1);
                    resolution.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                call(TRANSACTION_setCameraResolution, data).recycle();
            }

            @Override
            public void startRawCameraCapture() throws RemoteException {
                call(TRANSACTION_startRawCameraCapture, request()).recycle();
            }

            @Override
            public void stopCamera() throws RemoteException {
                call(TRANSACTION_stopCamera, request()).recycle();
            }

            @Override
            public void clearHudDisplay() throws RemoteException {
                call(TRANSACTION_clearHudDisplay, request()).recycle();
            }

            @Override
            public void sendBufferToHud(ByteFrame frame) throws RemoteException {
                Parcel data = request();
                if (frame != null) {
                    data.writeInt(1);
                    frame.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                call(TRANSACTION_sendBufferToHud, data).recycle();
            }
        }
    }
}

/*
 * Receives HUD service callbacks on the main looper and updates the shared HudCameraController
 * state. A connection change stores the flag, notifies the listener and tries to start capture. A
 * service change stores the service and may prompt the user with a toast or by launching an
 * intent. Incoming JPEG frames are throttled and queued for decoding on the controller's handler.
 */
package hl.zebracamera.hud;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import com.quavirix.hudservice.ByteFrame;
import com.quavirix.hudservice.IHudService;
import com.renvevex.lime.zebracamera.HudServiceCallback;
import com.renvevex.lime.zebracamera.ZebraCameraListener;

import timber.log.Timber;

public final class HudEventHandler
		extends HudServiceCallback
{
	public final HudCameraController controller;

	public HudEventHandler(final HudCameraController controller, final Looper mainLooper)
	{
		super(mainLooper);
		this.controller = controller;
	}

    @Override
	public final void onConnected(final boolean connected)
	{
		// The flag is stored before startCameraIfReady runs, so that method sees the new value.
		controller.connected = connected;
		final ZebraCameraListener listener = controller.listener;
        if (listener != null) {
            Timber.d("ANDRSDK-1079 onHeadsetConnected: %s", connected);

			listener.camera.onConnected(connected);
        }

		if (connected)
			controller.startCameraIfReady();
	}

	@Override
	public final void onJpeg(final ByteFrame frame)
	{
		/* Throttle incoming frames to roughly 30 per second. */
		if (SystemClock.elapsedRealtime() - controller.lastFrameTime > 33) {
			// Frames that arrive within 33 ms of the last accepted one are dropped. The timestamp
			// is updated before the handler check, so a frame dropped for lack of a handler still
			// counts.
			controller.lastFrameTime = SystemClock.elapsedRealtime();
			if (controller.handler == null)
				return;

			// Pending decodes are discarded, so only the newest frame is decoded when the worker
			// falls behind.
			controller.handler.removeCallbacksAndMessages(null);
			controller.handler.post(new JpegDecodeTask(this, frame));
		}
	}

	@Override
	public final void onServiceConnectionChanged(
			final boolean inited,
			final IHudService service,
			final Intent intent)
	{
		Timber.d("ANDRSDK-1079 onServiceConnectionChanged");

		controller.hudService = service;

		// Without a service and without an intent, nothing could be bound or launched, so the user
		// is told to install the companion app.
		if (!inited && intent == null) {
			if (controller.listener != null)
				Toast.makeText(controller.listener.activity, "Six15 ST1 app must be installed.", Toast.LENGTH_LONG).show();
		}

		// A non-null intent is launched from the listener's activity so the user can open that
		// app.
		if (intent == null || controller.listener == null)
			return;
		Timber.d("ANDRSDK-1079 onServiceAppNeedsPermissions");

		controller.listener.activity.startActivity(intent);
	}
}

/*
 * Holds the shared state of the HUD link: the bound service, the connection flag, the listener,
 * the throttling time and the last bitmap shown. HudEventHandler sets hudService and connected
 * from service callbacks, then calls startCameraIfReady, which picks a resolution and starts raw
 * capture. Incoming frames are decoded on the handler thread and delivered through mainHandler.
 * sendBitmapToHud works the other way: it fits a bitmap into a 640 by 400 JPEG frame and pushes it
 * to the service.
 */
package hl.zebracamera.hud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.RemoteException;

import com.quavirix.hudservice.ByteFrame;
import com.quavirix.hudservice.CameraResolution;
import com.quavirix.hudservice.IHudService;
import com.renvevex.lime.zebracamera.ZebraCameraListener;

import java.io.ByteArrayOutputStream;
import java.util.List;

import timber.log.Timber;

public final class HudCameraController
{
    public ZebraCameraListener listener;
	public final HudServiceConnector connector;
	public Handler handler = null;
    public HandlerThread handlerThread;

	public final Handler mainHandler;

    public final ByteArrayOutputStream jpegStream;
    public final ByteFrame frame;
    public final Paint paint;
    /**
     * Elapsed-realtime milliseconds of the last frame accepted by HudEventHandler.onJpeg. The
     * starting value of zero lets the first frame through.
     */
    public long lastFrameTime = 0;

    /**
     * The bitmap currently shown. BitmapDeliveryTask recycles it when a different bitmap replaces
     * it.
     */
    public Bitmap lastBitmap;
    public IHudService hudService;
    public boolean connected;

    public HudCameraController(final Context context, ZebraCameraListener listener)
    {
        final HudEventHandler eventHandler = new HudEventHandler(this, Looper.getMainLooper());

        this.listener = listener;
		mainHandler = new Handler(Looper.getMainLooper());
        connector = new HudServiceConnector(context.getApplicationContext(), eventHandler);
        jpegStream = new ByteArrayOutputStream();
        frame = new ByteFrame();
        // FILTER_BITMAP_FLAG smooths the scaled drawing in sendBitmapToHud.
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    public final void startCameraIfReady()
	{
		// Capture is attempted only when a service object is held, the headset reports connected,
		// a listener is set and its camera is open.
		if (hudService != null && connected) {
			final ZebraCameraListener listener = this.listener;
			if (listener != null) {
				Timber.d("ANDRSDK-1079 isReadyForCamera");
				if (listener.camera.isCameraOpen()) {
					try {
						List<CameraResolution> supportedResolutions = hudService.getSupportedCameraResolutions();
						if (supportedResolutions != null) {
							/* Use the first supported resolution, if any. */
							CameraResolution resolution;
							if (supportedResolutions.size() == 0) {
								resolution = null;
							} else {
								resolution = supportedResolutions.get(0);
							}

							// The resolution is set before capture starts, and an empty list
							// leaves capture off.
							if (resolution != null) {
								hudService.setCameraResolution(resolution);
								hudService.startRawCameraCapture();
							}
						}
					} catch (RemoteException | IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public final void sendBitmapToHud(final Bitmap b)
	{
		final Rect srcRect = new Rect(0, 0, b.getWidth(), b.getHeight());
		final float srcRectWidth = srcRect.width();
		final float srcRectHeight = srcRect.height();

		final Matrix matrix = new Matrix();
		final float hudWidth = 640;
		final float hudHeight = 400;
		// The scale fits the source inside the HUD and keeps its aspect ratio. For example, a
		// 1280x720 source gives min(400/720, 640/1280) = min(0.556, 0.5) = 0.5.
		final float scale = Math.min(hudHeight / srcRectHeight, hudWidth  / srcRectWidth);

		// The translate is applied before the scale, so the offset is in source units. For the
		// same example, (640/0.5 − 1280)/2 = 0 horizontally and (800 − 720)/2 = 40 vertically,
		// which the scale turns into 20 pixels of border at top and bottom.
		matrix.postTranslate((hudWidth / scale - srcRectWidth) / 2, (hudHeight / scale - srcRectHeight) / 2);
		matrix.postScale(scale, scale);

		// A new 640 by 400 target is allocated on each call, and the source is drawn into it
		// through the matrix.
		final Bitmap hudBitmap = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(hudBitmap);
		canvas.drawBitmap(b, matrix, paint);
		hudBitmap.compress(Bitmap.CompressFormat.JPEG, 95, jpegStream);
		frame.set_byte(jpegStream.toByteArray());
		// The stream is shared across calls, so it is reset after its bytes are copied out, which
		// leaves it empty for the next frame.
		jpegStream.reset();

		if (hudService != null) {
			try {
				hudService.sendBufferToHud(frame);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}

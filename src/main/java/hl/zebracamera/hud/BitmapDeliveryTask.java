/*
 * Runs on the main thread to hand a decoded camera bitmap to the listener and to recycle the
 * bitmap it replaces.
 */
package hl.zebracamera.hud;

import android.graphics.Bitmap;

import com.renvevex.lime.zebracamera.ZebraCameraListener;

public final class BitmapDeliveryTask
	implements Runnable
{
	public final HudCameraController controller;
	public final Bitmap bitmap;

	public BitmapDeliveryTask(
            final HudCameraController controller,
            final Bitmap bitmap)
	{
        this.controller = controller;
		this.bitmap = bitmap;
	}

	@Override
	public final void run()
	{
		final ZebraCameraListener listener = controller.listener;
		if (listener != null) {
            if (bitmap != null)
                listener.camera.onCameraImage(bitmap);

            // A bitmap is not recycled when the same one arrives twice. When no listener is set,
            // the old bitmap is overwritten without being recycled.
            if (controller.lastBitmap != null && controller.lastBitmap != bitmap) {
                controller.lastBitmap.recycle();
            }
		}
		controller.lastBitmap = bitmap;
	}
}

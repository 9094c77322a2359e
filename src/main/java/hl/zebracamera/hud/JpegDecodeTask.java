/*
 * Decodes one JPEG frame from the HUD on the controller's handler thread and posts the result to
 * the main thread for delivery.
 */
package hl.zebracamera.hud;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quavirix.hudservice.ByteFrame;

public final class JpegDecodeTask
	implements Runnable
{
	public final HudEventHandler handler;
	public final ByteFrame frame;

	public JpegDecodeTask(
			final HudEventHandler handler,
			final ByteFrame frame)
	{
		this.handler = handler;
		this.frame = frame;
	}

	@Override
	public final void run()
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A failed decode yields null. BitmapDeliveryTask still stores a null bitmap as the last
		// bitmap but does not pass it to the listener.
		final Bitmap bitmap = BitmapFactory.decodeByteArray(frame.jpgBuffer, 0, frame.jpgBuffer.length);

		/* Hand the decoded bitmap over to the main thread. */
		handler.controller.mainHandler.post(new BitmapDeliveryTask(handler.controller, bitmap));
	}
}

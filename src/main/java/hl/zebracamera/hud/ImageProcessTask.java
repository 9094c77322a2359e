/*
 * Uses the ImageHandlerThread's busy flag as a guard, so a frame is converted and pushed to the
 * controller only when no other run is in progress.
 */
package hl.zebracamera.hud;

import android.graphics.Bitmap;
import android.media.ImageReader;
import android.os.RemoteException;

import timber.log.Timber;

/**
 * Takes the latest image from the reader and sends it to the HUD.
 */
public final class ImageProcessTask
	implements Runnable
{
	public final ImageHandlerThread processor;
	public final ImageReader reader;
	public final HudCameraController controller;

	public ImageProcessTask(
			final ImageHandlerThread processor,
			final ImageReader reader,
			final HudCameraController controller)
	{
		this.processor = processor;
		this.reader = reader;
		this.controller = controller;
	}

	@Override
	public final void run()
	{
		// The run is skipped while another run is converting, and also before the thread's handler
		// exists.
		if (processor.busy.get())
			return;
		if (processor.handler == null)
			return;
		processor.busy.set(true);
		processor.latestBitmap = processor.acquireBitmap(reader);
        if (processor.latestBitmap != null) {
            try {
                if (false) {
                    throw new RemoteException();
                }

                controller.sendBitmapToHud(processor.latestBitmap);
            } catch (RemoteException e1) {
                Timber.e(e1, "andrsdk-105 DEAD OBJECT EXCEPTION");
            }
        }
		// The flag is cleared even when no image was available, so the next run can proceed.
		processor.busy.set(false);
	}
}

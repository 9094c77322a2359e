/*
 * Runs a background looper that turns ImageReader frames into bitmaps. The handler is created only
 * once the looper is prepared, so it stays null until the thread has started. busy is the guard
 * ImageProcessTask sets around each frame, and quitSafely clears it.
 */
package hl.zebracamera.hud;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

public final class ImageHandlerThread extends HandlerThread
{
	public Handler handler;
	public final AtomicBoolean busy = new AtomicBoolean(false);

	public final Point size;
	public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

	public Bitmap latestBitmap;

	/**
	 * Constructor.
	 * @param size image size.
	 */
	public ImageHandlerThread(final Point size)
	{
		super("push_image_handler_thread");
		Point point = new Point(0, 0);

		this.size = size;
	}

	@Override
	public final void onLooperPrepared()
	{
		super.onLooperPrepared();
		handler = new Handler(getLooper());
	}

	@Override
	public final boolean quitSafely()
	{
		Timber.d("andrsdk-105 quitSafely");
		busy.set(false);
		return super.quitSafely();
	}

	public final Bitmap acquireBitmap(final ImageReader reader)
	{
		final Image image = reader.acquireLatestImage();
		if (image == null)
			return null;
		final Image.Plane[] planes = image.getPlanes();
		final ByteBuffer buffer = planes[0].getBuffer();
		buffer.rewind();
		final int pixelStride  = planes[0].getPixelStride();
		final int rowStride = planes[0].getRowStride();
		// Bytes of padding per row beyond the image width. For example, 4-byte pixels, a width of
		// 100 and a row stride of 416 give 16.
		final int rowPadding = rowStride - pixelStride * size.x;

		Bitmap bitmap = null;
		int width;
		int height;
		if (pixelStride > 0) {
			// The bitmap is widened to cover the padding so copyPixelsFromBuffer takes whole rows.
			// With that example the width is 16/4 + 100 = 104.
			width = rowPadding / pixelStride + size.x;
			height = size.y;
			bitmap = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
			bitmap.copyPixelsFromBuffer(buffer);
			image.close();
		}
		return bitmap;
	}
}

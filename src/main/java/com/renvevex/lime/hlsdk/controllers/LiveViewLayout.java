/*
 * Abstract driver for a merged image view. Attaching it to a view does several things: it finds
 * the image view by id, registers for EventBus events, runs setup with the current state render
 * data, and creates a RenderScript blend script once. It then starts a background loop that calls
 * updateBitmaps every 75 ms and posts setImageBitmaps to the view's UI handler until the view is
 * detached. The subscribed events re-run setup. The helpers turn I420 frames into quarter-scale
 * bitmaps through NV21 and JPEG.
 */
package com.renvevex.lime.hlsdk.controllers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlend;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.renvevex.lime.hlsdk.misc.PictureManager;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;
import com.renvevex.lime.hlsdk.models.gss.events.DocSharingResourceReadyEvent;
import com.renvevex.lime.hlsdk.models.gss.events.ParticipantStreamChangedEvent;
import com.renvevex.lime.hlsdk.models.gss.events.PhotoResourceEvent;
import com.renvevex.lime.hlsdk.models.renderer.BufferHandle;
import com.renvevex.lime.hlsdk.models.renderer.BufferRing;
import com.renvevex.lime.hlsdk.models.renderer.StateRenderData;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

abstract public class LiveViewLayout {
    /**
     * The id is only resolved to a view in onAttachedToWindow.
     */
    public LiveViewLayout(int mergeViewId) {
        Timber.d("andrsdk-111 it's being created");
        this.mergeViewId = mergeViewId;

    }
    final int mergeViewId;
    AppCompatImageView mergedImageView;
    /**
     * Created once on the first attach and kept for later attaches; the blend works on
     * 4-byte-per-pixel elements.
     */
    RenderScript mergeScript;
    ScriptIntrinsicBlend scriptIntrinsicBlend;

    long timestampLeft = 0;
    long timestampRight = 0;

    /**
     * Shared by every decode; getBitmapFromNv21 overwrites its inBitmap, inSampleSize and
     * inMutable fields on each call.
     */
    BitmapFactory.Options options = new BitmapFactory.Options();
    /**
     * Reused by each JPEG compression and reset after its bytes are copied, so frames never
     * accumulate in it.
     */
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    byte[] vu;
    YuvImage yuvImage;
    private ByteBuffer clone;
    @Nullable
    Bitmap rightBitmap, leftBitmap;
    boolean isPhotoMode;

    BufferRing leftRing, rightRing;
    int localWidth, localHeight, remoteHeight, remoteWidth;
    /**
     * Copies the original's whole capacity into one cached buffer, because clear() resets position
     * to 0 and limit to capacity. A new buffer, direct or heap to match the original, is allocated
     * only when none exists or the cached limit is below the original's. Both buffers are left
     * cleared, and later calls return the same object with its contents replaced.
     */
    private ByteBuffer clone(ByteBuffer original) {
        if (clone == null || clone.limit() < original.limit()) clone = original.isDirect()
                ? ByteBuffer.allocateDirect(original.capacity())
                : ByteBuffer.allocate(original.capacity());
        original.clear();
        clone.clear();
        clone.put(original);
        original.clear();
        clone.clear();
        return clone;
    }

    /**
     * Called on attach and on each subscribed event, always with the current state render data.
     */
    abstract public void setup(StateRenderData renderData);

    /**
     * Reads width, height and strides from the handle's buffer, converts the I420 data to NV21,
     * and decodes that at the same size.
     */
    public Bitmap getBitmapFromI420(BufferHandle bufferHandle, Bitmap bitmap) {
        ByteBuffer iByteBuffer = bufferHandle.getBufferData();
        int cloneWidth = bufferHandle.getBuffer().getWidth();
        int cloneHeight = bufferHandle.getBuffer().getHeight();
        int cloneStrideY = bufferHandle.getBuffer().getYStride();
        int cloneStrideUV = bufferHandle.getBuffer().getUvStride();
        byte[] nv21Bytes = PictureManager.getInstance().convertI420ToNV21(iByteBuffer, cloneWidth, cloneHeight, cloneStrideY, cloneStrideUV);
        return getBitmapFromNv21(nv21Bytes, bitmap, cloneWidth, cloneHeight);
    }

    /**
     * Compresses the full frame to JPEG at quality 50, then decodes it with inSampleSize 4. For
     * example, a 640x480 frame becomes a 160x120 mutable bitmap.
     */
    public Bitmap getBitmapFromNv21(byte[] iByteBuffer, Bitmap bitmap, int cloneWidth, int cloneHeight) {
        Rect srcRect = new Rect(0, 0, cloneWidth, cloneHeight);
        YuvImage yuvImage = new YuvImage(iByteBuffer, ImageFormat.NV21, cloneWidth, cloneHeight, null);
        yuvImage.compressToJpeg(srcRect, 50, outputStream);
        byte[] bytes = outputStream.toByteArray();
        // Integer division sets the reuse threshold: for a 640x480 frame the old bitmap must be at
        // least 160 wide and 120 high.
        if (bitmap != null && bitmap.getHeight() >= cloneHeight / 4 && bitmap.getWidth() >= cloneWidth / 4) {
            options.inBitmap = bitmap;
        } else {
            Timber.d("andrsdk-84 not reusing myBitmap");
            options.inBitmap = null;
        }
        options.inSampleSize = 4;
        options.inMutable = true;
        // The JPEG bytes are already copied, so clearing here readies the stream for the next
        // frame.
        outputStream.reset();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * Runs on the background loop thread once per cycle, before setImageBitmaps is posted to the
     * UI handler.
     */
    abstract public void updateBitmaps();

    abstract public void updateRightBitmap(BufferRing bufferRing);

    abstract public void updateLeftBitmap(BufferRing bufferRing);

    abstract public void setImageBitmaps();


    public void onAttachedToWindow(View view) {
        Timber.d("andrsdk-111 onAttachedToWindow");
        mergedImageView = view.findViewById(mergeViewId);
        // In a layout preview this shows a blue 640x480 placeholder and returns before
        // registering, creating the script or starting the loop.
        if (view.isInEditMode()) {
            Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            mergedImageView.setImageBitmap(bitmap);
            return;
        }
        EventBus.getDefault().register(this);
        Timber.d("andrsdk-111 start");
        // Render data may not exist yet on attach; the later events call setup again.
        try {
            setup(HLGssVideoManager.INSTANCE.getStateRenderData());
        } catch (NullPointerException e) {
            Timber.w(e, "andrsdk-111 render data not ready yet");
        }
        if (mergeScript == null) {
            mergeScript = RenderScript.create(view.getContext());
            scriptIntrinsicBlend = ScriptIntrinsicBlend.create(mergeScript, Element.U8_4(mergeScript));
        }
        Thread thread = new Thread() {
            @Override
            public void run() {
                Timber.d("andrsdk-83 run on thread");
                // Checked before each cycle, so detaching during the sleep still lets one more
                // update run.
                while (view.isAttachedToWindow()) {
                    try {
                        // An interrupt only logs and the loop continues; only detaching ends it.
                        Thread.sleep(75);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    updateBitmaps();
                    try {
                        // getHandler returns null once the view is detached, which throws here.
                        view.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                setImageBitmaps();
                            }
                        });
                    } catch (NullPointerException ignore) {
                        //The parent view has been destroyed in the meantime, no need to update the bitmaps
                    }
                }
                Timber.d("andrsdk-83 END THREAD");
            }
        };
        thread.start();

    }
    @Subscribe
    public void onDocumentSharingResourceReady(DocSharingResourceReadyEvent docSharingEvent) {
        Timber.d("andrsdk-83 onDocumentSharingResourceReady");
        setup(HLGssVideoManager.INSTANCE.getStateRenderData());
    }
    /**
     * This undoes the register in onAttachedToWindow; the drawing loop stops on its own when the
     * view is no longer attached.
     */
    public void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
    }
    @Subscribe
    public void onParticipantStreamIdChanged(ParticipantStreamChangedEvent event) {
        setup(HLGssVideoManager.INSTANCE.getStateRenderData());
    }
    @Subscribe
    public void onPhotoResourceEvent(PhotoResourceEvent event) {
        Timber.d("andrsdk-87 onPhotoResourceEvent %s", event.usePhotoState);
        int usePhotoState = event.usePhotoState;
        // Only states 0 and 5 re-run setup; every other value is ignored.
        if(usePhotoState == 0
        || usePhotoState == 5) {
            setup(HLGssVideoManager.INSTANCE.getStateRenderData());
        }
    }
}

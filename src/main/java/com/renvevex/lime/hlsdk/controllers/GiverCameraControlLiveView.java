/*
 * Builds one merged frame for display. The local camera image comes from the local I420 ring and
 * is blended with the remote image, which comes from the ARGB ring in photo mode or from the
 * receiver's I420 stream otherwise. setup must run first to choose the rings. updateBitmaps then
 * reads frames from each ring, converts them to bitmaps and blends them with a RenderScript
 * multiply, reusing allocations while the bitmap sizes stay the same. setImageBitmaps shows the
 * result in mergedImageView.
 */
package com.renvevex.lime.hlsdk.controllers;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;
import com.renvevex.lime.hlsdk.models.renderer.Buffer;
import com.renvevex.lime.hlsdk.models.renderer.BufferHandle;
import com.renvevex.lime.hlsdk.models.renderer.BufferManager;
import com.renvevex.lime.hlsdk.models.renderer.BufferRing;
import com.renvevex.lime.hlsdk.models.renderer.StateRenderData;

import timber.log.Timber;

class GiverCameraControlLiveView extends LiveViewLayout {
    public GiverCameraControlLiveView(int rotation) {
        super(rotation);
    }
    /**
     * inAllocation holds the remote frame, and outAllocation holds the local frame, which the
     * blend overwrites with the product.
     */
    Allocation inAllocation, outAllocation, allocationRgbOut;
    /**
     * Holds either the blended frame or, when there is nothing to blend, leftBitmap itself.
     */
    Bitmap mergedBitmap;

    @Override
    public void setup(StateRenderData data) {
        BufferManager bufferManager = BufferManager.INSTANCE;

        leftRing = bufferManager.getLocalI420Ring();

        // In photo mode the remote side is the ARGB ring. Otherwise the receiver's stream ID
        // selects an I420 ring, and with no receiver rightRing keeps whatever value it already
        // had.
        if(data.isPhotoMode()){
            Timber.d("andrsdk-83 isPhotoMode true");
            isPhotoMode = true;
            rightRing = bufferManager.getArgbRing();
        }
        else {
            isPhotoMode = false;
            if (data.getReceiver() != null) {
                String streamId = data.getReceiver().getStreamId();
                rightRing = bufferManager.getI420Ring(streamId);
            }
        }
    }

    @Override
    public void setImageBitmaps() {
        mergedImageView.setImageBitmap(mergedBitmap);
    }

    @Override
    public void updateBitmaps() {
        // Both sides are refreshed before merging, so updateMergedBitmap works on the latest frame
        // read from each ring.
        updateRightBitmap(rightRing);
        updateLeftBitmap(leftRing);
        updateMergedBitmap();
    }

    public void updateMergedBitmap() {
        // Falls back to the unblended local frame when either bitmap is still null, or when photo
        // mode is off and the receiver's camera is off.
        if (rightBitmap == null || leftBitmap == null ||
        !(isPhotoMode || HLGssVideoManager.INSTANCE.isParticipantCameraOn(HLGssVideoManager.INSTANCE.getReceiverId()))) {
            mergedBitmap = leftBitmap;
        } else if (rightBitmap.getWidth() < rightBitmap.getHeight()) {
            Bitmap scaledLeftBitmap = getCroppedBitmap(rightBitmap, leftBitmap);
            Bitmap resizedLeftBitmap = Bitmap.createScaledBitmap(scaledLeftBitmap, rightBitmap.getWidth(),
                    rightBitmap.getHeight(), true);

            mergedBitmap = getMergedBitmap(mergeScript, rightBitmap, resizedLeftBitmap);
        } else {
            Bitmap scaledLeftBitmap = Bitmap.createScaledBitmap(leftBitmap, rightBitmap.getWidth(),
                    rightBitmap.getHeight(), true);
            mergedBitmap = getMergedBitmap(mergeScript, rightBitmap, scaledLeftBitmap);

        }
    }

    private Bitmap getMergedBitmap(RenderScript context, Bitmap remoteBitmap, Bitmap localBitmap) {
        // New allocations are built on first use and whenever either bitmap's size differs from
        // the cached dimensions, since each allocation is created with its bitmap's dimensions.
        // Otherwise the pixels are copied into the existing allocations.
        if (inAllocation == null || outAllocation == null
                || remoteWidth != remoteBitmap.getWidth() || remoteHeight != remoteBitmap.getHeight()
                || localWidth != localBitmap.getWidth() || localHeight != localBitmap.getHeight()) {
            Timber.d("andrsdk-84 creating new allocations");
            remoteWidth = remoteBitmap.getWidth();
            remoteHeight = remoteBitmap.getHeight();
            localWidth = localBitmap.getWidth();
            localHeight = localBitmap.getHeight();
            inAllocation = Allocation.createFromBitmap(context, remoteBitmap);
            outAllocation = Allocation.createFromBitmap(context, localBitmap);
        } else {
            inAllocation.copyFrom(remoteBitmap);
            outAllocation.copyFrom(localBitmap);
        }
        // The product is written into outAllocation. It is then copied into a new bitmap sized
        // like remoteBitmap, which localBitmap was already scaled to match.
        scriptIntrinsicBlend.forEachMultiply(inAllocation, outAllocation);
        Bitmap out = Bitmap.createBitmap(remoteBitmap.getWidth(), remoteBitmap.getHeight(),
                remoteBitmap.getConfig());

        outAllocation.copyTo(out);
        return out;
    }

    private Bitmap getCroppedBitmap(Bitmap remoteBitmap, Bitmap localBitmap) {
        // Crops localBitmap around its horizontal centre to remoteBitmap's aspect ratio and keeps the full height.
        // For example, with remoteBitmap 720x1280 (0.5625) and localBitmap 1280x720, width = 405 and offsetX = 640
        // - 202 = 438. If offsetX is not positive, localBitmap is returned uncropped.
        float aspectRatio = (float) remoteBitmap.getWidth() / (float) remoteBitmap.getHeight();
        int width = (int) (aspectRatio * (float) localBitmap.getHeight());

        int offsetX = (localBitmap.getWidth() / 2) - (width / 2);
        if (offsetX > 0) {
            return Bitmap.createBitmap(localBitmap, (localBitmap.getWidth() / 2) - (width / 2), 0,
                    width, localBitmap.getHeight());
        }
        return localBitmap;
    }

    /**
     * Mirrors the bitmap about its centre with a -1 scale on each chosen axis and returns a new
     * filtered bitmap. With neither flag set, the source itself is returned.
     */
    public static Bitmap flipBitmap(Bitmap source, boolean horizontal, boolean vertical)
    {

        if (horizontal || vertical) {
            Matrix matrix = new Matrix();
            matrix.postScale(horizontal ? -1 : 1, vertical ? -1 : 1, source.getWidth() / 2f, source.getHeight() / 2f);
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                    source.getHeight(), matrix, true);
        }
        else {
            return source;
        }
    }

    @Override
    public void updateLeftBitmap(BufferRing leftRing) {
        if (leftRing != null) {
            // getReadBuffer receives the timestamp of the last frame used. A null handle leaves
            // leftBitmap unchanged.
            BufferHandle handle = leftRing.getReadBuffer(timestampLeft);
            if (handle == null) {
                return;
            }
            // Only I420 frames are converted, and the timestamp update and the handle release
            // happen only inside this branch.
            if (handle.getBuffer().getImageType().equals(Buffer.ImageEnum.I420)){
                leftBitmap = getBitmapFromI420(handle, leftBitmap);
                timestampLeft = handle.getBuffer().getTimeStamp();
                handle.release();
            }
        }
    }

    @Override
    public void updateRightBitmap(BufferRing rightRing) {
        if (rightRing != null) {
            BufferHandle handle = rightRing.getReadBuffer(timestampRight);

            if (handle == null) {
                return;
            }
            // ARGB frames use the bitmap held by HLGssVideoManager rather than the buffer's
            // pixels. I420 frames are decoded and then mirrored according to the receiver's flags.
            switch (handle.getBuffer().getImageType()) {
                case ARGB: {
                    rightBitmap = HLGssVideoManager.INSTANCE.getGiveHelpBitmap();
                    break;
                }
                case I420: {
                    rightBitmap = getBitmapFromI420(handle, rightBitmap);
                    StateRenderData.RenderParticipant receiver =
                            HLGssVideoManager.INSTANCE.getStateRenderData().getReceiver();
                    if (receiver != null) {
                        // The receiver's Y mirror flag drives the horizontal flip, and the
                        // negation of its X flag drives the vertical flip. For example, isMirrorY
                        // true and isMirrorX true flips horizontally only.
                        rightBitmap = flipBitmap(rightBitmap, receiver.isMirrorY(), !receiver.isMirrorX());
                    }
                    break;
                }
                default:
                    break;
            }

            // Here the timestamp advances and the handle is released for every image type,
            // including ones that fall through to default.
            timestampRight = handle.getBuffer().getTimeStamp();
            handle.release();
        }
    }
}

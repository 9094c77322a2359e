package com.renvevex.lime.hlsdk.models.renderer.telestration;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.Matrix;
import android.util.SizeF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvevex.libballyhooj.gss.models.WorldPoint;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;
import com.renvevex.lime.hlsdk.models.renderer.RenderModel;
import com.renvevex.lime.hlsdk.models.renderer.Renderable;
import com.renvevex.lime.hlsdk.models.renderer.RenderableManager;
import com.renvevex.lime.hlsdk.models.renderer.ShaderRole;

import java.util.Objects;

public class TelestrationUtil {
    /**
     * Together with the literal 1280 used below, this defines a 1280x720 annotation space,
     * matching the 16:9 ANNOTATION_SPACE_ASPECT_RATIO.
     */
    public static final float REFERENCE_HEIGHT = 720.0f;

    /**
     * Specifies the aspect ratio we use to normalize all functions in annotation space.
     * After normalization, we can presume a consistent space that can then be mapped to device
     * viewports of various aspect ratios.
     */
    public static final float ANNOTATION_SPACE_ASPECT_RATIO = 16.0f / 9.0f;
    /* Transformation Constants */
    public static final float MIN_SCALE_LIMIT = 0.25f;
    public static final float MAX_SCALE_LIMIT = 4.0f;
    public static final float IMAGE_HALF_HEIGHT = 0.5f;
    public static final float DEFAULT_SCALE = 0.4f;
    public static final float DEFAULT_TRANSLATION = 0.5f;
    /**
     * With FAR_PLANE, this gives the orthographic projection a depth range of -100 to 100.
     */
    public static final float NEAR_PLANE = -100f;

    /**
     * Map a point in normalized device coordinates to viewport coordinates.
     *
     * @param ndcPoint the point in normalized device coordinates
     * @param viewport represents viewport's width & height
     * @return the point in viewport coordinates
     */
    public static PointF HLNDCToViewport(final float[] ndcPoint, final Rect viewport) {
        final float width = viewport.width();
        final float height = viewport.height();
        final float x = ndcPoint[0];
        final float y = ndcPoint[1];
        // Maps -1..1 to 0..size without flipping y: NDC (0, -1) on a 1000x500 viewport gives (500,
        // 0).
        return new PointF((x + 1.0f) * width * 0.5f, (y + 1.0f) * height * 0.5f);
    }

    /**
     * @param point          is a two-point user entered which needs to be drawn in the viewport of screen
     * @param dimensionsRect represents viewport's width & height
     * @return homogeneous-image-space point i.e. in between 0 to 1
     */
    @NonNull
    public static PointF makePoint(@NonNull PointF point, @NonNull final RectF dimensionsRect) {
        // Interpolate point from screen-space to annotation-space
        final float widthRatio = ((dimensionsRect.width() / dimensionsRect.height()) * REFERENCE_HEIGHT) / dimensionsRect.width();
        // widthRatio reduces to 720 / height, and the viewport scaled to 720 high is centered in
        // the 1280-wide space. For 1440x1080, widthRatio is 0.667 and the offset is (1280 - 960) /
        // 2 = 160, so x = 0 maps to 0.125 and x = 1440 to 0.875.
        final float screenXOffset = (1280.0f - ((dimensionsRect.width() / dimensionsRect.height()) * REFERENCE_HEIGHT)) / 2.0f;
        final float xPoint = point.x * widthRatio + screenXOffset;
        // Flips y so the top of the screen becomes 1 and the bottom 0.
        final float yPoint = (dimensionsRect.height() - point.y);

        return new PointF(xPoint / 1280.0f, yPoint / dimensionsRect.height());
    }

    /**
     * @param point          a normalized annotation-space point
     * @param dimensionsRect which represents two-pointed dimensions i.f.o width & height of viewport
     * @return the point in screen coordinates
     */
    @NonNull
    public static PointF pointToScreenCoordinates(@NonNull final PointF point, @NonNull final Rect dimensionsRect) {

        final float viewRatio = dimensionsRect.height() / REFERENCE_HEIGHT;
        final float homogeneousWidth = 1280.0f * viewRatio;
        // Reverses the x mapping of makePoint. For 1440x1080 the space is 1920 wide with offset
        // -240, so 0.125 maps back to 0. y is scaled but not flipped.
        final float screenXOffset = (dimensionsRect.width() - homogeneousWidth) / 2.0f;

        final float x = homogeneousWidth * point.x + screenXOffset;
        final float y = point.y * dimensionsRect.height();

        return new PointF(x, y);
    }

    /**
     * Interpolate & scale a virtual rectangle representing the annotation space to the given
     * dimensions of a viewport.
     *
     * @param viewport the device's screen viewport
     * @param annotationToScreenMatrix receives the annotation-to-screen matrix
     */
    public static void annotationSpaceToScreenSpace(@NonNull final Rect viewport, final float[] annotationToScreenMatrix) {

        // Calculate scaling along the width and height
        final float xScale = (ANNOTATION_SPACE_ASPECT_RATIO * viewport.height()) * 1.0f;
        final float yScale = viewport.height() * 1.0f;

        // Create a scale matrix
        final float[] scale = new float[16];
        Matrix.setIdentityM(scale, 0);
        Matrix.scaleM(scale, 0, xScale, yScale, 1.0f);

        // Calculate the offset needed to maybe translate the viewport to match annotation space
        final float xOffset = (viewport.width() * 1.0f - xScale) * 0.5f;
        final float yOffset = 0f;

        // Create the translation matrix
        final float[] translate = new float[16];
        Matrix.setIdentityM(translate, 0);
        Matrix.translateM(translate, 0, xOffset, yOffset, 0.0f);

        // Combine translate & scale
        Matrix.setIdentityM(annotationToScreenMatrix, 0);
        // translate × scale means points are scaled first, then shifted.
        Matrix.multiplyMM(annotationToScreenMatrix, 0,
                translate, 0,
                scale, 0);
    }

    @NonNull
    public static PointF convertScreenCoordinatesToAnnotationSpaceCoordinate(@NonNull final PointF coordinate, @NonNull final RectF dimensionsRect) {
        // y is converted to bottom-up to match the photo transform.
        float[] touchPoint = {coordinate.x, dimensionsRect.height() - coordinate.y, 0.f, 1.f};
        float[] internalMatrix = HLGssVideoManager.INSTANCE.getPhotoTransformationMatrix();
        float canvasRatio = dimensionsRect.width() / dimensionsRect.height();
        float photoRatio = getPhotoAspectRatio();
        // A 4:3 photo on a 16:9 canvas gives 0.75: the photo spans 75% of the width, centered with
        // a 12.5% margin on each side.
        float photoCutoffScale = photoRatio / canvasRatio;
        float photoScaledWidth = dimensionsRect.width() * photoCutoffScale;
        float photoScaledHeight = dimensionsRect.height();
        float photoScreenTranslationX = dimensionsRect.width() * ((1.f - photoCutoffScale) * 0.5f);
        float[] screenPhotoMatrix = new float[16];
        Matrix.setIdentityM(screenPhotoMatrix, 0);
        Matrix.translateM(screenPhotoMatrix, 0, photoScreenTranslationX, 0.f, 0.f);
        Matrix.scaleM(screenPhotoMatrix, 0, photoScaledWidth, photoScaledHeight, 1.f);
        // These three steps express the photo transform in screen pixels (screen-from-photo ×
        // transform × photo-from-screen); inverting it maps a touch back onto the untransformed
        // photo. clone() is passed because multiplyMM's result must not overlap its inputs.
        Matrix.multiplyMM(internalMatrix, 0, screenPhotoMatrix, 0, internalMatrix.clone(), 0);
        Matrix.scaleM(internalMatrix, 0, 1.f / photoScaledWidth, 1.f / photoScaledHeight, 1.f);
        Matrix.translateM(internalMatrix, 0, -photoScreenTranslationX, 0.f, 0.f);
        Matrix.invertM(internalMatrix, 0, internalMatrix, 0);
        Matrix.multiplyMV(touchPoint, 0, internalMatrix, 0, touchPoint.clone(), 0);
        // y goes back to top-down before makePoint, which flips it again.
        PointF realTouchPoint = makePoint(new PointF(touchPoint[0], dimensionsRect.height() - touchPoint[1]), dimensionsRect);
        return realTouchPoint;
    }

    public static void convertScreenPointToNormalizedImagePoint(@NonNull final ControlPoint controlPoint, @NonNull final RectF drawArea, @NonNull final SizeF videoSize) {
        // Overwrites the control point's image point with one in 0..1, where the video center is
        // (0.5, 0.5).
        convertScreenPointToImagePoint(controlPoint, drawArea, videoSize);

        //normalize point to i.e. center of object is (0.5,0.5)
        PointF pointToSend1 = controlPoint.getImagePoint();
        PointF normalizedPoint1 = new PointF(pointToSend1.x / videoSize.getWidth(), pointToSend1.y / videoSize.getHeight());
        controlPoint.setImagePoint(normalizedPoint1);
    }

    /**
     * @param touchPoint is a two-point user entered
     * @param viewRect   represents viewport's width & height
     * @param aspectRatio  is the image or video aspect ratio
     * @return the screen/viewport's touch pointF mapped into homogeneous-image-space
     */
    public static PointF screenPointToPhotoSpace(@NonNull final PointF touchPoint, @NonNull final RectF viewRect, final float aspectRatio){
        // This is the same unwinding as convertScreenCoordinatesToAnnotationSpaceCoordinate, but
        // the aspect ratio comes from the caller and the result stays in screen pixels with
        // top-down y.
        float[] touchPointMatrix = {touchPoint.x, viewRect.height() - touchPoint.y, 0.f, 1.f};
        float[] internalMatrix = HLGssVideoManager.INSTANCE.getPhotoTransformationMatrix();
        float canvasRatio = viewRect.width() / viewRect.height();
        float photoRatio = aspectRatio;
        float photoCutoffScale = photoRatio / canvasRatio;
        float photoScaledWidth = viewRect.width() * photoCutoffScale;
        float photoScaledHeight = viewRect.height();
        float photoScreenTranslationX = viewRect.width() * ((1.f - photoCutoffScale) * 0.5f);
        float[] screenPhotoMatrix = new float[16];
        Matrix.setIdentityM(screenPhotoMatrix, 0);
        Matrix.translateM(screenPhotoMatrix, 0, photoScreenTranslationX, 0.f, 0.f);
        Matrix.scaleM(screenPhotoMatrix, 0, photoScaledWidth, photoScaledHeight, 1.f);
        Matrix.multiplyMM(internalMatrix, 0, screenPhotoMatrix, 0, internalMatrix.clone(), 0);
        Matrix.scaleM(internalMatrix, 0, 1.f / photoScaledWidth, 1.f / photoScaledHeight, 1.f);
        Matrix.translateM(internalMatrix, 0, -photoScreenTranslationX, 0.f, 0.f);
        Matrix.invertM(internalMatrix, 0, internalMatrix, 0);
        Matrix.multiplyMV(touchPointMatrix, 0, internalMatrix, 0, touchPointMatrix.clone(), 0);
        PointF realTouchPoint = new PointF(touchPointMatrix[0], viewRect.height() - touchPointMatrix[1]);
        return realTouchPoint;
    }

    /**
     * Get the relative-screen-to-image-space point.
     * @param touchPoint the control point whose touch point is converted and whose image point is set
     * @param dimensionsRect represents viewport's width & height
     * @param videoSize represents video's height & width
     */
    public static void convertScreenPointToImagePoint(@NonNull final ControlPoint touchPoint, @NonNull final RectF dimensionsRect, @NonNull final SizeF videoSize){

        float aspectRatio = videoSize.getWidth() / videoSize.getHeight();
        PointF realTouchPoint = screenPointToPhotoSpace(touchPoint.getTouchPoint(), dimensionsRect, aspectRatio);
        RectF videoRect = centerRectWithAspect(dimensionsRect, aspectRatio);
        float originX = videoRect.left;
        float originY = videoRect.top;
        float imagePointX = realTouchPoint.x - originX;
        float imagePointY = realTouchPoint.y - originY;
        // Removes the letterbox offset and rescales to video pixels: a 640x480 video in 1920x1080
        // occupies x 240..1680, so x = 1680 becomes 640.
        float imageScaleX = videoSize.getWidth() / videoRect.width();
        float imageScaleY = videoSize.getHeight() / videoRect.height();
        imagePointX *= imageScaleX;
        imagePointY *= imageScaleY;
        PointF imagePoint = new PointF(imagePointX, imagePointY);
        touchPoint.setImagePoint(imagePoint);
    }

    /**
     * @param finalViewRect  represents viewport's width & height
     * @param aspectRatio the aspect ratio of the centered rectangle
     * @return a rectangle of the viewport's height and the given aspect ratio, centered horizontally
     */
    public static RectF centerRectWithAspect(final RectF finalViewRect, final float aspectRatio) {

        final float viewHeight = finalViewRect.height();
        final float viewWidth = finalViewRect.height() * aspectRatio;

        // Only the input's width and height are used, so the result is relative to its origin. A
        // ratio wider than the view makes horizontalBars negative, and the rectangle then
        // overhangs both sides.
        final float horizontalBars = finalViewRect.width() - viewWidth;
        float left = (horizontalBars / 2.0f);
        float right = left + viewWidth;
        float top = 0.0f;
        float bottom = viewHeight + top;

        return new RectF(left, top, right, bottom);
    }

    /**
     * @param mWorldPoint  array holding the x, y and z values
     * @return the world point, or null if the array holds fewer than three values
     */
    @Nullable
    public static WorldPoint getWorldPointFromArray(@Nullable final float[] mWorldPoint) {
        // A null array or one with fewer than three values yields null; values beyond the third
        // are ignored.
        if (mWorldPoint != null && mWorldPoint.length >= 3) {
            return new WorldPoint(mWorldPoint[0], mWorldPoint[1], mWorldPoint[2]);
        }
        return null;
    }

    /**
     * @return the aspect ratio of the sharing renderable, or default it to 4:3 if that is unavailable
     */
    public static float getPhotoAspectRatio(){
        // The caught NullPointerException covers a missing manager, a null renderable array and a
        // null entry. Any of these, or having no SHARING renderable, falls back to 4:3; otherwise
        // the first SHARING renderable wins.
        try {
            final RenderableManager renderableManager = RenderModel.INSTANCE.getRenderableManager();
            Objects.requireNonNull(renderableManager);
            final Renderable[] mRenderables = renderableManager.getRenderables();
            Renderable locked = null;
            for (int i = 0; i < mRenderables.length; i++) {
                if (mRenderables[i].getShaderRole() == ShaderRole.SHARING) {
                    locked = mRenderables[i];
                    break;
                }
            }
            if (locked != null) {
                return locked.getRenderableAspectRatio();
            }
        } catch (NullPointerException ignored) {}
        return 4.0f / 3.0f;
    }

    /**
     * Create an orthographic projection matrix mapping the unit square to NDC.
     * @param projectionMatrix receives the projection matrix
     */
    public static void createProjectionMatrix(float[] projectionMatrix) {
        // Maps x and y from 0..1 to -1..1.
        Matrix.orthoM(projectionMatrix, 0, 0.0F, 1.0F, 0.0F, 1.0F, NEAR_PLANE, FAR_PLANE);
    }

    /**
     * @param viewport represents viewport's width & height
     * @return the photo transformation matrix adjusted to the viewport
     */
    public static float[] updatePhotoTransformMatrix(final Rect viewport) {
        final float[] photoTransformationMatrix = HLGssVideoManager.INSTANCE.getPhotoTransformationMatrix();

        float viewportRatio = (float)viewport.width() / (float)viewport.height();
        float photoRatio = getReceiverAspectRatio();
        // Uses the same conjugation as the touch conversions, but in unit space with the
        // receiver's ratio: 4:3 on a 16:9 viewport gives a scale of 0.75 and a shift of 0.125.
        float photoCutoffScale = photoRatio / viewportRatio;
        float photoScreenTranslationX = (1.f - photoCutoffScale) * 0.5f;
        float[] view = new float[16];
        android.opengl.Matrix.setIdentityM(view, 0);
        android.opengl.Matrix.translateM(view, 0, photoScreenTranslationX, 0.f, 0.f);
        android.opengl.Matrix.scaleM(view, 0, photoCutoffScale, 1.f, 1.f);
        // clone() keeps multiplyMM's output from overlapping its input.
        android.opengl.Matrix.multiplyMM(photoTransformationMatrix, 0, view, 0, photoTransformationMatrix.clone(), 0);
        android.opengl.Matrix.scaleM(photoTransformationMatrix, 0, 1.f / photoCutoffScale, 1.f, 1.f);
        android.opengl.Matrix.translateM(photoTransformationMatrix, 0, -photoScreenTranslationX, 0.f, 0.f);

        return photoTransformationMatrix;
    }

    public static float getReceiverAspectRatio() {
        Renderable renderable = null;
        // Falls back to 4:3 when the manager or the receiver renderable is missing.
        try {
            final RenderableManager renderableManager = RenderModel.INSTANCE.getRenderableManager();
            Objects.requireNonNull(renderableManager);
            renderable = renderableManager.getReceiverRenderable();
            if (renderable != null) {
                return renderable.getRenderableAspectRatio();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return 4.0f / 3.0f;
    }


    public static SizeF getReceiverVideoSize(HLGssVideoManager videoManager) {
        SizeF videoSize = videoManager.getReceiverVideoSize();
        // An unknown video size defaults to 640x360, which is 16:9, while the aspect-ratio helpers
        // default to 4:3.
        return videoSize != null ? videoSize : new SizeF(640.0f, 360.0f);
    }

    public static float getTelestrationLineWidthScaleFactor() {
        return 1.0f / HLGssVideoManager.INSTANCE.getPhotoScale();
    }

    // Indexes for a 4x4 float matrix
    public static final int POSITION_0 = 0;
    public static final int POSITION_1 = 1;
    public static final int POSITION_2 = 2;
    public static final int POSITION_3 = 3;

    // Size of matrices is 4x4
    public static final int MATRIX_SIZE = 16;          // All matrices are 4x4 (16 fields)
    public static final int VECTOR_SIZE = 4;           // All screenspace vectors X * MVP are of form <x, y, z, 1>

    // Frustum parameters
    public static final float FAR_PLANE = 100.0f;      // Farthest plane from the camera
}

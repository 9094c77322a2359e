/*
 * Renders annotation request models onto bitmaps in three ways: as one combined PNG kept in the
 * cache folder, as one in-memory bitmap, or as one full-size bitmap per annotation. Icon URLs are
 * gathered first and loaded through ImageManager. Each model then dispatches back to this class
 * through the visitor, which fills one of the shared, reused drawers with coordinates scaled from
 * the model's original image size to the target size. The drawers and the static draw-layer flag
 * are shared mutable state, so setting them up and drawing happen under a lock on the factory.
 * File and per-annotation jobs run on one background thread, and their results are posted to the
 * main thread.
 */
package com.talsatra.common.views.annotations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.talsatra.common.knowledge.offline.manager.KnowledgeOfflineManager;
import com.talsatra.common.quickBlox.messages.image.AnnotationsInfo;
import com.talsatra.common.utils.CanvasUtils;
import com.talsatra.common.utils.FileUtils;
import com.talsatra.common.utils.ImageManager;
import com.talsatra.common.utils.Log;
import com.talsatra.common.utils.ResourcesManager;
import com.talsatra.common.utils.ScreenUtils;
import com.talsatra.common.utils.s3uploader.BitmapUtil;
import com.talsatra.common.views.annotations.models.ArAnnotationItem;
import com.talsatra.common.views.annotations.models.DrawingPath;
import com.talsatra.common.views.annotations.spatial.SpatialTextNodeAnnotationCanvasDrawer;
import com.talsatra.fieldbitcommon.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Visitor whose result is the configured drawer, whose argument is the x/y scale factor, and whose
 * extra input is a map of loaded icon bitmaps keyed by URL string.
 */
public class AnnotationsImageFactory implements
        AnnotationsInfo.IAnnotationsVisitor<AbsAnnotationCanvasDrawer, PointF, Map<String, Bitmap>> {

    private static final String LOG_TAG = AnnotationsImageFactory.class.getSimpleName();
    private static final String FILE_NAME_FORMAT = "annotations%s";

    /**
     * Each drawer is reused across models; every visit overwrites its previous properties, so a
     * returned drawer is valid only until the next visit.
     */
    private final SquareAnnotationCanvasDrawer SQUARE_DRAWER = new SquareAnnotationCanvasDrawer();
    private final CircleAnnotationCanvasDrawer CIRCLE_DRAWER = new CircleAnnotationCanvasDrawer();
    private final ArrowAnnotationCanvasDrawer ARROW_DRAWER = new ArrowAnnotationCanvasDrawer();
    private final NoteAnnotationCanvasDrawer NOTE_DRAWER = new NoteAnnotationCanvasDrawer();
    private final FreeDrawAnnotationCanvasDrawer FREE_DRAW_DRAWER = new FreeDrawAnnotationCanvasDrawer();
    private final IconAnnotationCanvasDrawer ICON_DRAWER = new IconAnnotationCanvasDrawer();

    private final SpatialTextNodeAnnotationCanvasDrawer SPATIAL_NODE_DRAWER = new SpatialTextNodeAnnotationCanvasDrawer();

    /**
     * Maps a static icon id to a drawable resource; only id 0 is registered, and
     * SparseIntArray.get returns 0 for any other key.
     */
    private static final SparseIntArray ICON_ID_TO_RES_ID = new SparseIntArray() {
        {
            put(0, R.drawable.fast_ar_annotation);
        }
    };

    /**
     * Bound to the main looper, so posted listener callbacks run on the UI thread.
     */
    private final Handler mHandler;
    /**
     * A single worker thread, so queued render jobs run one at a time in submission order.
     */
    private final ExecutorService mExecutor;

    private static AnnotationsImageFactory msInstance;

    private AnnotationsImageFactory() {
        mHandler = new Handler(Looper.getMainLooper());
        mExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Created lazily on first call; every caller then shares one executor and one set of drawers.
     */
    public static AnnotationsImageFactory getInstance() {
        if (msInstance == null) {
            msInstance = new AnnotationsImageFactory();
        }
        return msInstance;
    }


    /**
     * Same as the mediaId overload but with a caller-chosen cache file name; here mediaId is only
     * used in log messages.
     */
    public void createAnnotationsImageFile(String mediaId, int imageWidth, int imageHeight,
                                           List<AnnotationsInfo.AnnotationRequestModel> annotationModels,
                                           boolean checkOfflineStorage,
                                           String cachedFileName,
                                           IOnAnnotationImageCreatedListener listener) {
        final File file = FileUtils.getImageFileOnCacheFolder(cachedFileName, Bitmap.CompressFormat.PNG);
        // A cache hit returns the existing file without re-rendering, even if the models have
        // changed since it was written.
        if (file.exists()) {
            Log.d(LOG_TAG, "createAnnotationsImageFile() id= " + mediaId + ", Found in cache");
            notifyOnCreationDone(file, listener);
            return;
        }

        final String[] iconsUrls = getIconAnnotationsUrls(annotationModels,
                checkOfflineStorage);

        // Icons must be loaded before drawing; without any, rendering starts at once with an empty
        // icon map.
        if (iconsUrls.length > 0) {
            loadIconsAndCreateAnnotationsImageFile(mediaId, imageWidth, imageHeight,
                    annotationModels, listener, file, iconsUrls);
        } else {
            createAnnotationsImageFile(mediaId, imageWidth, imageHeight, annotationModels,
                    listener, file, new HashMap<String, Bitmap>());
        }

    }


    public void createAnnotationsImageFile(String mediaId, int imageWidth, int imageHeight,
                                           List<AnnotationsInfo.AnnotationRequestModel> annotationModels,
                                           IOnAnnotationImageCreatedListener listener) {
        // Offline icon copies are not looked for on this path.
        createAnnotationsImageFile(mediaId, imageWidth, imageHeight, annotationModels, false,listener);
    }

    public void createAnnotationsImageFile(String mediaId, int imageWidth, int imageHeight,
                                           List<AnnotationsInfo.AnnotationRequestModel> annotationModels,
                                           boolean checkOfflineStorage,
                                           IOnAnnotationImageCreatedListener listener) {

        // The cache name is derived from mediaId, e.g. mediaId "42" gives the name
        // "annotations42".
        final File file = FileUtils.getImageFileOnCacheFolder(String.format(FILE_NAME_FORMAT, mediaId), Bitmap.CompressFormat.PNG);
        if (file.exists()) {
            Log.d(LOG_TAG, "createAnnotationsImageFile() id= " + mediaId + ", Found in cache");
            notifyOnCreationDone(file, listener);
            return;
        }

        final String[] iconsUrls = getIconAnnotationsUrls(annotationModels,
                checkOfflineStorage);

        if (iconsUrls.length > 0) {
            loadIconsAndCreateAnnotationsImageFile(mediaId, imageWidth, imageHeight,
                    annotationModels, listener, file, iconsUrls);
        } else {
            createAnnotationsImageFile(mediaId, imageWidth, imageHeight, annotationModels,
                    listener, file, new HashMap<String, Bitmap>());
        }
    }

    public void createSeparateAnnotations(int imageWidth, int imageHeight,
                                          List<AnnotationsInfo.AnnotationRequestModel> annotationModels,
                                          OnSeparatedAnnotationsGeneratedListener listener) {
        // No cache file is involved here, and offline storage is not checked.
        final String[] iconsUrls = getIconAnnotationsUrls(annotationModels);

        if (iconsUrls.length > 0) {
            loadIconsAndCreateSeparatedAnnotations(imageWidth, imageHeight, annotationModels, listener, iconsUrls);
        } else {
            // An immutable empty map is enough because the visitors only read from it.
            createSeparatedAnnotations(imageWidth, imageHeight, annotationModels, listener,
                    Collections.<String, Bitmap>emptyMap());
        }
    }


    /**
     * Renders on the calling thread and calls the listener directly before returning; icons are
     * never loaded, so icon annotations find no bitmap in the empty map.
     */
    public void cerateAnnotationsImage(int imageWidth, int imageHeight,
                                       List<AnnotationsInfo.AnnotationRequestModel> annotationModels,
                                       IOnAnnotationImageCreatedListenerWithBitmap listener) {
        createAnnotationsImage(imageWidth, imageHeight, annotationModels, listener, new HashMap<String, Bitmap>());

    }


    private void loadIconsAndCreateAnnotationsImageFile(final String mediaId, final int imageWidth, final int imageHeight,
                                                        final List<AnnotationsInfo.AnnotationRequestModel> annotationModels,
                                                        final IOnAnnotationImageCreatedListener listener,
                                                        final File file,
                                                        final String[] iconsUrls) {
        Log.d(LOG_TAG, "loadIconsAndCreateAnnotationsImageFile() id= " + mediaId + ", Found icons, icons to load: " + iconsUrls.length);
        // The loaded bitmaps arrive keyed by URL; rendering is then queued on the executor
        // whatever thread this callback runs on.
        ImageManager.loadImages(
                iconImgUrlToBitmap -> {
                    Log.d(LOG_TAG, "loadIconsAndCreateAnnotationsImageFile.onImagesDoneLoading() id= " +
                            mediaId + ", Done loading icons, Constructing image");
                    createAnnotationsImageFile(mediaId, imageWidth, imageHeight, annotationModels,
                            listener, file, iconImgUrlToBitmap);
                }, iconsUrls);
    }

    private void loadIconsAndCreateSeparatedAnnotations(final int imageWidth, final int imageHeight,
                                                        final List<AnnotationsInfo.AnnotationRequestModel> annotationModels,
                                                        final OnSeparatedAnnotationsGeneratedListener listener,
                                                        final String[] iconsUrls) {
        Log.d(LOG_TAG, "loadIconsAndCreateSeparatedAnnotations(), Found icons, icons to load: " + iconsUrls.length);
        ImageManager.loadImages(
                iconImgUrlToBitmap -> {
                    Log.d(LOG_TAG, "loadIconsAndCreateSeparatedAnnotations.onImagesDoneLoading(), Done loading icons, Constructing annotations");
                    createSeparatedAnnotations(imageWidth, imageHeight, annotationModels, listener,
                            iconImgUrlToBitmap);
                }, iconsUrls);
    }


    /**
     * Writes a blank, fully transparent 640x480 PNG named "annotationsemptyImage". There is no
     * existence check, so the file is rewritten on every call.
     */
    public void createEmptyImageFile(final IOnAnnotationImageCreatedListener listener) {
        mExecutor.execute(() -> {
            String imageName = String.format(FILE_NAME_FORMAT, "emptyImage");
            final File file = FileUtils.getImageFileOnCacheFolder(imageName, Bitmap.CompressFormat.PNG);
            final Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            // A density of 0 equals Bitmap.DENSITY_NONE, so the bitmap is not density-scaled when
            // drawn.
            bitmap.setDensity(0);

            FileUtils.createFile(file);
            BitmapUtil.writeBitmapToFile(bitmap, file, Bitmap.CompressFormat.PNG);
            notifyOnCreationDone(file, listener);
        });
    }


    private void createAnnotationsImage(int imageWidth, int imageHeight,
                                        List<AnnotationsInfo.AnnotationRequestModel> annotationModels,
                                        final IOnAnnotationImageCreatedListenerWithBitmap listener,
                                        Map<String, Bitmap> iconImgUrlToBitmap) {
        Log.d(LOG_TAG, "createAnnotationsImage() imageWidth: " + imageWidth + " imageHeight: " + imageHeight);
        Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        bitmap.setDensity(0);
        Canvas canvas = new Canvas(bitmap);
        // The lock guards the shared drawers and the static layer-number setting against the
        // executor's jobs running at the same time.
        synchronized (this) {
        AbsAnnotationCanvasDrawer.setDrawLayerNumber(false);
        for (AnnotationsInfo.AnnotationRequestModel model : annotationModels) {
            // The scale factor is computed per model because each model carries its own original
            // image size.
            AbsAnnotationCanvasDrawer canvasDrawer = model.acceptVisitor(
                    AnnotationsImageFactory.this, getSizeFactor(model.getOriginalImageWidth(), model.getOriginalImageHeight(),
                            imageWidth, imageHeight), iconImgUrlToBitmap);
            // Line thickness scales with output width relative to the screen, e.g. a 2160 px image
            // on a 1080 px wide screen gives 2.0.
            canvasDrawer.setAnnotationThicknessFactor(imageWidth / (float) ScreenUtils.getScreenSize().x);

            canvasDrawer.drawOnCanvas(canvas);
        }
        // Resets the shared icon drawer before the lock is released.
        ICON_DRAWER.clear();
        }
        listener.onAnnotationImageCreated(bitmap);
    }


    private void createAnnotationsImageFile(String mediaId, int imageWidth, int imageHeight,
                                            List<AnnotationsInfo.AnnotationRequestModel> annotationModels,
                                            final IOnAnnotationImageCreatedListener listener,
                                            final File file,
                                            Map<String, Bitmap> iconImgUrlToBitmap) {
        // Queued so the bitmap allocation, drawing and disk write stay off the caller's thread.
        mExecutor.execute(() -> {
            Log.d(LOG_TAG, "constructAnnotationsImageManually() id= " + mediaId +
                    ",Previous file not found ,constructing new one..");
            final Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            bitmap.setDensity(0);
            Canvas canvas = new Canvas(bitmap);
            synchronized (AnnotationsImageFactory.this) {
            AbsAnnotationCanvasDrawer.setDrawLayerNumber(false);
            for (AnnotationsInfo.AnnotationRequestModel model : annotationModels) {
                AbsAnnotationCanvasDrawer canvasDrawer = model.acceptVisitor(
                        AnnotationsImageFactory.this, getSizeFactor(model.getOriginalImageWidth(), model.getOriginalImageHeight(),
                                imageWidth, imageHeight), iconImgUrlToBitmap);
                canvasDrawer.setAnnotationThicknessFactor(imageWidth / (float) ScreenUtils.getScreenSize().x);

                canvasDrawer.drawOnCanvas(canvas);
            }
            ICON_DRAWER.clear();
            }
            // The file is created and written only after drawing, outside the lock.
            FileUtils.createFile(file);
            BitmapUtil.writeBitmapToFile(bitmap, file, Bitmap.CompressFormat.PNG);
            // Evicts any in-memory copy ImageManager holds under this path, so the new file is not
            // shadowed by an older image.
            ImageManager.removeItemFromCache(ImageManager.adjustLocalFileUriIfNeeded(file.getPath()));

            Log.d(LOG_TAG, "constructAnnotationsImageManually() id= " + mediaId + ", Done constructing image");

            notifyOnCreationDone(file, listener);
        });

    }

    /**
     * Each model gets its own target-size bitmap holding only that annotation, paired with its
     * model in an ArAnnotationItem.
     */
    private void createSeparatedAnnotations(int imageWidth, int imageHeight,
                                            List<AnnotationsInfo.AnnotationRequestModel> annotationModels,
                                            final OnSeparatedAnnotationsGeneratedListener listener,
                                            Map<String, Bitmap> iconImgUrlToBitmap) {
        mExecutor.execute(() -> {
            List<ArAnnotationItem> resultList = new ArrayList<>(annotationModels.size());
            for (AnnotationsInfo.AnnotationRequestModel model : annotationModels) {
                Log.d(LOG_TAG, "createSeparatedAnnotations(), found " + annotationModels.size() +
                        " annotations");

                final Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                bitmap.setDensity(0);
                Canvas canvas = new Canvas(bitmap);
                synchronized (AnnotationsImageFactory.this) {
                AbsAnnotationCanvasDrawer.setDrawLayerNumber(false);
                AbsAnnotationCanvasDrawer canvasDrawer = model.acceptVisitor(
                        AnnotationsImageFactory.this, getSizeFactor(model.getOriginalImageWidth(), model.getOriginalImageHeight(),
                                imageWidth, imageHeight), iconImgUrlToBitmap);
                canvasDrawer.setAnnotationThicknessFactor(imageWidth / (float) ScreenUtils.getScreenSize().x);

                canvasDrawer.drawOnCanvas(canvas, false);
                ICON_DRAWER.clear();
                }
                resultList.add(new ArAnnotationItem(bitmap, model));
            }
            // The whole list is delivered once, on the main thread, after every model has been
            // drawn.
            mHandler.post(() -> listener.onSeparatedAnnotationsGenerated(resultList));
        });
    }


    private String[] getIconAnnotationsUrls(List<AnnotationsInfo.AnnotationRequestModel> models) {
        return getIconAnnotationsUrls(models, false);
    }


    /**
     * Collects distinct icon URLs through a HashSet, so duplicates load once and the array order
     * is unspecified. With offline lookup on, a local copy that exists replaces the URL by its
     * file URI. Otherwise only a non-empty URL is kept.
     */
    private String[] getIconAnnotationsUrls(List<AnnotationsInfo.AnnotationRequestModel> models,
                                            boolean checkOfflineStorage) {
        Set<String> iconUrls = new HashSet<>();
        for (AnnotationsInfo.AnnotationRequestModel model : models) {
            if (model instanceof AnnotationsInfo.IconRequestModel) {
                String url = ((AnnotationsInfo.IconRequestModel) model).getUrl();
                if (checkOfflineStorage) {
                    Uri offlineStorageKey =
                            KnowledgeOfflineManager.getUriForAnnotationIcon(url);
                    File offlineFile =
                            KnowledgeOfflineManager.getFullOfflineItemFile(offlineStorageKey);

                    if (offlineFile.exists()) {
                        iconUrls.add(Uri.fromFile(offlineFile).toString());
                        // Skips the remote URL so only the local copy is loaded.
                        continue;
                    }
                }

                if (!TextUtils.isEmpty(url)) {
                    iconUrls.add(url);
                }

            }
        }
        return iconUrls.toArray(new String[iconUrls.size()]);
    }

    private void notifyOnCreationDone(final File file, IOnAnnotationImageCreatedListener listener) {
        mHandler.post(() -> listener.onAnnotationImageCreated(file));
    }

    /**
     * Ratio of target to original size per axis, e.g. original 1280x720 drawn at 640x360 gives
     * (0.5, 0.5). A zero original dimension yields an infinite or NaN factor through float
     * division.
     */
    private static PointF getSizeFactor(float originalImageWidth, float originalImageHeight,
                                        int newImageWidth, int newImageHeight) {
        return new PointF(newImageWidth / originalImageWidth,
                newImageHeight / originalImageHeight);
    }

    @Override
    public AbsAnnotationCanvasDrawer visit(AnnotationsInfo.SquareRequestModel item, PointF factor,
                                           Map<String, Bitmap> iconImgUrlToBitmap) {
        // The model's rectangle is scaled on both axes into target-image coordinates.
        SQUARE_DRAWER.updateProperties(item.getColor(), CanvasUtils.factorRect(item.createRect(), factor));
        return SQUARE_DRAWER;
    }

    @Override
    public AbsAnnotationCanvasDrawer visit(AnnotationsInfo.CircleRequestModel item, PointF factor, Map<String, Bitmap> iconImgUrlToBitmap) {
        // The radius uses only the horizontal factor, so the circle stays round when the two axes
        // scale differently.
        float radius = item.getRadius() * factor.x;
        CIRCLE_DRAWER.updateProperties(item.getColor(), radius,
                CanvasUtils.factorPoint(item.getCenter(), factor));
        return CIRCLE_DRAWER;
    }

    @Override
    public AbsAnnotationCanvasDrawer visit(AnnotationsInfo.ArrowRequestModel item, PointF factor, Map<String, Bitmap> iconImgUrlToBitmap) {
        ARROW_DRAWER.updateProperties(item.getColor(),
                CanvasUtils.factorPoint(item.getHead(), factor),
                CanvasUtils.factorPoint(item.getTail(), factor));

        // The default head length is scaled by the original image's width relative to the screen
        // and then by the target factor. E.g. original width 2160 on a 1080 px screen doubles the
        // dimension value before factorSize is applied.
        float imageScaleFactor = (float) item.getOriginalImageWidth() / ScreenUtils.getScreenSize().x;
        int defArrowHeadSize = ResourcesManager.getDimensionPixelSize(R.dimen.arrow_head_length);
        float arrowHeadSize = imageScaleFactor * defArrowHeadSize;
        ARROW_DRAWER.setArrowHeadSize(CanvasUtils.factorSize(arrowHeadSize, factor));

        return ARROW_DRAWER;
    }

    @Override
    public AbsAnnotationCanvasDrawer visit(AnnotationsInfo.NoteRequestModel item, PointF factor, Map<String, Bitmap> iconImgUrlToBitmap) {
        // Note sizing is keyed to the scaled width over 640, e.g. original width 1280 at factor.x
        // 0.5 gives 640 / 640 = 1.
        NoteAnnotationCanvasDrawer.initScaledParams(factor.x * item.getOriginalImageWidth() / 640);
        // Bounds of the whole target image, from the origin to the scaled original size.
        RectF fullImageRect = new RectF(0, 0,
                factor.x * item.getOriginalImageWidth(), factor.y * item.getOriginalImageHeight());
        NOTE_DRAWER.updateProperties(item.getColor(),
                item.getText(),
                CanvasUtils.factorRect(item.getRect(), factor),
                CanvasUtils.factorPoint(item.getHead(), factor),
                CanvasUtils.factorPoint(item.getTail(), factor),
                fullImageRect,
                lines -> {

                });
        return NOTE_DRAWER;
    }

    @Override
    public AbsAnnotationCanvasDrawer visit(AnnotationsInfo.FreeDrawRequestModel item, PointF factor, Map<String, Bitmap> iconImgUrlToBitmap) {
        final DrawingPath drawingPath = new DrawingPath();
        // The points are added with the reciprocal factors, e.g. a factor of 0.5 is passed as 2.
        drawingPath.addAllPoints(item.getPoints(), 1 / factor.x, 1 / factor.y);
        FREE_DRAW_DRAWER.updateProperties(item.getColor(), drawingPath);
        return FREE_DRAW_DRAWER;
    }

    @Override
    public AbsAnnotationCanvasDrawer visit(AnnotationsInfo.IconRequestModel item, PointF factor, Map<String, Bitmap> iconImgUrlToBitmap) {
        // The bitmap is found by URL, or by the offline file URI if the icons were loaded from
        // local storage.
        ICON_DRAWER.updateProperties(getAnnotationIconBitmapFromMapForRequestModel(item, iconImgUrlToBitmap),
                CanvasUtils.factorRect(item.createRect(), factor),
                item.getRotationModel());
        return ICON_DRAWER;
    }

    @Override
    public AbsAnnotationCanvasDrawer visit(AnnotationsInfo.StaticIconRequestModel model, PointF factor, Map<String, Bitmap> iconIdToBitmap) {
        // The bitmap comes from app resources by icon id rather than from the loaded-icon map.
        Bitmap iconBitmap = getStaticIconBitmap(model.getIconId(), model.getColor());
        ICON_DRAWER.updateProperties(iconBitmap,
                CanvasUtils.factorRect(model.createRect(), factor),
                model.getRotationModel());
        return ICON_DRAWER;
    }

    @Override
    public AbsAnnotationCanvasDrawer visit(AnnotationsInfo.SpatialNodeRequestModel item, PointF factor, Map<String, Bitmap> iconImgUrlToBitmap) {
        // The position on the image is passed as is, without applying the scale factor.
        SPATIAL_NODE_DRAWER.updateProperties(item.getColor(),
                item.getText(),
                item.getPositionOnImage());
        return SPATIAL_NODE_DRAWER;
    }

    private Bitmap getAnnotationIconBitmapFromMapForRequestModel(AnnotationsInfo.IconRequestModel iconModel,
                                                                 Map<String, Bitmap> iconImgUrlToBitmap) {
        // The first lookup uses the remote URL key that getIconAnnotationsUrls adds when no
        // offline copy exists.
        Bitmap bitmap = iconImgUrlToBitmap.get(iconModel.getUrl());

        if (bitmap == null) {
            File iconFile = KnowledgeOfflineManager.getFullOfflineItemFile(
                    KnowledgeOfflineManager.getUriForAnnotationIcon(iconModel.getUrl()));
            // The fallback uses the file-URI key that getIconAnnotationsUrls adds when an offline
            // copy exists; if neither key is present, null is returned.
            bitmap = iconImgUrlToBitmap.get(Uri.fromFile(iconFile).toString());
        }

        return bitmap;

    }

    public Bitmap getStaticIconBitmap(int iconId, int annotationColor) {
        // An unregistered id maps to resource 0 through the SparseIntArray default.
        return ResourcesManager.getDrawableAsBitmap(ICON_ID_TO_RES_ID.get(iconId));
    }

    /**
     * Receives the written PNG file, posted on the main thread.
     */
    public interface IOnAnnotationImageCreatedListener {
        void onAnnotationImageCreated(File file);
    }

    /**
     * Receives the rendered bitmap on the thread that called cerateAnnotationsImage.
     */
    public interface IOnAnnotationImageCreatedListenerWithBitmap {
        void onAnnotationImageCreated(Bitmap bitmap);
    }

    /**
     * Receives one item per model, in the order of the input list.
     */
    public interface OnSeparatedAnnotationsGeneratedListener {
        void onSeparatedAnnotationsGenerated(List<ArAnnotationItem> models);
    }
}

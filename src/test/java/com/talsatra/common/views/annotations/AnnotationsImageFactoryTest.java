/*
 * Tests how AnnotationsImageFactory turns annotation models into an image. createFile asks the
 * factory for a PNG at 100x50 and pumps the main looper until the callback hands back a file. The
 * first test checks that a media id's PNG is written once and then reused. The second test has
 * each model's drawer paint onto a RecordingCanvas, then checks the scaled coordinates and
 * colours. Every model here was drawn on a 200x100 image.
 */
package com.talsatra.common.views.annotations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.talsatra.common.persistence.KnowledgeStoreTest;
import com.talsatra.common.quickBlox.messages.image.AnnotationsInfo;
import com.talsatra.common.utils.ImageManager;

import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Annotations drawn on an image: the factory renders the models of an image into a cached PNG
 * at the size the image is shown, each model scaled from the image it was drawn on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KnowledgeStoreTest.TestApplication.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class AnnotationsImageFactoryTest {

    @Before
    public void setUp() {
        // The image manager is set up on the test application before each test.
        ImageManager.initInstance(RuntimeEnvironment.getApplication());
    }

    /** Keeps each rect and circle drawn on it, with its colour. */
    private static class RecordingCanvas extends Canvas {
        final List<RectF> rects = new ArrayList<>();
        final List<float[]> circles = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();

        RecordingCanvas() {
            // The 100x25 bitmap matches the output size that the scaling test's factor maps
            // 200x100 onto.
            super(Bitmap.createBitmap(100, 25, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawRect(RectF rect, Paint paint) {
            // A copy of the rect is kept, so the list still holds what was drawn if the caller
            // reuses its RectF.
            rects.add(new RectF(rect));
            // Rects and circles share one colour list in draw order, so in the scaling test index
            // 1 is the circle's colour.
            colors.add(paint.getColor());
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            circles.add(new float[]{cx, cy, radius});
            colors.add(paint.getColor());
        }
    }

    private static AnnotationsInfo.SquareRequestModel square(float x, float y, float width, float height) {
        AnnotationsInfo.SquareRequestModel model = new AnnotationsInfo.SquareRequestModel();
        model.setX(x);
        model.setY(y);
        model.setWidth(width);
        model.setHeight(height);
        model.setColor("#FF0000");
        // Every square is red and drawn on a 200x100 image, so only its position and size vary
        // between tests.
        model.setOriginalImageSize(200, 100);
        return model;
    }

    private static File createFile(String mediaId, List<AnnotationsInfo.AnnotationRequestModel> models)
            throws InterruptedException {
        final File[] result = new File[1];
        // Requests a 100x50 image; the result arrives through a callback, not as a return value.
        AnnotationsImageFactory.getInstance().createAnnotationsImageFile(mediaId, 100, 50, models,
                file -> result[0] = file);
        // Waits at most 500 rounds of 10 ms, about 5 s, running the main looper's pending work
        // each round. If no file arrives, the method returns null.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return result[0];
    }

    @Test
    public void annotationsImageIsWrittenOnceAndThenTakenFromTheCache() throws Exception {
        AnnotationsInfo.FreeDrawRequestModel freeDraw = new AnnotationsInfo.FreeDrawRequestModel();
        freeDraw.setColor("#00FF00");
        freeDraw.setOriginalImageSize(200, 100);
        freeDraw.setPoints(Arrays.asList(new AnnotationsInfo.DrawPoint(10, 10, true),
                new AnnotationsInfo.DrawPoint(50, 40, false)));

        File file = createFile("7", Arrays.asList(square(20, 10, 100, 60), freeDraw));

        assertNotNull(file);
        // The file name is derived from the media id: "7" gives annotations7.png.
        assertEquals("annotations7.png", file.getName());
        assertTrue(file.exists());
        long written = file.lastModified();

        // The same media id finds the file, whatever the models are now.
        File cached = createFile("7", Collections.<AnnotationsInfo.AnnotationRequestModel>emptyList());
        // The second request, even with no models, returns the same path with the same
        // modification time, so the file was not written again.
        assertEquals(file.getPath(), cached.getPath());
        assertEquals(written, cached.lastModified());
    }

    @Test
    public void modelsAreScaledFromTheirImageToTheOutputSize() {
        AnnotationsImageFactory factory = AnnotationsImageFactory.getInstance();
        // Drawn on 200x100, shown at 100x25: x halves, y quarters.
        PointF factor = new PointF(0.5f, 0.25f);
        RecordingCanvas canvas = new RecordingCanvas();

        AbsAnnotationCanvasDrawer squareDrawer = square(20, 40, 100, 40)
                .acceptVisitor(factory, factor, new HashMap<String, Bitmap>());
        squareDrawer.drawOnCanvas(canvas);
        // Square at (20,40), 100 wide and 40 high, gives left 20*0.5=10, top 40*0.25=10, right
        // 120*0.5=60 and bottom 80*0.25=20.
        assertEquals(new RectF(10, 10, 60, 20), canvas.rects.get(0));
        // The model's colour "#FF0000" reaches the paint as Color.RED.
        assertEquals(Color.RED, (int) canvas.colors.get(0));

        // A circle keeps its shape: its radius follows the width alone.
        AnnotationsInfo.CircleRequestModel circle = new AnnotationsInfo.CircleRequestModel();
        circle.setX(40);
        circle.setY(40);
        circle.setWidth(40);
        circle.setHeight(40);
        circle.setColor("#0000FF");
        circle.setOriginalImageSize(200, 100);
        circle.acceptVisitor(factory, factor, new HashMap<String, Bitmap>()).drawOnCanvas(canvas);
        float[] drawn = canvas.circles.get(0);
        // Centre x is (40+20)*0.5=30, centre y is (40+20)*0.25=15, and the radius is 20*0.5=10.
        assertEquals(30f, drawn[0], 0.001f);
        assertEquals(15f, drawn[1], 0.001f);
        assertEquals(10f, drawn[2], 0.001f);
        assertEquals(Color.BLUE, (int) canvas.colors.get(1));
    }
}

/*
 * Drives a SquareView under an identity matrix, with a listener that appends every UndoRedoActions
 * the view reports to a list. Placing, dragging through synthetic down, move and up events, and
 * cloning are each checked against the model's rectangle, its focus flag and the recorded changes.
 * A NoteView that shares the same listener checks that typed text becomes a change. A last case
 * checks AnnotationsManager's layer count for a list of request models.
 */
package com.talsatra.baseclient.views.annotations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.talsatra.baseclient.enums.UndoRedoActions;
import com.talsatra.baseclient.managers.AnnotationsManager;
import com.talsatra.baseclient.views.annotations.models.AnnotationModel;
import com.talsatra.baseclient.views.annotations.models.SquareModel;
import com.talsatra.common.persistence.KnowledgeStoreTest;
import com.talsatra.common.quickBlox.messages.image.AnnotationsInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A rectangle annotation placed on an image, then moved by its edge and resized by a corner; the
 * change is reported once, when the finger is lifted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KnowledgeStoreTest.TestApplication.class)
public class SquareViewTest {

    /**
     * Holds the actions passed to onChange, in order. The tests compare the whole list, so an
     * extra or a missing report fails them.
     */
    private final List<UndoRedoActions> mChanges = new ArrayList<>();
    private SquareView mSquare;

    @Before
    public void setUp() {
        // resetBoundries is a static call, so whatever it resets is shared across tests; it runs
        // first in each test.
        AnnotationModel.resetBoundries();
        mSquare = new SquareView(RuntimeEnvironment.getApplication());
        // Under an identity matrix, the expected rectangles below match touch coordinates one to
        // one, as the drag deltas show.
        mSquare.updateMatrix(new Matrix());
        mSquare.setOnStateChangeListener(new AnnotationView.OnStateChangedListener() {
            @Override public void onGainFocus() { }
            @Override public void onChange(UndoRedoActions pActionType) { mChanges.add(pActionType); }
            // Reports that no other annotation is being dragged, so nothing competes with this
            // square's gestures.
            @Override public boolean isAnotherAnnotationBeingDragged() { return false; }
        });
    }

    /**
     * Sends one whole gesture: a down that must be claimed, a single move to the target and an up
     * there, 10 ms apart. If the down isn't claimed, the assertion fails before any move is sent.
     */
    private void drag(float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        assertTrue(mSquare.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0)));
        mSquare.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        mSquare.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void placedSquareIsCentredOnThePointAndMovesByItsEdge() {
        // Placing at (200, 200) gives a square of the minimum annotation size s centred there, so
        // left = 200 - s/2 and right = 200 + s/2.
        mSquare.placeAnnotation(new PointF(200, 200));
        // The rectangle is copied so that later changes to the model's rectangle leave these
        // expected values untouched.
        RectF placed = new RectF(mSquare.getModel().getRect());
        assertEquals(200, placed.centerX(), 0.01);
        assertEquals(200, placed.centerY(), 0.01);
        assertEquals(AnnotationView.getMinAnnotationSize(), placed.width(), 0.01);
        // Placing reports exactly one change, an Insert.
        assertEquals(Collections.singletonList(UndoRedoActions.Insert), mChanges);

        // Grabbing the top edge focuses the square and moves all of it.
        drag(placed.centerX(), placed.top, placed.centerX() + 30, placed.top + 10);
        assertTrue(mSquare.isAnnotationFocused());
        // Grabbing the top edge and dragging by (30, 10) shifts every side by 30 across and 10
        // down, and the size stays the same. The down, move and up together add a single
        // ShapeChange, not one per event.
        assertEquals(new RectF(placed.left + 30, placed.top + 10, placed.right + 30, placed.bottom + 10), mSquare.getModel().getRect());
        assertEquals(Arrays.asList(UndoRedoActions.Insert, UndoRedoActions.ShapeChange), mChanges);
    }

    @Test
    public void focusedSquareResizesByItsCornerAndKeepsTheOppositeOne() {
        mSquare.placeAnnotation(new PointF(200, 200));
        RectF placed = new RectF(mSquare.getModel().getRect());
        // With the square already focused, grabbing the bottom-right corner and moving it by (40,
        // 20) grows only right and bottom; left and top stay where they were.
        mSquare.setFocus(true);

        drag(placed.right, placed.bottom, placed.right + 40, placed.bottom + 20);
        assertEquals(new RectF(placed.left, placed.top, placed.right + 40, placed.bottom + 20), mSquare.getModel().getRect());
    }

    @Test
    public void touchAwayFromTheEdgesMissesAndUnfocuses() {
        mSquare.placeAnnotation(new PointF(200, 200));
        RectF placed = new RectF(mSquare.getModel().getRect());
        long t = SystemClock.uptimeMillis();
        // A down 200 px beyond the bottom-right corner is not claimed, because onTouchEvent
        // returns false. It leaves focus off and the rectangle as it was placed.
        assertFalse(mSquare.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, placed.right + 200, placed.bottom + 200, 0)));
        assertFalse(mSquare.isAnnotationFocused());
        assertEquals(placed, mSquare.getModel().getRect());
    }

    @Test
    public void clonedSquareCopiesTheShapeButNotTheFocus() {
        mSquare.placeAnnotation(new PointF(120, 80));
        // Focus and layer are set on the source so the copy can be checked against them: layer 2
        // carries over, and focus does not.
        mSquare.setFocus(true);
        mSquare.setLayer(2);

        SquareView copy = (SquareView) mSquare.cloneAnnotation();
        SquareModel model = copy.getModel();
        assertEquals(mSquare.getModel().getRect(), model.getRect());
        assertEquals(2, model.getLayer());
        assertFalse(model.isFocused());
    }

    @Test
    public void textTypedIntoAFocusedNoteIsAnUndoStep() {
        // NoteView's minimum size is set up through a static call before any note is built or
        // placed.
        NoteView.calcMinNoteSize(1f);
        NoteView note = new NoteView(RuntimeEnvironment.getApplication());
        note.updateMatrix(new Matrix());
        EditText input = new EditText(RuntimeEnvironment.getApplication());
        note.setInput(input);
        // The note reports to the square's listener, so its changes land in the same mChanges
        // list.
        note.setOnStateChangeListener(mSquare.getOnStateChangeListener());
        note.placeAnnotation(new PointF(200, 200));
        note.setFocus(true);

        input.setText("Check the valve");
        // Text set on the input while the note has focus becomes the note's text once focus is
        // dropped. It yields exactly one ShapeChange after the Insert from placing.
        note.setFocus(false);
        assertEquals("Check the valve", note.getText());
        assertEquals(Arrays.asList(UndoRedoActions.Insert, UndoRedoActions.ShapeChange), mChanges);
    }

    @Test
    public void stepCountRunsToTheHighestAnnotationLayer() {
        AnnotationsInfo.SquareRequestModel first = new AnnotationsInfo.SquareRequestModel();
        AnnotationsInfo.SquareRequestModel last = new AnnotationsInfo.SquareRequestModel();
        last.setLayer(3);
        // Layer 3 as the highest gives a count of 4, the highest layer plus one, while an empty
        // list gives 0 rather than 1.
        assertEquals(4, AnnotationsManager.getLayerCountAccordingToAvailableAnnotations(Arrays.asList(first, last)));
        assertEquals(0, AnnotationsManager.getLayerCountAccordingToAvailableAnnotations(Collections.emptyList()));
    }
}

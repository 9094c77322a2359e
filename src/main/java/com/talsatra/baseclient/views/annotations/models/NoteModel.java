/*
 * Models a text note as a rectangle plus an arrow whose tail is pinned to the rectangle's center.
 * updateModel is the only method that writes the rectangle, and it re-pins the tail each time;
 * setRect and moveTo both go through it. The arrow head is the only anchor this model exposes.
 */
package com.talsatra.baseclient.views.annotations.models;

import android.graphics.PointF;
import android.graphics.RectF;

import com.talsatra.baseclient.views.annotations.AnnotationView;

public class NoteModel extends AnnotationModel {

    /**
     * An empty rect marks a note that has never been placed; setRect treats that case specially.
     */
    public RectF rect = new RectF();
    public String text = "";
    public ArrowModel arrowModel = new ArrowModel();


    //--[ Public methods ]----------------------------------------------------------------------------------------------

    public void moveTo(PointF pos) {
        float dX = pos.x - centerX();
        float dY = pos.y - centerY();

        // Each axis is clamped so the arrow head stays on screen. If the head would pass the left
        // edge, dX is chosen to put it at x=20; for example, head.x=30 with dX=-50 becomes dX=-10.
        // The right edge works the same way using right minus 20, and y uses top and bottom.
        if(arrowModel.head.x + dX < 0) {
            dX  = 20 - arrowModel.head.x;
        } else if(arrowModel.head.x + dX > AnnotationModel.msBoundaries.right) {
            dX =  AnnotationModel.msBoundaries.right - 20 - arrowModel.head.x;
        }

        if(arrowModel.head.y + dY < 0) {
            dY = 20 - arrowModel.head.y;
        } else if(arrowModel.head.y + dY > AnnotationModel.msBoundaries.bottom) {
            dY =  AnnotationModel.msBoundaries.bottom - 20 - arrowModel.head.y;
        }

        // The rectangle and the head shift by the same clamped offset, and updateModel re-centers
        // the tail, so the whole note moves as one piece.
        updateModel(rect.left + dX, rect.top + dY, rect.right + dX, rect.bottom + dY);
        arrowModel.moveHeadBy(dX, dY);
    }

    private float centerX() {
        return (rect.right + rect.left) / 2;
    }

    private float centerY() {
        return (rect.bottom + rect.top) / 2;
    }

    @Override
    public float getWidth() {
        // Spans the rectangle together with the arrow tail.
        return Math.max(rect.right, arrowModel.getTail().x) - Math.min(rect.left, arrowModel.getTail().x);
    }

    @Override
    public float getHeight() {
        return Math.max(rect.bottom, arrowModel.getTail().y) - Math.min(rect.top, arrowModel.getTail().y);
    }

    public void setRect(RectF newRect) {
        setRect(newRect.left, newRect.top, newRect.right, newRect.bottom);
    }

    public void setRect(float left, float top, float right, float bottom) {
        // Read before any update, because updateModel makes the rect non-empty.
        boolean emptyModel = rect.isEmpty();

        //update only if the note center is visible
        if(isAnchorVisible((left + right) * 0.5f, (top + bottom) * 0.5f)) {
            updateModel(left, top, right, bottom);
        }

        // A note with no rect yet is always placed, even if its center is off-screen. Its arrow
        // head starts directly below the center by the minimum annotation size.
        if (emptyModel) {
            updateModel(left, top, right, bottom);
            arrowModel.setHead(rect.centerX(), rect.centerY() + AnnotationView.getMinAnnotationSize());
        }
    }

    private void updateModel(float left, float top, float right, float bottom) {
        rect.left = left;
        rect.top = top;
        rect.right = right;
        rect.bottom = bottom;
        // Keeps the arrow tail pinned to the rectangle's center after every rect change.
        arrowModel.setTail(rect.centerX(), rect.centerY());
    }

    //--[ AnnotationModel override ]------------------------------------------------------------------------------------

    @Override
    public PointF[] getAnchors() {
        PointF[] points = new PointF[1];
        points[0] = arrowModel.headAnchor.center;
        return points;
    }

    //--[ Clone ]-- ----------------------------------------------------------------------------------------------------

    public void cloneFrom(NoteModel model) {
        super.cloneFrom(model);
        // On a fresh NoteModel the rect starts empty, so setRect always copies the source rect
        // here. The arrow is cloned afterwards.
        setRect(model.rect.left, model.rect.top, model.rect.right, model.rect.bottom);
        arrowModel.cloneFrom(model.arrowModel);
        text = model.text;
    }

    @Override
    public AnnotationModel cloneModel() {
        NoteModel m = new NoteModel();
        m.cloneFrom(this);
        return m;
    }
}

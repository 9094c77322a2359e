package com.talsatra.common.quickBlox.messages.image;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.google.gson.annotations.SerializedName;
import com.talsatra.common.entities.Rotation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The annotations drawn on an image: shapes, icons, notes and free drawing, each on a layer.
 */
public class AnnotationsInfo implements Serializable {
    @SerializedName("annotations")
    private Annotations mAnnotations = new Annotations();

    public Annotations getAnnotations() {
        return mAnnotations;
    }

    public void setAnnotations(Annotations annotations) {
        mAnnotations = annotations;
    }

    public boolean isEmpty() {
        return mAnnotations == null || mAnnotations.getAllAnnotations().isEmpty();
    }

    /**
     * All the annotations of an image, by kind.
     */
    public static class Annotations implements Serializable {
        @SerializedName("squares")
        private List<SquareRequestModel> mSquares = new ArrayList<>();
        @SerializedName("circles")
        private List<CircleRequestModel> mCircles = new ArrayList<>();
        @SerializedName("arrows")
        private List<ArrowRequestModel> mArrows = new ArrayList<>();
        @SerializedName("notes")
        private List<NoteRequestModel> mNotes = new ArrayList<>();
        @SerializedName("icons")
        private List<IconRequestModel> mIcons = new ArrayList<>();
        @SerializedName("staticIcons")
        private List<StaticIconRequestModel> mStaticIcons = new ArrayList<>();
        @SerializedName("freeDraws")
        private List<FreeDrawRequestModel> mFreeDraws = new ArrayList<>();
        @SerializedName("spatialNodes")
        private List<SpatialNodeRequestModel> mSpatialNodes = new ArrayList<>();

        public List<SquareRequestModel> getSquares() {
            return mSquares;
        }

        public List<CircleRequestModel> getCircles() {
            return mCircles;
        }

        public List<ArrowRequestModel> getArrows() {
            return mArrows;
        }

        public List<NoteRequestModel> getNotes() {
            return mNotes;
        }

        public List<IconRequestModel> getIcons() {
            return mIcons;
        }

        public List<StaticIconRequestModel> getStaticIcons() {
            return mStaticIcons;
        }

        public List<FreeDrawRequestModel> getFreeDraws() {
            return mFreeDraws;
        }

        public List<SpatialNodeRequestModel> getSpatialNodes() {
            return mSpatialNodes;
        }

        public List<AnnotationRequestModel> getAllAnnotations() {
            List<AnnotationRequestModel> all = new ArrayList<>();
            addAll(all, mSquares);
            addAll(all, mCircles);
            addAll(all, mArrows);
            addAll(all, mNotes);
            addAll(all, mIcons);
            addAll(all, mStaticIcons);
            addAll(all, mFreeDraws);
            addAll(all, mSpatialNodes);
            return all;
        }

        private static void addAll(List<AnnotationRequestModel> all, List<? extends AnnotationRequestModel> some) {
            if (some != null) {
                all.addAll(some);
            }
        }

        /**
         * The annotations of each layer, layers in ascending order.
         */
        public TreeMap<Integer, List<AnnotationRequestModel>> getLayerToAnnotationsMapping() {
            TreeMap<Integer, List<AnnotationRequestModel>> mapping = new TreeMap<>();
            for (AnnotationRequestModel annotation : getAllAnnotations()) {
                List<AnnotationRequestModel> layer = mapping.get(annotation.getLayer());
                if (layer == null) {
                    layer = new ArrayList<>();
                    mapping.put(annotation.getLayer(), layer);
                }
                layer.add(annotation);
            }
            return mapping;
        }

        /**
         * The layers that hold annotations, in ascending order.
         */
        public List<Integer> getLayers() {
            return new ArrayList<>(getLayerToAnnotationsMapping().keySet());
        }

        /**
         * Whether any annotation stands on the image (each stands in a layer).
         */
        public boolean hasLayers() {
            return !getAllAnnotations().isEmpty();
        }
    }

    /**
     * Visits each kind of annotation with a parameter and an extra value, and returns a result
     * (e.g. a drawer set up for the annotation).
     */
    public interface IAnnotationsVisitor<R, P, E> {
        R visit(SquareRequestModel model, P param, E extra);

        R visit(CircleRequestModel model, P param, E extra);

        R visit(ArrowRequestModel model, P param, E extra);

        R visit(NoteRequestModel model, P param, E extra);

        R visit(IconRequestModel model, P param, E extra);

        R visit(StaticIconRequestModel model, P param, E extra);

        R visit(FreeDrawRequestModel model, P param, E extra);

        R visit(SpatialNodeRequestModel model, P param, E extra);
    }

    /**
     * One annotation: its layer, position, size and colour, in pixels of the image it was drawn
     * on (whose size it keeps, so it can be drawn on the same image at another size).
     */
    public abstract static class AnnotationRequestModel implements Serializable {
        @SerializedName("layer")
        private int mLayer;
        @SerializedName("x")
        private float mX;
        @SerializedName("y")
        private float mY;
        @SerializedName("width")
        private float mWidth;
        @SerializedName("height")
        private float mHeight;
        @SerializedName("color")
        private String mColor;
        @SerializedName("originalImageWidth")
        private int mOriginalImageWidth;
        @SerializedName("originalImageHeight")
        private int mOriginalImageHeight;

        public int getLayer() {
            return mLayer;
        }

        public void setLayer(int layer) {
            mLayer = layer;
        }

        public float getX() {
            return mX;
        }

        public void setX(float x) {
            mX = x;
        }

        public float getY() {
            return mY;
        }

        public void setY(float y) {
            mY = y;
        }

        public float getWidth() {
            return mWidth;
        }

        public void setWidth(float width) {
            mWidth = width;
        }

        public float getHeight() {
            return mHeight;
        }

        public void setHeight(float height) {
            mHeight = height;
        }

        /**
         * The colour as an int; the stored "#RRGGBB" string, black when none is stored.
         */
        public int getColor() {
            return mColor == null ? Color.BLACK : Color.parseColor(mColor);
        }

        public void setColor(String color) {
            mColor = color;
        }

        public int getOriginalImageWidth() {
            return mOriginalImageWidth;
        }

        public int getOriginalImageHeight() {
            return mOriginalImageHeight;
        }

        public void setOriginalImageSize(int width, int height) {
            mOriginalImageWidth = width;
            mOriginalImageHeight = height;
        }

        /** The annotation's bounds: from (x, y), width by height. */
        public RectF createRect() {
            return new RectF(mX, mY, mX + mWidth, mY + mHeight);
        }

        public abstract <R, P, E> R acceptVisitor(IAnnotationsVisitor<R, P, E> visitor, P param, E extra);
    }

    public static class SquareRequestModel extends AnnotationRequestModel {
        @Override
        public <R, P, E> R acceptVisitor(IAnnotationsVisitor<R, P, E> visitor, P param, E extra) {
            return visitor.visit(this, param, extra);
        }
    }

    public static class CircleRequestModel extends AnnotationRequestModel {
        /** Half the width of the circle's bounds. */
        public float getRadius() {
            return getWidth() / 2;
        }

        public PointF getCenter() {
            return new PointF(getX() + getWidth() / 2, getY() + getHeight() / 2);
        }

        @Override
        public <R, P, E> R acceptVisitor(IAnnotationsVisitor<R, P, E> visitor, P param, E extra) {
            return visitor.visit(this, param, extra);
        }
    }

    public static class ArrowRequestModel extends AnnotationRequestModel {
        @SerializedName("angle")
        private float mAngle;
        @SerializedName("head")
        private DrawPoint mHead;
        @SerializedName("tail")
        private DrawPoint mTail;

        public PointF getHead() {
            return toPointF(mHead);
        }

        public void setHead(PointF head) {
            mHead = new DrawPoint(head.x, head.y);
        }

        public PointF getTail() {
            return toPointF(mTail);
        }

        public void setTail(PointF tail) {
            mTail = new DrawPoint(tail.x, tail.y);
        }

        public float getAngle() {
            return mAngle;
        }

        public void setAngle(float angle) {
            mAngle = angle;
        }

        @Override
        public <R, P, E> R acceptVisitor(IAnnotationsVisitor<R, P, E> visitor, P param, E extra) {
            return visitor.visit(this, param, extra);
        }
    }

    public static class NoteRequestModel extends AnnotationRequestModel {
        @SerializedName("text")
        private String mText;
        @SerializedName("head")
        private DrawPoint mHead;
        @SerializedName("tail")
        private DrawPoint mTail;

        /** The note's box. */
        public RectF getRect() {
            return createRect();
        }

        /** Where the note's pointer ends. */
        public PointF getHead() {
            return toPointF(mHead);
        }

        public void setHead(PointF head) {
            mHead = new DrawPoint(head.x, head.y);
        }

        /** Where the note's pointer leaves the box. */
        public PointF getTail() {
            return toPointF(mTail);
        }

        public void setTail(PointF tail) {
            mTail = new DrawPoint(tail.x, tail.y);
        }

        public String getText() {
            return mText;
        }

        public void setText(String text) {
            mText = text;
        }

        @Override
        public <R, P, E> R acceptVisitor(IAnnotationsVisitor<R, P, E> visitor, P param, E extra) {
            return visitor.visit(this, param, extra);
        }
    }

    public static class IconRequestModel extends AnnotationRequestModel {
        @SerializedName("icon")
        private String mIcon;
        @SerializedName("rotation")
        private float mRotation;

        public String getIcon() {
            return mIcon;
        }

        public void setIcon(String icon) {
            mIcon = icon;
        }

        public float getRotation() {
            return mRotation;
        }

        /** The icon's address, which the icon field holds. */
        public String getUrl() {
            return mIcon;
        }

        /** The rotation in the image's plane. */
        public Rotation getRotationModel() {
            return new Rotation(0, 0, mRotation);
        }

        public void setRotation(float rotation) {
            mRotation = rotation;
        }

        @Override
        public <R, P, E> R acceptVisitor(IAnnotationsVisitor<R, P, E> visitor, P param, E extra) {
            return visitor.visit(this, param, extra);
        }
    }

    public static class StaticIconRequestModel extends IconRequestModel {
        @SerializedName("iconId")
        private int mIconId;

        public int getIconId() {
            return mIconId;
        }

        public void setIconId(int iconId) {
            mIconId = iconId;
        }

        @Override
        public <R, P, E> R acceptVisitor(IAnnotationsVisitor<R, P, E> visitor, P param, E extra) {
            return visitor.visit(this, param, extra);
        }
    }

    public static class SpatialNodeRequestModel extends AnnotationRequestModel {
        @SerializedName("name")
        private String mName;

        public SpatialNodeRequestModel() {
        }

        /**
         * A node at a position in pixels on an image of the given size.
         */
        public SpatialNodeRequestModel(PointF position, String name, int color, int imageWidth, int imageHeight) {
            mName = name;
            setX(position.x);
            setY(position.y);
            setColor(String.format("#%06X", 0xFFFFFF & color));
            setOriginalImageSize(imageWidth, imageHeight);
        }

        public String getName() {
            return mName;
        }

        /** The node's label: its name. */
        public String getText() {
            return mName;
        }

        public PointF getPositionOnImage() {
            return new PointF(getX(), getY());
        }

        @Override
        public <R, P, E> R acceptVisitor(IAnnotationsVisitor<R, P, E> visitor, P param, E extra) {
            return visitor.visit(this, param, extra);
        }
    }

    /**
     * A free drawing: its points.
     */
    public static class FreeDrawRequestModel extends AnnotationRequestModel {
        @SerializedName("points")
        private List<DrawPoint> mPoints = new ArrayList<>();

        public List<DrawPoint> getPoints() {
            return mPoints;
        }

        public void setPoints(List<DrawPoint> points) {
            mPoints = points;
        }

        @Override
        public <R, P, E> R acceptVisitor(IAnnotationsVisitor<R, P, E> visitor, P param, E extra) {
            return visitor.visit(this, param, extra);
        }
    }

    /**
     * A point of a free drawing.
     */
    public static class DrawPoint implements Serializable {
        @SerializedName("x")
        private float mX;
        @SerializedName("y")
        private float mY;
        @SerializedName("startPoint")
        private boolean mStartPoint;

        public DrawPoint(float x, float y) {
            mX = x;
            mY = y;
        }

        /** A point; a start point begins a new stroke (the pen was lifted before it). */
        public DrawPoint(float x, float y, boolean startPoint) {
            mX = x;
            mY = y;
            mStartPoint = startPoint;
        }

        public boolean isStartPoint() {
            return mStartPoint;
        }

        public float getX() {
            return mX;
        }

        public float getY() {
            return mY;
        }
    }

    private static PointF toPointF(DrawPoint point) {
        return point == null ? new PointF() : new PointF(point.getX(), point.getY());
    }
}

package com.talsatra.common.quickBlox.messages.image;

import android.graphics.PointF;

import com.google.gson.annotations.SerializedName;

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
        return mAnnotations == null || mAnnotations.getAll().isEmpty();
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

        public List<AnnotationRequestModel> getAll() {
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
            for (AnnotationRequestModel annotation : getAll()) {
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
            return !getAll().isEmpty();
        }

        public void accept(IAnnotationsVisitor visitor) {
            for (AnnotationRequestModel annotation : getAll()) {
                annotation.accept(visitor);
            }
        }
    }

    /**
     * Visits each kind of annotation.
     */
    public interface IAnnotationsVisitor {
        void visit(SquareRequestModel model);

        void visit(CircleRequestModel model);

        void visit(ArrowRequestModel model);

        void visit(NoteRequestModel model);

        void visit(IconRequestModel model);

        void visit(StaticIconRequestModel model);

        void visit(FreeDrawRequestModel model);

        void visit(SpatialNodeRequestModel model);
    }

    /**
     * One annotation: its layer, position, size and colour on the image (relative to its size).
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

        public String getColor() {
            return mColor;
        }

        public void setColor(String color) {
            mColor = color;
        }

        public abstract void accept(IAnnotationsVisitor visitor);
    }

    public static class SquareRequestModel extends AnnotationRequestModel {
        @Override
        public void accept(IAnnotationsVisitor visitor) {
            visitor.visit(this);
        }
    }

    public static class CircleRequestModel extends AnnotationRequestModel {
        @Override
        public void accept(IAnnotationsVisitor visitor) {
            visitor.visit(this);
        }
    }

    public static class ArrowRequestModel extends AnnotationRequestModel {
        @SerializedName("angle")
        private float mAngle;

        public float getAngle() {
            return mAngle;
        }

        public void setAngle(float angle) {
            mAngle = angle;
        }

        @Override
        public void accept(IAnnotationsVisitor visitor) {
            visitor.visit(this);
        }
    }

    public static class NoteRequestModel extends AnnotationRequestModel {
        @SerializedName("text")
        private String mText;

        public String getText() {
            return mText;
        }

        public void setText(String text) {
            mText = text;
        }

        @Override
        public void accept(IAnnotationsVisitor visitor) {
            visitor.visit(this);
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

        public void setRotation(float rotation) {
            mRotation = rotation;
        }

        @Override
        public void accept(IAnnotationsVisitor visitor) {
            visitor.visit(this);
        }
    }

    public static class StaticIconRequestModel extends IconRequestModel {
        @Override
        public void accept(IAnnotationsVisitor visitor) {
            visitor.visit(this);
        }
    }

    public static class SpatialNodeRequestModel extends AnnotationRequestModel {
        @SerializedName("name")
        private String mName;

        public SpatialNodeRequestModel() {
        }

        /**
         * A node at a position in pixels on an image of the given size, stored relative to it.
         */
        public SpatialNodeRequestModel(PointF position, String name, int color, int imageWidth, int imageHeight) {
            mName = name;
            setX(imageWidth == 0 ? position.x : position.x / imageWidth);
            setY(imageHeight == 0 ? position.y : position.y / imageHeight);
            setColor(String.format("#%06X", 0xFFFFFF & color));
        }

        public String getName() {
            return mName;
        }

        @Override
        public void accept(IAnnotationsVisitor visitor) {
            visitor.visit(this);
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
        public void accept(IAnnotationsVisitor visitor) {
            visitor.visit(this);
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

        public DrawPoint(float x, float y) {
            mX = x;
            mY = y;
        }

        public float getX() {
            return mX;
        }

        public float getY() {
            return mY;
        }
    }
}

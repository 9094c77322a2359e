/*
 * Ownable AR curve that stores 3D WorldPoint values, which are either appended or replaced, from a
 * flat numeric array or a ready-made list. Replacing the points sets allNewPoints to true, and the
 * flag stays true until setIsAllNewPoints changes it; appending leaves it untouched.
 */
package com.renvevex.libballyhooj.gss.models;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class ARCurve extends Ownable {

    public List<WorldPoint> points = new ArrayList<>();
    @Setter public String color;
    @Getter @Setter public float[] correctionMatrix;
    @Getter public boolean allNewPoints;

    public void setIsAllNewPoints(boolean allNewPoints) {
        this.allNewPoints = allNewPoints;
    }

    public void addPoints(Object[] points) {
        addPoints(parsePoints(points));
    }

    public void setPoints(Object[] points) {
        setPoints(parsePoints(points));
    }

    public void addPoints(List<WorldPoint> points) {
        this.points.addAll(points);
    }

    /**
     * A null list is ignored, so the points and the flag stay as they were; a non-null list is
     * stored as given, not copied, so later changes to it show up here.
     */
    public void setPoints(List<WorldPoint> points) {
        if(points != null) {
            this.points = points;
            this.allNewPoints = true;
        }
    }

    /**
     * Returns a copy, so callers cannot change the stored list through it.
     */
    public List<WorldPoint> getPoints(){
        return new ArrayList<>(this.points);
    }

    public String getColor(){
        return color;
    }

    // Groups a flat x, y, z sequence into points.
    public static List<WorldPoint> parsePoints(Object[] points){
        if(points != null) {
            List<WorldPoint> parsedPoints = new ArrayList<>();
            double vals[] = new double[3];

            // Example: [1.0, 2.0, 3.0, 4.0] gives one point (1, 2, 3), and the trailing 4.0 is
            // dropped because no third value follows it. Each entry must be a Double, or the cast
            // throws ClassCastException.
            for(int i = 0; i < points.length; i++) {
                int index = i % vals.length;

                vals[index] = (Double)points[i];

                if(index == (vals.length - 1)) {
                    parsedPoints.add(new WorldPoint((float)vals[0], (float)vals[1], (float)vals[2]));
                }
            }

            return parsedPoints;
        }

        return null;
    }
}

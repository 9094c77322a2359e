/*
 * An owned pointer with a color string and a PointF location, both plain mutable fields set
 * without checks, plus the owner and id from Ownable.
 */
package com.renvevex.libballyhooj.gss.models;

import android.graphics.PointF;

public class Pointer extends Ownable {
    public String color;
    public PointF location;

    public String getColor() {
        return color;
    }

    public PointF getLocation() {
        return location;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setLocation(PointF location) {
        this.location = location;
    }
}

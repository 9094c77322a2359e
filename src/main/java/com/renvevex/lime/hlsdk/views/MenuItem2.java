/*
 * Holds one menu entry's label, drawable and int color in public fields, with a getter and setter
 * for each. The constructor's resId argument is a Drawable stored as the icon, and its tint
 * becomes the color.
 */
package com.renvevex.lime.hlsdk.views;

import android.graphics.drawable.Drawable;

/**
 * A menu item is an image, a label and a color.
 */
public class MenuItem2 {

    public MenuItem2(String label, Drawable resId, int tint) {
        this.label = label;
        this.icon = resId;
        color = tint;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public void setIcon(Drawable resId) {
        this.icon = resId;
    }

    public int getColor() { return color; }

    public void setColor(int color) {
        this.color = color;
    }

    /* Members */

    public String label;
    public Drawable icon;
    public int color;
}

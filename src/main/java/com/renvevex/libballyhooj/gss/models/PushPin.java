/*
 * An owned pin with a nullable position and color, plus a z-index for stacking; getZIndex and
 * setZIndex fulfil ZIndexHolder by reading and writing that field.
 */
package com.renvevex.libballyhooj.gss.models;

import android.graphics.PointF;

import org.jetbrains.annotations.Nullable;

public final class PushPin extends Ownable implements ZIndexHolder {
    
    @Nullable
    public PointF position;
    @Nullable
    public String color;

    /**
     * Stays 0 until set, so any pins that were never given a z-index share the same stacking
     * value.
     */
    public int zIndex;

    @Nullable
    public final String getColor() {
        return color;
    }

    @Nullable
    public final PointF getPosition() {
        return position;
    }

    @Override
    public int getZIndex() {
        return zIndex;
    }

    public final void setColor(@Nullable String color) {
        this.color = color;
    }

    public final void setPosition(@Nullable PointF position) {
        this.position = position;
    }

    @Override
    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }
}

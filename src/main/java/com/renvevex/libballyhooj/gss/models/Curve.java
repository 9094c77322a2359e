/*
 * Ownable 2D curve with a z-order and a color. Its points live in a CopyOnWriteArrayList, so
 * iterating while another thread writes does not throw ConcurrentModificationException.
 */
package com.renvevex.libballyhooj.gss.models;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import lombok.Getter;
import lombok.Setter;

public final class Curve extends Ownable implements ZIndexHolder {
    @NotNull public final List<PointF> points = new CopyOnWriteArrayList<>();
    public @Getter @Setter int zIndex;
    public @Getter @Setter @Nullable String color;

    public final void addPoints(@Nullable List<? extends PointF> points) {
        if (points != null) {
            this.points.addAll(points);
        }

    }

    /**
     * Clears first, so passing null leaves the curve empty; clearing and adding are two separate
     * steps, so a reader in between can see an empty list.
     */
    public final void setPoints(@Nullable List<? extends PointF> points) {
        this.points.clear();
        if (points != null) {
            this.points.addAll(points);
        }

    }

    @NotNull
    public final List<PointF> getPoints() {
        // Returns a snapshot copy of the points.
        return new ArrayList<>(this.points);
    }
}

/*
 * Ownable 2D arrow between two nullable points, with a z-order and a color; it meets ZIndexHolder
 * through the zIndex accessors that Lombok generates.
 */
package com.renvevex.libballyhooj.gss.models;

import android.graphics.PointF;

import org.jetbrains.annotations.Nullable;

import lombok.Getter;
import lombok.Setter;

public final class Arrow extends Ownable implements ZIndexHolder {

    public @Getter @Setter @Nullable PointF start;
    public @Getter @Setter @Nullable PointF end;
    public @Getter @Setter int zIndex;
    public @Getter @Setter @Nullable String color;

}

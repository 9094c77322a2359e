/*
 * Ownable AR push pin that holds a float pose, a correction matrix, a color and a z index; the
 * z-index accessors are written by hand as getzIndex and setzIndex.
 */
package com.renvevex.libballyhooj.gss.models;

import lombok.Getter;
import lombok.Setter;

public class ARPushPin extends Ownable {
    public int zIndex;
    public @Getter @Setter float[] correctionMatrix;
    public @Getter @Setter float[] pose;
    public @Setter String color;

    public String getColor() {
        return color;
    }

    public int getzIndex() {
        return zIndex;
    }

    public void setzIndex(int zIndex) {
        this.zIndex = zIndex;
    }
}

/*
 * Lists the drawing colors, each pairing a hex string, an Android color resource and a display
 * name, with a getter for each.
 */
package com.renvevex.lime.hlsdk.views;

import com.renvevex.lime.hlsdk.R;

public enum TelestrationColor {
    RED("#FF0000", R.color.telestration_red,"RedColor"),
    GREEN("#00FF00", R.color.telestration_green,"GreenColor"),
    YELLOW("#FFFF00", R.color.telestration_yellow,"YellowColor"),
    BLUE("#0000FF", R.color.telestration_blue,"BlueColor");

    /**
     * Returns a new array in declaration order on each call.
     */
    public static TelestrationColor[] getAllColors() {
        TelestrationColor[] colors = new TelestrationColor[4];
        colors[0] = RED;
        colors[1] = GREEN;
        colors[2] = YELLOW;
        colors[3] = BLUE;
        return colors;
    }

    public String getColorName() {
        return colorName;
    }

    public final String colorName;

    public final int colorResId;

    public final String hexValue;

    TelestrationColor(String hexValue, int colorResId, String colorName) {
        this.hexValue = hexValue;
        this.colorResId = colorResId;
        this.colorName = colorName;
    }

    public int getColorResId() {
        return colorResId;
    }

    public String getHexValue() {
        return hexValue;
    }
}

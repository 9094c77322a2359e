/*
 * Names the device families that profiles report.
 */
package com.renvevex.lime.hlsdk.device;

public enum DeviceType {

    ANDROID,
    VUZIX,
    REALWEAR,
    ZEBRA;

    /**
     * Builds a new array on each call.
     */
    public static DeviceType[] getAll() {
        return new DeviceType[]{ANDROID, VUZIX, REALWEAR, ZEBRA};
    }

}

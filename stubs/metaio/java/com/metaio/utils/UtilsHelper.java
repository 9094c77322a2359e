// Stand-in for the metaio SDK's com.metaio.utils.UtilsHelper (proprietary, on no registry): the
// device checks the app calls, answered from the device's Build model.
package com.metaio.utils;

import android.os.Build;

public class UtilsHelper {

    /** Epson Moverio BT-300 glasses. */
    public static boolean isBT300() {
        return "EMBT3C".equals(Build.MODEL);
    }

    /** The 720p smart glasses the app supports (Epson BT-300 and BT-350, Lenovo A7600 glasses). */
    public static boolean isUsingSupported720pGlasses() {
        return isBT300() || "EMBT3S".equals(Build.MODEL) || isLenovoA7600();
    }

    /** Lenovo A7600. */
    public static boolean isLenovoA7600() {
        return Build.MODEL != null && Build.MODEL.startsWith("Lenovo A7600");
    }
}

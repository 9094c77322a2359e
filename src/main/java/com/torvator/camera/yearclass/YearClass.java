package com.torvator.camera.yearclass;

import com.torvator.camera.CallProfile;

/**
 * Rates the device by its cores and top CPU frequency and gives the best call profile it can
 * capture at: HD for four or more cores at 1.5 GHz or more (or an unknown frequency), SD below.
 */
public class YearClass {
    private static final int HD_MIN_CORES = 4;
    private static final int HD_MIN_FREQ_KHZ = 1500000;

    private static volatile CallProfile callProfile;

    public static CallProfile get() {
        if (callProfile == null) {
            synchronized (YearClass.class) {
                if (callProfile == null) {
                    callProfile = categorize(DeviceInfo.getNumberOfCPUCores(), DeviceInfo.getCPUMaxFreqKHz());
                }
            }
        }
        return callProfile;
    }

    static CallProfile categorize(int cores, int maxFreqKHz) {
        boolean fastEnough = maxFreqKHz == DeviceInfo.DEVICEINFO_UNKNOWN || maxFreqKHz >= HD_MIN_FREQ_KHZ;
        if (cores >= HD_MIN_CORES && fastEnough) {
            return CallProfile.HD;
        }
        return CallProfile.SD;
    }
}

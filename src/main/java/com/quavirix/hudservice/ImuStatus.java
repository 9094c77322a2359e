/*
 * Holds IMU state fields marked @Expose, so Gson still reads and writes them when it is built to
 * include only exposed fields. toString lists every field for logging.
 */
package com.quavirix.hudservice;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;

@Keep
public class ImuStatus {
    private static final String TAG = "[Six15]ImuStatus";

    @Expose
    public int imu_en;

    @Expose
    public ImuCalSensor cal_status;

    @Expose
    public int cal_error;

    @Expose
    public float filter_gain;

    @Expose
    public float cal_progress;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ImuStatus{")
            .append("imu_en=")
            .append(imu_en)
            .append(", cal_status=")
            .append(cal_status)
            .append(", cal_error=")
            .append(cal_error)
            .append(", filter_gain=")
            .append(filter_gain)
            .append(", cal_progress=")
            .append(cal_progress)
            .append("}");
        return sb.toString();
    }
}

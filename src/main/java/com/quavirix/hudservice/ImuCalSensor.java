/*
 * Maps IMU calibration sensor kinds to one-byte codes, and Gson reads and writes them as the digit
 * strings of those codes. forValue reverses the mapping through a table filled once when the class
 * loads.
 */
package com.quavirix.hudservice;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

@Keep
public enum ImuCalSensor {

    /**
     * Gson matches on these names, so the JSON value "2" becomes IMU_CAL_SENSOR_GYRO.
     */
    @SerializedName("0") IMU_CAL_SENSOR_NONE((byte) 0),
    @SerializedName("1") IMU_CAL_SENSOR_ACC((byte) 1),
    @SerializedName("2") IMU_CAL_SENSOR_GYRO((byte) 2),
    @SerializedName("3") IMU_CAL_SENSOR_MAG_BIAS((byte) 3),
    @SerializedName("4") IMU_CAL_SENSOR_MAG_SCALE((byte) 4),
    ;


    private final byte value;

    private static final Map<Byte, ImuCalSensor> typesByValue = new HashMap<>();

    static {
        for (ImuCalSensor type : ImuCalSensor.values()) {
            typesByValue.put(type.value, type);
        }
    }

    ImuCalSensor(byte value) {
        this.value = value;
    }

    public byte value() {
        return value;
    }

    public static ImuCalSensor forValue(byte value) {
        // The byte is boxed to look up the Byte key; any code outside 0 to 4, such as 7, returns
        // null.
        return typesByValue.get(value);
    }

}

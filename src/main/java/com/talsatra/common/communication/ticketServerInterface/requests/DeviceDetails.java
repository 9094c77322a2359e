/*
 * Holds the device description that Gson serializes into ticket-server requests under the JSON
 * keys in each SerializedName. The constructor fills the OS, id, model, app version and time-zone
 * fields from DeviceInfoManager and also stores the given device type in PersistenceManager.
 * Push-notification fields stay null until setPushInfo is called, so callers that need them must
 * call it before the object is serialized.
 */
package com.talsatra.common.communication.ticketServerInterface.requests;

import com.talsatra.common.managers.PersistenceManager;
import com.talsatra.common.utils.DeviceInfoManager;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class DeviceDetails {
    @SerializedName("osVersion")
    private String mOsVersion;

    @SerializedName("deviceId")
    private String mDeviceId;

    @SerializedName("osType")
    private String mOsType;

    /**
     * Gson writes this enum by its constant name, so a value such as PHONE goes out as "PHONE".
     */
    @SerializedName("deviceType")
    private FbDeviceType mDeviceType;

    @SerializedName("deviceModel")
    private String mDeviceModel;

    @SerializedName("pnToken")
    private String mPnToken;

    @SerializedName("pnType")
    private PushNotificationType mPnType;

    @SerializedName("applicationVersion")
    private String mApplicationVersion;

    @SerializedName("timeZone")
    private String mTimeZone;

    /**
     * Each construction also overwrites the device type stored in PersistenceManager, so the last
     * object built decides the persisted value.
     */
    public DeviceDetails(FbDeviceType deviceType) {
        mOsVersion = DeviceInfoManager.getOsVersion();
        mDeviceId = DeviceInfoManager.getUniqueDeviceId();
        mOsType = DeviceInfoManager.getPlatform();
        mDeviceModel = DeviceInfoManager.getDeviceModel();
        mApplicationVersion = DeviceInfoManager.getInstance().getApplicationVersion();
        mTimeZone = DeviceInfoManager.getDateAndTimeWithTZ();
        mDeviceType = deviceType;
        PersistenceManager.getInstance().setDeviceType(deviceType);
    }

    /**
     * Sets token and type together; until this runs both serialize as absent or null.
     */
    public void setPushInfo(String pnToken, PushNotificationType pnType) {
        mPnToken = pnToken;
        mPnType = pnType;
    }

    public String getPnToken() {
        return mPnToken;
    }

    @NotNull
    @Override
    public String toString() {
        // Only the OS version and device id values are opened and closed with quotes; the other
        // values are followed by a closing quote only.
        return "DeviceDetails{" +
                "mOsVersion='" + mOsVersion + '\'' +
                ", mDeviceId='" + mDeviceId + '\'' +
                ", mOsType=" + mOsType + '\'' +
                ", mDeviceType=" + mDeviceType + '\'' +
                ", mDeviceModel=" + mDeviceModel + '\'' +
                ", mPnToken=" + mPnToken + '\'' +
                ", mPnType=" + mPnType + '\'' +
                ", mApplicationVersion=" + mApplicationVersion + '\'' +
                ", mTimeZone=" + mTimeZone +
                '}';
    }

    public enum FbDeviceType{
        GLASSES,
        PHONE,
        SERVER,
        WEB
    }

    public enum PushNotificationType{
        RELEASE,
        DEBUG
    }
}

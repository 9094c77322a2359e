/*
 * Supplies fixed settings for the ZEBRA device type: automatic flash, 640x480 capture, no
 * auto-accept of incoming calls, and a maximum call profile taken from YearClass.
 */
package com.renvevex.lime.hlsdk.device

import android.hardware.Camera
import android.text.TextUtils

import com.torvator.camera.CallProfile
import com.torvator.camera.yearclass.YearClass

internal class ZebraDeviceProfile : DeviceProfile {
    override val deviceType: DeviceType
        get() = DeviceType.ZEBRA

    override val defaultCameraFlashMode: String
        get() = Camera.Parameters.FLASH_MODE_AUTO

    override val maxCallProfile: CallProfile
        get() = YearClass.get()

    override val autoLoginUser: String?
        get() = null

    override val autoLoginPassword: String?
        get() = null

    /**
     * Both credentials are null, so TextUtils.isEmpty is true for each and this is always false.
     */
    override val isAutoLogin: Boolean
        get() = !TextUtils.isEmpty(autoLoginUser) && !TextUtils.isEmpty(autoLoginPassword)

    override val isAutoAcceptIncomingCalls: Boolean
        get() = false
    override val preferredCaptureWidth: Int
        get() = 640
    override val preferredCaptureHeight: Int
        get() = 480
}

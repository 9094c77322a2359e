package com.renvevex.lime.hlsdk.device

import com.torvator.camera.CallProfile

/**
 * What the SDK needs to know about the device it runs on: camera defaults, call quality ceiling,
 * and the auto-login and auto-answer behaviour of dedicated devices.
 */
interface DeviceProfile {
    val deviceType: DeviceType
    val defaultCameraFlashMode: String
    val maxCallProfile: CallProfile
    val autoLoginUser: String?
    val autoLoginPassword: String?
    val isAutoLogin: Boolean
    val isAutoAcceptIncomingCalls: Boolean
    val preferredCaptureWidth: Int
    val preferredCaptureHeight: Int
}

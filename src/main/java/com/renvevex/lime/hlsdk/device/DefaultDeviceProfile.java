/*
 * Supplies the fallback settings that the factory uses when the manufacturer matches no specific
 * profile: auto flash, 640x480 capture, no auto-accept, and a call profile from YearClass.
 */
package com.renvevex.lime.hlsdk.device;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.torvator.camera.CallProfile;
import com.torvator.camera.yearclass.YearClass;

final class DefaultDeviceProfile implements DeviceProfile {

	@Override
	public String getDefaultCameraFlashMode() {
		return "auto";
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.ANDROID;
	}

	@Override
	public CallProfile getMaxCallProfile() {
		return YearClass.get();
	}

	@Override
	public boolean isAutoLogin() {
		// Needs both credentials to be non-null and non-empty, so with both getters returning null
		// this is false.
		return !TextUtils.isEmpty(getAutoLoginUser()) && !TextUtils.isEmpty(getAutoLoginPassword());
	}

	@Nullable
	@Override
	public String getAutoLoginPassword() {
		return null;
	}

	@Nullable
	@Override
	public String getAutoLoginUser() {
		return null;
	}

	@Override
	public int getPreferredCaptureHeight() {
		return 480;
	}

	@Override
	public int getPreferredCaptureWidth() {
		return 640;
	}

	@Override
	public boolean isAutoAcceptIncomingCalls() {
		return false;
	}

}

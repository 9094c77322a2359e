/*
 * Supplies the settings for Vuzix devices: flash off, a small 170x140 capture size, and incoming
 * calls accepted automatically.
 */
package com.renvevex.lime.hlsdk.device;

import android.text.TextUtils;

import com.torvator.camera.CallProfile;
import com.torvator.camera.yearclass.YearClass;

final class VuzixDeviceProfile implements DeviceProfile {

	@Override
	public String getDefaultCameraFlashMode() {
		return "off";
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.VUZIX;
	}

	@Override
	public CallProfile getMaxCallProfile() {
		return YearClass.get();
	}

	@Override
	public boolean isAutoLogin() {
		// True only when both credentials are non-empty; with both getters returning null it is
		// false.
		return !TextUtils.isEmpty(getAutoLoginUser()) && !TextUtils.isEmpty(getAutoLoginPassword());
	}

	@Override
	public String getAutoLoginPassword() {
		return null;
	}

	@Override
	public String getAutoLoginUser() {
		return null;
	}

	@Override
	public int getPreferredCaptureHeight() {
		return 140;
	}

	@Override
	public int getPreferredCaptureWidth() {
		return 170;
	}

	@Override
	public boolean isAutoAcceptIncomingCalls() {
		return true;
	}

}

/*
 * Supplies the settings for Realwear devices: auto flash, 640x480 capture, no auto-accept of
 * incoming calls, and a call profile from YearClass.
 */
package com.renvevex.lime.hlsdk.device;

import com.torvator.camera.CallProfile;
import com.torvator.camera.yearclass.YearClass;

final class RealwearDeviceProfile implements DeviceProfile {

	@Override
	public String getDefaultCameraFlashMode() {
		return "auto";
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.REALWEAR;
	}

	@Override
	public CallProfile getMaxCallProfile() {
		return YearClass.get();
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

	@Override
	public boolean isAutoLogin() {
		// Returns false outright instead of checking the credentials, so filling in the login
		// getters would not turn auto-login on here.
		return false;
	}

}

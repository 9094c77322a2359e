/*
 * Picks one DeviceProfile from Build.MANUFACTURER when constructed and hands it out through a
 * shared static instance. Matching ignores case, but Vuzix must match the whole name, while
 * Realwear and Zebra only need to appear within it.
 */
package com.renvevex.lime.hlsdk.device;

import android.os.Build;

public class DeviceProfileFactory {

	public static final DeviceProfileFactory INSTANCE = new DeviceProfileFactory();

	public final DeviceProfile deviceProfile;

	public DeviceProfileFactory() {
		String manufacturerName = Build.MANUFACTURER;
		// Checks run in this order, so the first match wins.
		if (manufacturerName.equalsIgnoreCase("vuzix")) {
			deviceProfile = new VuzixDeviceProfile();
		} else if (manufacturerName.toLowerCase().contains("realwear")) {
			deviceProfile = new RealwearDeviceProfile();
		} else if (manufacturerName.toLowerCase().contains("zebra")) {
			deviceProfile = new ZebraDeviceProfile();
		} else {
			deviceProfile = new DefaultDeviceProfile();
		}
	}

	public static DeviceProfileFactory getInstance() {
		return INSTANCE;
	}

	public DeviceProfile getDeviceProfile() {
		return deviceProfile;
	}

}

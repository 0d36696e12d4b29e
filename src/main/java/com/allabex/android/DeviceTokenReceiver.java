/*
 * A static holder that starts as an empty string; setDeviceToken replaces it with whatever is
 * passed, null included.
 */
package com.allabex.android;

/**
 * Keeps the latest push device token for the engine to read.
 */
public class DeviceTokenReceiver {

	private static String deviceToken = "";

	public static void setDeviceToken(String token) {
		deviceToken = token;
	}

	public static String getDeviceToken() {
		return deviceToken;
	}
}

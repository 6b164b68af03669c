/*
 * Stand-in for the phone's Nokia UI DeviceControl (lights and vibrator), a device this machine
 * lacks and no registry serves. It only records the last request; nothing lights up.
 */
package com.nokia.mid.ui;

public class DeviceControl {
	public static int lastFlash;

	public static void flashLights(long duration) {
		lastFlash = (int) duration;
	}
}

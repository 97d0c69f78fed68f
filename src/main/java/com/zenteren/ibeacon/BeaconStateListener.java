/*
 * Receives a BeaconController session's events, which the controller delivers on the UI thread.
 */
package com.zenteren.ibeacon;

/**
 * Return result callback function
 */
public interface BeaconStateListener {
	
	void onWriteSuccess();
	
	void onWriteStart();
	
	void onWriteFail(String errMsg);
	
	void onGetDeviceRssiInfo(int rssi);
	
	void onGetDevicePowerInfo(int power);
}

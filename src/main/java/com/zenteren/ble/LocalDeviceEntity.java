/*
 * Holds a scanned device's name, address and signal strength. BluetoothLeService opens the GATT on
 * its address and hands the same object to every callback.
 */
package com.zenteren.ble;

/**
 * A BLE device found by the scan: its name, address and signal strength
 */
public class LocalDeviceEntity {

	private String name;
	private String address;
	private int rssi;

	public LocalDeviceEntity(String name, String address, int rssi) {
		this.name = name;
		this.address = address;
		this.rssi = rssi;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}

/*
 * Defines every event BluetoothLeService passes on. Each GATT event arrives with the device from
 * the last connect, and later events have that device's gatt as well.
 */
package com.zenteren.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * Events of BluetoothLeService, handed to every registered callback
 */
public interface IServiceCallback {

	/**
	 * Raised only after a discovery that succeeded; the list is the gatt's own services.
	 */
	void onBLEServiceFound(LocalDeviceEntity localDeviceEntity, BluetoothGatt gatt, List<BluetoothGattService> gattServices);

	/**
	 * BluetoothLeService raises this when the connection status is not success, always with
	 * showToast true and fromServer false.
	 */
	void onBLEDeviceConnecError(LocalDeviceEntity localDeviceEntity, boolean showToast, boolean fromServer);

	void onBLEDeviceConnected(LocalDeviceEntity localDeviceEntity, BluetoothGatt gatt);

	void onBLEDeviceDisConnected(LocalDeviceEntity localDeviceEntity, BluetoothGatt gatt);

	/**
	 * resultSuccess is status == BluetoothGatt.GATT_SUCCESS, here and in the other events.
	 */
	void onCharacteristicRead(LocalDeviceEntity localDeviceEntity, BluetoothGatt gatt,
			BluetoothGattCharacteristic bluetoothGattCharacteristic, boolean resultSuccess);

	void onCharacteristicChanged(LocalDeviceEntity localDeviceEntity, BluetoothGatt gatt,
			BluetoothGattCharacteristic bluetoothGattCharacteristic);

	void onCharacteristicWrite(LocalDeviceEntity localDeviceEntity, BluetoothGatt gatt,
			BluetoothGattCharacteristic bluetoothGattCharacteristic, boolean resultSuccess);

	void onDescriptorRead(LocalDeviceEntity localDeviceEntity, BluetoothGatt gatt,
			BluetoothGattDescriptor bluetoothGattDescriptor, boolean resultSuccess);

	void onDescriptorWrite(LocalDeviceEntity localDeviceEntity, BluetoothGatt gatt,
			BluetoothGattDescriptor bluetoothGattDescriptor, boolean resultSuccess);

	/**
	 * Raised when discovery fails; no device is passed.
	 */
	void onNoBLEServiceFound();

	void onReadRemoteRssi(LocalDeviceEntity localDeviceEntity, BluetoothGatt gatt, int rssi, boolean resultSuccess);

	void onReliableWriteCompleted(LocalDeviceEntity localDeviceEntity, BluetoothGatt gatt, boolean resultSuccess);

	/**
	 * BluetoothLeService does not raise this or onError; they are raised only from other code.
	 */
	void reconnectService();

	void onError(String errorMessage, int errorCode);
}

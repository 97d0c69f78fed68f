/*
 * Keeps one GATT connection at a time and hands its events to every registered IServiceCallback. A
 * caller gets the running service from getInstance, registers callbacks, then calls connect with a
 * LocalDeviceEntity. connect closes any earlier GATT and opens a new one on the device's address.
 * mGattCallback turns each GATT event into a callback call, adding the stored device and a success
 * flag. After connecting it starts service discovery itself, so callers hear onBLEDeviceConnected
 * and then onBLEServiceFound or onNoBLEServiceFound. Reads and writes report their results later
 * as events, and unbinding or destroying the service closes the connection.
 */
package com.zenteren.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zmz.util.FormatUtils;
import com.zmz.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * BLE service: holds the GATT connection to one device and hands every GATT event to the
 * registered callbacks
 */
public class BluetoothLeService extends Service {

	// The running service, set in onCreate and cleared in onDestroy
	private static BluetoothLeService mInstance = null;

	/**
	 * A callback may remove itself while it is being called, so the list is copied on write.
	 */
	private final CopyOnWriteArrayList<IServiceCallback> mCallbacks = new CopyOnWriteArrayList<IServiceCallback>();
	/**
	 * A plain Binder holds no reference to the service, so binding gives a client nothing to call;
	 * in this file the service is reached through getInstance.
	 */
	private final IBinder mBinder = new Binder();
	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * The open connection: null before the first connect and after close. readDevicePower,
	 * ReadValue and the WriteValue overloads given a null gatt use it without a null check.
	 */
	private BluetoothGatt mBluetoothGatt = null;
	// The device of the current connection
	private LocalDeviceEntity mDevice = null;

	/**
	 * Null until Android has run onCreate, for example through Robolectric.setupService in the
	 * tests, and again after onDestroy.
	 */
	public static BluetoothLeService getInstance(){
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	@Override
	public void onDestroy() {
		// The GATT is closed while the instance is still reachable, and only then is the static
		// cleared.
		close();
		mInstance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Dropping the last binding ends the GATT connection even if the service object lives on.
		close();
		return super.onUnbind(intent);
	}

	// Get the Bluetooth adapter, false without one
	public boolean initialize(){
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// Null when the system has no BluetoothManager or no adapter, and initialize then returns
		// false.
		mBluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
		return mBluetoothAdapter != null;
	}

	public void addCallback(IServiceCallback callback){
		// Registering the same callback twice keeps one entry, so it still hears each event once.
		mCallbacks.addIfAbsent(callback);
	}

	public void removeCallback(IServiceCallback callback){
		mCallbacks.remove(callback);
	}

	// Connect the device, closing any earlier connection
	public void connect(LocalDeviceEntity device){
		// The adapter is fetched on first use, so connect works without an earlier initialize;
		// with no adapter it only logs, and no callback hears of the failure.
		if(mBluetoothAdapter == null && !initialize()){
			Log.e("BluetoothAdapter not initialized");
			return;
		}
		// Closing first keeps only the newest connection open.
		close();
		// Set before connecting, so every event from this GATT reports this device.
		mDevice = device;
		Log.i("connect " + device.getName() + " " + device.getAddress());
		// With autoConnect false Android makes one direct attempt; the outcome arrives later in
		// onConnectionStateChange.
		mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(device.getAddress()).connectGatt(this, false, mGattCallback);
	}

	// Read the battery level of the connected device
	public void readDevicePower(){
		// Android's getService returns null until discovery has finished, which the null check
		// catches; the chip index picks the UUID for the chip in use.
		BluetoothGattService batteryService = mBluetoothGatt.getService(GattServiceController.BATTERY_SERVICE[FormatUtils.INDEX]);
		if(batteryService == null){
			Log.e("Battery service is null");
			return;
		}
		ReadValue(batteryService.getCharacteristic(GattServiceController.CHAR_BATTERY[FormatUtils.INDEX]));
	}

	public boolean ReadValue(BluetoothGattCharacteristic characteristic){
		// True only means Android accepted the request, and it refuses one while another GATT
		// operation is pending; the value arrives later in onCharacteristicRead.
		return mBluetoothGatt.readCharacteristic(characteristic);
	}

	// Set the value and write it, on the given GATT or, for null, the current one
	public boolean WriteValue(byte[] value, BluetoothGattCharacteristic characteristic, BluetoothGatt gatt){
		// The value is stored on the characteristic object itself, so the write sends whatever it
		// holds at that moment.
		characteristic.setValue(value);
		return (gatt == null ? mBluetoothGatt : gatt).writeCharacteristic(characteristic);
	}

	public boolean WriteValue(int value, int format, int offset, BluetoothGattCharacteristic characteristic, BluetoothGatt gatt){
		// Android stores multi-byte integer formats low byte first, unlike FormatUtils.short2Byte.
		characteristic.setValue(value, format, offset);
		return (gatt == null ? mBluetoothGatt : gatt).writeCharacteristic(characteristic);
	}

	private void close(){
		// A second call finds the field null and does nothing.
		if(mBluetoothGatt != null){
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	// GATT events, each handed to every callback
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// A failed status is reported whatever newState says, always with showToast true and
			// fromServer false; states other than connected and disconnected are ignored.
			if(status != BluetoothGatt.GATT_SUCCESS){
				Log.e("Connection failed, status " + status);
				mCallbacks.forEach(callback -> callback.onBLEDeviceConnecError(mDevice, true, false));
			}else if(newState == BluetoothProfile.STATE_CONNECTED){
				mCallbacks.forEach(callback -> callback.onBLEDeviceConnected(mDevice, gatt));
				// Discovery starts only after the callbacks have heard of the connection; its
				// result comes back in onServicesDiscovered.
				gatt.discoverServices();
			}else if(newState == BluetoothProfile.STATE_DISCONNECTED){
				mCallbacks.forEach(callback -> callback.onBLEDeviceDisConnected(mDevice, gatt));
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failed discovery is reported through onNoBLEServiceFound, which carries no device.
			if(status == BluetoothGatt.GATT_SUCCESS)
				mCallbacks.forEach(callback -> callback.onBLEServiceFound(mDevice, gatt, gatt.getServices()));
			else
				mCallbacks.forEach(callback -> callback.onNoBLEServiceFound());
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Only success or failure reaches the callbacks; the exact status code is dropped here
			// and in the events below.
			mCallbacks.forEach(callback -> callback.onCharacteristicRead(mDevice, gatt, characteristic, status == BluetoothGatt.GATT_SUCCESS));
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			mCallbacks.forEach(callback -> callback.onCharacteristicWrite(mDevice, gatt, characteristic, status == BluetoothGatt.GATT_SUCCESS));
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// A notification carries no status, so there is no success flag.
			mCallbacks.forEach(callback -> callback.onCharacteristicChanged(mDevice, gatt, characteristic));
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			mCallbacks.forEach(callback -> callback.onDescriptorRead(mDevice, gatt, descriptor, status == BluetoothGatt.GATT_SUCCESS));
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			mCallbacks.forEach(callback -> callback.onDescriptorWrite(mDevice, gatt, descriptor, status == BluetoothGatt.GATT_SUCCESS));
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			mCallbacks.forEach(callback -> callback.onReadRemoteRssi(mDevice, gatt, rssi, status == BluetoothGatt.GATT_SUCCESS));
		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			mCallbacks.forEach(callback -> callback.onReliableWriteCompleted(mDevice, gatt, status == BluetoothGatt.GATT_SUCCESS));
		}
	};
}

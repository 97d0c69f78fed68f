/*
 * Its Answers callback is put on every connection the app opens to this device. take applies a
 * write at once, so the value is stored before the app hears of the write. Every answer reaches
 * the app only when the main looper runs, with GATT_FAILURE in place of the status for the kind
 * set by failAnswer. The services follow the FormatUtils.INDEX in force at construction.
 */
package com.zenteren.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.zenteren.ble.GattServiceController;
import com.zmz.util.FormatUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for the iBeacon hardware, for the tests only: a beacon played on Robolectric's
 * Bluetooth shadows. It offers the target and battery services at FormatUtils.INDEX, answers GATT
 * connections, advertises a scan record holding its name and keeps a password: "aa" + the right
 * password unlocks it (a locked beacon reads UUID1 as zeros), "ac" + a new one replaces it while
 * unlocked. Written values stay in its characteristics. Each answer is posted to the main looper,
 * as a real beacon answers later; a test may make its connection, discovery or reads fail.
 */
public class StandInBeacon {

	private static final int READ_WRITE = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE;

	private final BluetoothDevice mDevice;
	private final BluetoothGattService mTarget;
	private final BluetoothGattService mBattery;
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private byte[] mPassword;
	private byte[] mUuid1 = new byte[16];
	private boolean mUnlocked = false;
	private String mFailing = "";

	public StandInBeacon(String address, String name, String password, int battery) {
		mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		mPassword = FormatUtils.hexString2ByteArray(password);
		Arrays.fill(mUuid1, (byte) 0x11); // the UUID1 it holds before any write
		shadowOf(mDevice).setName(name);

		mTarget = new BluetoothGattService(GattServiceController.TARGET_SERVICE[FormatUtils.INDEX], BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (UUID[] uuid : new UUID[][] { GattServiceController.CHAR_UUID1, GattServiceController.CHAR_MAJOR1,
				GattServiceController.CHAR_MINOR1, GattServiceController.CHAR_MPOWER, GattServiceController.CHAR_DEVICENAME,
				GattServiceController.CHAR_SEND_POWER, GattServiceController.CHAR_RATE, GattServiceController.CHAR_COMPANYID,
				GattServiceController.CHAR_DEPOLY, GattServiceController.CHAR_DEVICE_PWD, GattServiceController.CHAR_RESET }) {
			mTarget.addCharacteristic(new BluetoothGattCharacteristic(uuid[FormatUtils.INDEX], READ_WRITE, 0));
		}
		mBattery = new BluetoothGattService(GattServiceController.BATTERY_SERVICE[FormatUtils.INDEX], BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(GattServiceController.CHAR_BATTERY[FormatUtils.INDEX], BluetoothGattCharacteristic.PROPERTY_READ, 0);
		level.setValue(battery, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
		mBattery.addCharacteristic(level);

		shadowOf(mDevice).setGattConnectionInterceptor(this::onNewGattConnection);
	}

	// The value a characteristic of the target service holds, e.g. GattServiceController.CHAR_MAJOR1
	public byte[] value(UUID[] characteristic) {
		return characteristic(characteristic).getValue();
	}

	// Make one kind of answer fail from now on: "connection", "services" or "read"
	public void failAnswer(String answer) {
		mFailing = answer;
	}

	// Hand this beacon and a scan record holding its name to each scan running on the adapter
	public void advertise(int rssi) {
		byte[] name = mDevice.getName().getBytes();
		byte[] record = new byte[name.length + 2];
		record[0] = (byte) (name.length + 1);
		record[1] = 0x09; // complete local name
		System.arraycopy(name, 0, record, 2, name.length);
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
			callback.onLeScan(mDevice, rssi, record);
		}
	}

	private BluetoothGattCharacteristic characteristic(UUID[] uuid) {
		return mTarget.getCharacteristic(uuid[FormatUtils.INDEX]);
	}

	// Each new connection starts locked
	private void onNewGattConnection(BluetoothGatt gatt) {
		ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
		shadowGatt.addDiscoverableService(mTarget);
		shadowGatt.addDiscoverableService(mBattery);
		unlock(false);
		shadowGatt.setGattCallback(new Answers(shadowGatt.getGattCallback()));
		shadowGatt.notifyConnection(mDevice.getAddress());
	}

	// A locked beacon reads UUID1 as zeros
	private void unlock(boolean unlocked) {
		mUnlocked = unlocked;
		characteristic(GattServiceController.CHAR_UUID1).setValue(unlocked ? mUuid1 : new byte[mUuid1.length]);
	}

	// What the beacon does with a written value
	private void take(BluetoothGattCharacteristic written) {
		byte[] value = written.getValue();
		if (written == characteristic(GattServiceController.CHAR_DEVICE_PWD)) {
			byte[] password = Arrays.copyOfRange(value, 1, value.length);
			if (value[0] == (byte) 0xAA) {
				unlock(Arrays.equals(password, mPassword));
			} else if (value[0] == (byte) 0xAC && mUnlocked) {
				mPassword = password;
			}
		} else if (written == characteristic(GattServiceController.CHAR_UUID1) && mUnlocked) {
			mUuid1 = value;
		}
	}

	private int status(String answer, int status) {
		return mFailing.equals(answer) ? BluetoothGatt.GATT_FAILURE : status;
	}

	// The beacon's answers, each posted to the main looper before the app's callback hears it
	private class Answers extends BluetoothGattCallback {

		private final BluetoothGattCallback mApp;

		Answers(BluetoothGattCallback app) {
			mApp = app;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			mMain.post(() -> mApp.onConnectionStateChange(gatt, status("connection", status), newState));
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			mMain.post(() -> mApp.onServicesDiscovered(gatt, status("services", status)));
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			mMain.post(() -> mApp.onCharacteristicRead(gatt, characteristic, status("read", status)));
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			take(characteristic);
			mMain.post(() -> mApp.onCharacteristicWrite(gatt, characteristic, status));
		}
	}
}

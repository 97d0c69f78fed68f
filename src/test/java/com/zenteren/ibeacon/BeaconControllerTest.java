/*
 * Runs BeaconController jobs against StandInBeacon on Robolectric's Bluetooth shadows. Each job
 * binds an activity, creates BluetoothLeService, starts, lets the main looper run, then the beacon
 * advertises so the scan can find it. Every listener event is recorded as text in heard, so each
 * test checks the order and content of a job's reports, and for writes the bytes the beacon ended
 * up holding.
 */
package com.zenteren.ibeacon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.zenteren.ble.BluetoothLeService;
import com.zenteren.ble.GattServiceController;
import com.zenteren.stubs.StandInBeacon;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BeaconControllerTest {

	private Activity activity;
	private final BeaconController controller = BeaconController.getInstance();
	private final List<String> heard = new ArrayList<>();
	private StandInBeacon beacon;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// bindActiviyPage accepts the activity only while this feature is present; the first test
		// shows ERR_NOT_SUPPORT_BLE once it is removed.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		controller.setDebugPrint(true);
		controller.setRssiLimit(-60);
		controller.setScanFilter(true);
		controller.setChipType(BeaconController.CHIP_NRF51822);
		controller.setmTimeOutDuration(60);
		// Each event goes into one list, so assertions check the order of events across kinds as
		// well as their content.
		controller.setBeaconStateListener(new BeaconStateListener() {
			public void onWriteSuccess() { heard.add("success"); }
			public void onWriteStart() { heard.add("start"); }
			public void onWriteFail(String errMsg) { heard.add("fail: " + errMsg); }
			public void onGetDeviceRssiInfo(int rssi) { heard.add("rssi " + rssi); }
			public void onGetDevicePowerInfo(int power) { heard.add("power " + power); }
		});
		// The beacon starts with password "140611" and reports 87 as its battery level, which is
		// the "power 87" the tests expect.
		beacon = new StandInBeacon("00:11:22:33:44:55", "N51 Beacon", "140611", 87);
	}

	// Bind the page and create the service as Android would, run the job, let the beacon answer
	private void run(Runnable job) {
		assertEquals(BeaconController.RES_SUCCESS, controller.bindActiviyPage(activity));
		Robolectric.setupService(BluetoothLeService.class);
		job.run();
		// This first idle runs the work the job posted, so its scan is registered before the
		// advertisement; advertise reaches only the scan callbacks present when it is called.
		shadowOf(Looper.getMainLooper()).idle();
		// -50 is above the -60 limit set in setUp, so the scan accepts the beacon and reports
		// "rssi -50"; the second idle then runs the chain of posted GATT answers to its end.
		beacon.advertise(-50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bindActiviyPageSwitchesBluetoothOnOrRefusesAPhoneWithoutBle() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(false);
		// Binding while the adapter is off switches it on and still succeeds.
		assertEquals(BeaconController.RES_SUCCESS, controller.bindActiviyPage(activity));
		assertTrue(adapter.isEnabled());

		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		assertEquals(BeaconController.ERR_NOT_SUPPORT_BLE, controller.bindActiviyPage(activity));
	}

	@Test
	public void setDebugPrintSilencesAndRestoresTheLog() {
		controller.setDebugPrint(false);
		controller.bindActiviyPage(activity);
		// With debug print off, binding logs nothing under the SDK tag.
		assertTrue(ShadowLog.getLogsForTag("iBeaconSDK").isEmpty());

		controller.setDebugPrint(true);
		controller.bindActiviyPage(activity);
		// The log was empty before this bind, so its message is the first entry.
		assertEquals("bindActiviyPage ", ShadowLog.getLogsForTag("iBeaconSDK").get(0).msg);
	}

	private BeaconConfig newSettings(String password) {
		BeaconConfig config = new BeaconConfig();
		config.setmCurrentUUID1("0123456789abcdef0123456789abcdef");
		// Expected below as {0xFF, 0xFF}, high byte first like FormatUtils.short2Byte.
		config.setmMajor1(65535);
		config.setmMinor1(1);
		config.setmMPower("C5");
		config.setmDeviceName("Desk");
		config.setmSendPowerIndex(0);
		// Written as {10}, one more than the index; send power index 0 is written as {1}.
		config.setmRateIndex(9);
		config.setmDeviceCompanyId("004C");
		config.setmDeviceDeploy(1);
		config.setmDevicePwd(password);
		config.setmDeviceNewPwd("123456");
		return config;
	}

	@Test
	public void doWriteConfigWritesEverySettingToTheBeacon() {
		run(() -> controller.doWriteConfig(newSettings("140611")));

		// Start, then the scan's rssi, then the battery read, then success once every
		// characteristic has been written.
		assertEquals(Arrays.asList("start", "rssi -50", "power 87", "success"), heard);
		assertArrayEquals(new byte[]{ 0x01, 0x23, 0x45, 0x67, (byte)0x89, (byte)0xAB, (byte)0xCD, (byte)0xEF,
				0x01, 0x23, 0x45, 0x67, (byte)0x89, (byte)0xAB, (byte)0xCD, (byte)0xEF }, beacon.value(GattServiceController.CHAR_UUID1));
		assertArrayEquals(new byte[]{ (byte)0xFF, (byte)0xFF }, beacon.value(GattServiceController.CHAR_MAJOR1));
		assertArrayEquals(new byte[]{ 0x00, 0x01 }, beacon.value(GattServiceController.CHAR_MINOR1));
		assertArrayEquals(new byte[]{ (byte)0xC5 }, beacon.value(GattServiceController.CHAR_MPOWER));
		assertArrayEquals("Desk".getBytes(), beacon.value(GattServiceController.CHAR_DEVICENAME));
		assertArrayEquals(new byte[]{ 1 }, beacon.value(GattServiceController.CHAR_SEND_POWER));
		assertArrayEquals(new byte[]{ 10 }, beacon.value(GattServiceController.CHAR_RATE));
		assertArrayEquals(new byte[]{ 0x00, 0x4C }, beacon.value(GattServiceController.CHAR_COMPANYID));
		assertArrayEquals(new byte[]{ 1 }, beacon.value(GattServiceController.CHAR_DEPOLY));
		// The last password write is 0xAC followed by the new password "123456", which replaces
		// the beacon's password.
		assertArrayEquals(new byte[]{ (byte)0xAC, 0x12, 0x34, 0x56 }, beacon.value(GattServiceController.CHAR_DEVICE_PWD));
	}

	@Test
	public void aWrongPasswordStopsTheWriteBeforeAnySetting() {
		// The beacon stays locked after the unlock attempt and reads UUID1 as zeros, and the job
		// fails after the battery read.
		run(() -> controller.doWriteConfig(newSettings("000000")));

		assertEquals(Arrays.asList("start", "rssi -50", "power 87", "fail: Beacon pwd is error"), heard);
		// Zeros are what the locked beacon reports, and MAJOR1 was never written; the password
		// characteristic still holds the 0xAA unlock attempt.
		assertArrayEquals(new byte[16], beacon.value(GattServiceController.CHAR_UUID1));
		assertNull(beacon.value(GattServiceController.CHAR_MAJOR1));
		assertArrayEquals(new byte[]{ (byte)0xAA, 0x00, 0x00, 0x00 }, beacon.value(GattServiceController.CHAR_DEVICE_PWD));
	}

	@Test
	public void aFailedConnectionDiscoveryOrReadEndsTheJobAndFreesTheNext() {
		String[][] failures = { { "connection", "Beacon connect error" }, { "services", "Beacon service is null" },
				{ "read", "Read characteristic failed!" } };
		for (String[] failure : failures) {
			// The failure set here lasts until the next call, so each pass replaces the previous
			// kind.
			beacon.failAnswer(failure[0]);
			heard.clear();
			run(() -> controller.doWriteConfig(newSettings("140611")));
			// Each failure is reported with its own message, and no "power" entry is heard. The
			// three jobs run one after another on the same controller, so each must end before the
			// next can start.
			assertEquals(Arrays.asList("start", "rssi -50", "fail: " + failure[1]), heard);
		}
	}

	@Test
	public void unbindActiviyPageReleasesTheServiceOfAJobStillScanning() {
		assertEquals(BeaconController.RES_SUCCESS, controller.bindActiviyPage(activity));
		Robolectric.setupService(BluetoothLeService.class);
		controller.doWriteConfig(newSettings("140611"));
		shadowOf(Looper.getMainLooper()).idle();
		// The scan is still waiting, since nothing advertised. Idling past the 60 seconds set in
		// setUp shows that no timeout failure is reported after unbinding.
		controller.unbindActiviyPage();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));

		// Exactly one service connection was unbound.
		assertEquals(Arrays.asList("start"), heard);
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void resetBeaconConfigSendsTheResetByte() {
		// A config with default values is enough for the reset job; the test checks the final
		// event and the byte on CHAR_RESET.
		run(() -> controller.resetBeaconConfig(new BeaconConfig()));

		assertEquals("success", heard.get(heard.size() - 1));
		assertArrayEquals(new byte[]{ (byte)0xA6 }, beacon.value(GattServiceController.CHAR_RESET));
	}

	@Test
	public void modifyDevicePwdMakesTheBeaconTakeTheNewPassword() {
		BeaconConfig config = new BeaconConfig();
		config.setmDeviceNewPwd("123456");
		run(() -> controller.modifyDevicePwd(config));
		assertEquals("success", heard.get(heard.size() - 1));

		heard.clear();
		// The beacon object keeps the password set by the first run, so the default password no
		// longer unlocks it.
		run(() -> controller.modifyDevicePwd(config));
		assertEquals("fail: Beacon pwd is error", heard.get(heard.size() - 1));

		heard.clear();
		// With the password the first run set, the third run unlocks the beacon and succeeds.
		config.setmDevicePwd("123456");
		run(() -> controller.modifyDevicePwd(config));
		assertEquals("success", heard.get(heard.size() - 1));
	}

	@Test
	public void scanBeaconsFindsTheBeaconAndConnectsIt() {
		run(() -> controller.scanBeacons());

		assertEquals(Arrays.asList("rssi -50"), heard);
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		assertFalse(shadowOf(device).getBluetoothGatts().isEmpty());
	}

	@Test
	public void theScanIgnoresWeakAndUnmarkedBeaconsAndTimesOut() {
		// Neither beacon below gets through. The first advertises at -80, below this -70 limit.
		// The second advertises at -40 but is named "N51 Beacon", while the chip is now CC2541 and
		// the filter is still on.
		controller.setRssiLimit(-70);
		controller.setChipType(BeaconController.CHIP_CC2541);
		controller.setmTimeOutDuration(5);
		// This beacon is created on its own device address, and its GATT connection interceptor
		// covers only that device.
		StandInBeacon weak = new StandInBeacon("00:11:22:33:44:66", "SQC Beacon", "140611", 87);
		assertEquals(BeaconController.RES_SUCCESS, controller.bindActiviyPage(activity));
		controller.scanBeacons();
		weak.advertise(-80);
		// The strong beacon advertises after the weak one and is still passed over, since no
		// "rssi" entry is heard.
		beacon.advertise(-40);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(heard.isEmpty());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The failure comes only when the 5-second timeout runs out: nothing at 4 seconds, the
		// report at 5.
		assertEquals(Arrays.asList("fail: Don't find device"), heard);
	}
}

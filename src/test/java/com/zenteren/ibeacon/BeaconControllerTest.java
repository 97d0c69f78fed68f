package com.zenteren.ibeacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BeaconControllerTest {

	private Activity activity;
	private final BeaconController controller = BeaconController.getInstance();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		controller.setDebugPrint(true);
	}

	@Test
	public void bindActiviyPageSwitchesBluetoothOnOrRefusesAPhoneWithoutBle() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(false);
		assertEquals(BeaconController.RES_SUCCESS, controller.bindActiviyPage(activity));
		assertTrue(adapter.isEnabled());

		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		assertEquals(BeaconController.ERR_NOT_SUPPORT_BLE, controller.bindActiviyPage(activity));
	}

	@Test
	public void setDebugPrintSilencesAndRestoresTheLog() {
		controller.setDebugPrint(false);
		controller.bindActiviyPage(activity);
		assertTrue(ShadowLog.getLogsForTag("iBeaconSDK").isEmpty());

		controller.setDebugPrint(true);
		controller.bindActiviyPage(activity);
		assertEquals("bindActiviyPage ", ShadowLog.getLogsForTag("iBeaconSDK").get(0).msg);
	}
}

/*
 * Checks BeaconConfig without a beacon: resetConfig restores every default and empties the static
 * UUID histories, getSendPower picks its table by chip type, and getRate converts the rate index.
 */
package com.zenteren.ibeacon;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeaconConfigTest {

	@Test
	public void resetConfigRestoresTheDefaultsAndTheUuidHistories() {
		BeaconConfig config = new BeaconConfig();
		config.setmCurrentUUID1("0123456789abcdef0123456789abcdef");
		// An empty UUID adds nothing to the history; the assertion below finds only the default
		// and the first UUID.
		config.setmCurrentUUID1("");
		config.setmCurrentUUID2("fedcba9876543210fedcba9876543210");
		config.setmMajor1(7);
		config.setmDeviceName("Desk");
		config.setmSendPowerIndex(0);
		config.setmDevicePwd("123456");
		config.setmDeviceNewPwd("654321");
		config.setmDeviceDeploy(1);
		assertEquals(Arrays.asList(BeaconConfig.DEFAULT_UUID_VALUE, "0123456789abcdef0123456789abcdef"), BeaconConfig.UUID1CONFIGS);

		// The histories are static, so the reset empties them for every config and leaves only the
		// default entry.
		config.resetConfig();
		assertEquals(Arrays.asList(BeaconConfig.DEFAULT_UUID_VALUE), BeaconConfig.UUID1CONFIGS);
		assertEquals(Arrays.asList(BeaconConfig.DEFAULT_UUID_VALUE), BeaconConfig.UUID2CONFIGS);
		assertEquals(BeaconConfig.DEFAULT_UUID_VALUE, config.getmCurrentUUID1());
		assertEquals(0, config.getmMajor1());
		assertEquals(BeaconConfig.DEFAULT_DEVICE_NAME, config.getmDeviceName());
		assertEquals(BeaconConfig.DEFAULT_SEND_POWER_INDEX, config.getmSendPowerIndex());
		assertEquals(BeaconConfig.DEFAULT_DEVICE_PWD, config.getmDevicePwd());
		assertEquals(BeaconConfig.DEFAULT_DEVICE_PWD, config.getmDeviceNewPwd());
		assertEquals(BeaconConfig.DEFAULT_DEVICE_DEPLOY, config.getmDeviceDeploy());
	}

	@Test
	public void getSendPowerPicksTheTableOfTheChipType() {
		BeaconConfig config = new BeaconConfig();
		// Both calls read the same default index, with chip type 0 and then 1 giving different
		// texts. After DEFAULT_SEND_POWER_51822 is set, type 1 also reads "0dbm".
		assertEquals("0dbm", config.getSendPower(0));
		assertEquals("-20dbm", config.getSendPower(1));
		config.setmSendPowerIndex(BeaconConfig.DEFAULT_SEND_POWER_51822);
		assertEquals("0dbm", config.getSendPower(1));
	}

	@Test
	public void getRateGivesTenthsOfTheIndexPlusOne() {
		BeaconConfig config = new BeaconConfig();
		// A new config reads "1.0", and index 99 gives (99 + 1) / 10 = 10.0.
		assertEquals("1.0", config.getRate());
		config.setmRateIndex(99);
		assertEquals("10.0", config.getRate());
	}
}

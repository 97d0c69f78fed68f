/*
 * Plain JUnit checks of FormatUtils: the UUID base each chip type gets through
 * GattServiceController, the hex round trip, the byte order of short2Byte, and the edge cases of
 * isZero and addPre0ForHexString.
 */
package com.zmz.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenteren.ble.GattServiceController;

import java.util.UUID;

import org.junit.Test;

public class FormatUtilsTest {

	@Test
	public void eachChipPutsTheShortIdOnItsOwnBase() {
		// The same short id yields different UUIDs per chip: CC2541 on the standard Bluetooth
		// base, nRF51822 on the vendor base.
		assertEquals(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"),
				GattServiceController.CHAR_UUID1[FormatUtils.BLETYPECC2541]);
		assertEquals(UUID.fromString("0000fff1-1212-efde-1523-785feabcd123"),
				GattServiceController.CHAR_UUID1[FormatUtils.BLETYPENRF51822]);
	}

	@Test
	public void hexTurnsIntoBytesAndBack() {
		byte[] bytes = FormatUtils.hexString2ByteArray("aa14061100ff");
		assertArrayEquals(new byte[]{ (byte)0xAA, 0x14, 0x06, 0x11, 0x00, (byte)0xFF }, bytes);
		// The round trip gives back the input only because the input is lowercase;
		// bytesToHexString always writes lowercase.
		assertEquals("aa14061100ff", FormatUtils.bytesToHexString(bytes));
		assertNull(FormatUtils.bytesToHexString(null));
	}

	@Test
	public void shortGoesHighByteFirst() {
		// 65535 cast to short is -1, and each byte keeps only the low eight bits, so both bytes
		// are 0xFF.
		assertArrayEquals(new byte[]{ (byte)0xFF, (byte)0xFF }, FormatUtils.short2Byte((short)65535));
		assertArrayEquals(new byte[]{ 0x01, 0x02 }, FormatUtils.short2Byte((short)0x0102));
	}

	@Test
	public void isZeroOnlyWhenEveryByteIsZero() {
		assertTrue(FormatUtils.isZero(new byte[16]));
		assertFalse(FormatUtils.isZero(new byte[]{ 0, 0, 1 }));
	}

	@Test
	public void addPre0PadsToTheLengthAndKeepsLongerStrings() {
		assertEquals("000abc", FormatUtils.addPre0ForHexString("abc", 6));
		// A string longer than the length is kept whole, not cut down to six characters.
		assertEquals("abcdef01", FormatUtils.addPre0ForHexString("abcdef01", 6));
	}
}

/*
 * Stateless helpers that convert between hex text, bytes and UUID strings. The mutable INDEX picks
 * which chip's UUIDs the beacon code and the tests use.
 */
package com.zmz.util;

/**
 * Hex, byte and UUID conversions used by the beacon write chain
 */
public class FormatUtils {

	// Chip types, each one's position in GattServiceController's two-entry arrays
	public static final int BLETYPECC2541   = 0;
	public static final int BLETYPENRF51822 = 1;

	/**
	 * The chip in use, matching BeaconController's default chip (Nrf51822).
	 */
	public static int INDEX = BLETYPENRF51822;

	// CC2541 uses the standard Bluetooth base, nRF51822 the vendor base of the DFU entries
	private static final String BASE_CC2541   = "-0000-1000-8000-00805f9b34fb";
	private static final String BASE_NRF51822 = "-1212-efde-1523-785feabcd123";

	// Put a 16-bit id such as "FFF1" on the 128-bit base of the chip type
	public static String convert16to128UUID(String uuid16, int type){
		// Any type other than BLETYPECC2541 gets the nRF51822 base; "FFF1" with BLETYPENRF51822
		// gives "0000fff1-1212-efde-1523-785feabcd123".
		return "0000" + uuid16.toLowerCase() + (type == BLETYPECC2541 ? BASE_CC2541 : BASE_NRF51822);
	}

	// Two hex digits a byte, e.g. "aa1406" gives {0xAA, 0x14, 0x06}
	public static byte[] hexString2ByteArray(String hex){
		// An odd final digit is dropped, since the length is halved; a non-hex pair makes
		// Integer.parseInt throw NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for(int i = 0; i < bytes.length; i++){
			bytes[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	// Bytes as lowercase hex text; null gives null
	public static String bytesToHexString(byte[] bytes){
		if(bytes == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for(byte b : bytes){
			// Masking with 0xFF makes (byte)0xAA print as "aa" rather than a sign-extended
			// negative.
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}

	// Whether every byte is 0
	public static boolean isZero(byte[] bytes){
		// An empty array has no nonzero byte, so it gives true.
		for(byte b : bytes){
			if(b != 0)
				return false;
		}
		return true;
	}

	// Leading '0's up to the given length; a longer string is kept as it is
	public static String addPre0ForHexString(String hex, int length){
		StringBuilder sb = new StringBuilder(hex);
		while(sb.length() < length){
			sb.insert(0, '0');
		}
		return sb.toString();
	}

	// Two bytes, high byte first
	public static byte[] short2Byte(short s){
		// The cast keeps the low eight bits of each part: (short)65535 is -1 and gives {0xFF,
		// 0xFF}, and 0x0102 gives {0x01, 0x02}.
		return new byte[]{ (byte)(s >> 8), (byte)s };
	}
}

/*
 * Defines the Bluetooth LE UUIDs the app uses to find services and characteristics on a beacon,
 * plus a lazily created shared instance. The fixed UUIDs cover a firmware-update service with
 * three characteristics, the standard client configuration descriptor, and a pass-through service.
 * Each beacon setting is an array of two UUIDs built from one 16-bit short ID through
 * FormatUtils.convert16to128UUID. Index 0 uses the CC2541 base, and index 1 uses the nRF51822 base
 * for every array except the two battery arrays, which use the CC2541 base for both entries. This
 * lets a caller pick the entry that matches the connected chip.
 */
package com.zenteren.ble;

import com.zmz.util.FormatUtils;

import java.util.UUID;

/**
 * 蓝牙服务UUID对应类
 */
public class GattServiceController {

	/**
	 * The firmware-update service and its three characteristics share one 128-bit base and differ
	 * only in the 16-bit field, which runs 0x1530 to 0x1533, so a lookup has to use the full UUID.
	 */
	public static final UUID DFU_SERVICE_UUID = UUID.fromString("00001530-1212-efde-1523-785feabcd123");

	public static final UUID DFU_CONTROLPOINT_CHARACTERISTIC_UUID = UUID.fromString("00001531-1212-efde-1523-785feabcd123");

	public static final UUID DFU_PACKET_CHARACTERISTIC_UUID = UUID.fromString("00001532-1212-efde-1523-785feabcd123");

	public static final UUID DFU_STATUS_REPORT_CHARACTERISTIC_UUID = UUID.fromString("00001533-1212-efde-1523-785feabcd123");

	/**
	 * 0x2902 inside the Bluetooth base UUID is the standard Client Characteristic Configuration
	 * descriptor; a client writes to it to turn notifications or indications on or off for a
	 * characteristic.
	 */
	public static final UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");


    /** TEPS服务 - 透传数据服务*/
    public static final UUID TEPS_SERVICE_UUID = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
    /** 透传控制特征*/
    public static final UUID TEPS_CONTROL_CHAR_UUID = UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb");
    /** 透传数据特征*/
    public static final UUID TEPS_DATA_CHAR_UUID = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
    /** 透传描述特征*/
    public static final UUID TEPS_DATA_DES_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	
    /** 服务 */
    public static final UUID[] TARGET_SERVICE = { UUID.fromString(FormatUtils.convert16to128UUID("FFF0", FormatUtils.BLETYPECC2541)),
			UUID.fromString(FormatUtils.convert16to128UUID("FFF0", FormatUtils.BLETYPENRF51822)) };
    /** 特征-URL */
	public static final UUID[] CHAR_URL = { UUID.fromString(FormatUtils.convert16to128UUID("FFAA", FormatUtils.BLETYPECC2541)),
			UUID.fromString(FormatUtils.convert16to128UUID("FFAA", FormatUtils.BLETYPENRF51822)) };
	/** 特征-UUID1 */
	public static final UUID[] CHAR_UUID1 = { UUID.fromString(FormatUtils.convert16to128UUID("FFF1", FormatUtils.BLETYPECC2541)),
			UUID.fromString(FormatUtils.convert16to128UUID("FFF1", FormatUtils.BLETYPENRF51822)) };
	/** 特征-Major1 */
	public static final UUID[] CHAR_MAJOR1 = { UUID.fromString(FormatUtils.convert16to128UUID("FFF2", FormatUtils.BLETYPECC2541)),
			UUID.fromString(FormatUtils.convert16to128UUID("FFF2", FormatUtils.BLETYPENRF51822)) };
	/** 特征-Minor1 */
	public static final UUID[] CHAR_MINOR1 = { UUID.fromString(FormatUtils.convert16to128UUID("FFF3", FormatUtils.BLETYPECC2541)),
			UUID.fromString(FormatUtils.convert16to128UUID("FFF3", FormatUtils.BLETYPENRF51822)) };
	/** 特征-M Power */
	public static final UUID[] CHAR_MPOWER = { UUID.fromString(FormatUtils.convert16to128UUID("FFF4", FormatUtils.BLETYPECC2541)),
			UUID.fromString(FormatUtils.convert16to128UUID("FFF4", FormatUtils.BLETYPENRF51822)) };
	/** 特征-DEVICE名字 */
	public static final UUID[] CHAR_DEVICENAME = { UUID.fromString(FormatUtils.convert16to128UUID("FFF5", FormatUtils.BLETYPECC2541)),
			UUID.fromString(FormatUtils.convert16to128UUID("FFF5", FormatUtils.BLETYPENRF51822)) };
	/** 特征-发射功率 */
	public static final UUID[] CHAR_SEND_POWER = { UUID.fromString(FormatUtils.convert16to128UUID("FFF6", FormatUtils.BLETYPECC2541)),
			UUID.fromString(FormatUtils.convert16to128UUID("FFF6", FormatUtils.BLETYPENRF51822)) };
	/** 特征-密码 */
	public static final UUID[] CHAR_DEVICE_PWD = { UUID.fromString(FormatUtils.convert16to128UUID("FFF7", FormatUtils.BLETYPECC2541)),
			UUID.fromString(FormatUtils.convert16to128UUID("FFF7", FormatUtils.BLETYPENRF51822)) };
	/** 特征-发射频率 */
	public static final UUID[] CHAR_RATE = { UUID.fromString(FormatUtils.convert16to128UUID("FFF8", FormatUtils.BLETYPECC2541)),
			UUID.fromString(FormatUtils.convert16to128UUID("FFF8", FormatUtils.BLETYPENRF51822)) };
	/** 特征-重置 */
	public static final UUID[] CHAR_RESET = { UUID.fromString(FormatUtils.convert16to128UUID("FFF9", FormatUtils.BLETYPECC2541)),
			UUID.fromString(FormatUtils.convert16to128UUID("FFF9", FormatUtils.BLETYPENRF51822)) };
	/** 特征-UUID2 */
	public static final UUID[] CHAR_UUID2 = { UUID.fromString(FormatUtils.convert16to128UUID("FFFA", FormatUtils.BLETYPECC2541)),
			UUID.fromString(FormatUtils.convert16to128UUID("FFFA", FormatUtils.BLETYPENRF51822)) };
	/** 特征-广播时长 */
	public static final UUID[] CHAR_ADVERST_DURATION = { UUID.fromString(FormatUtils.convert16to128UUID("FFFB", FormatUtils.BLETYPECC2541)),
			UUID.fromString(FormatUtils.convert16to128UUID("FFFB", FormatUtils.BLETYPENRF51822)) };
	/** 特征-广播间隔 */
	public static final UUID[] CHAR_UUID_INTERVAL = { UUID.fromString(FormatUtils.convert16to128UUID("FFFC", FormatUtils.BLETYPECC2541)),
			UUID.fromString(FormatUtils.convert16to128UUID("FFFC", FormatUtils.BLETYPENRF51822)) };
	/** 特征-Major2Minor2 */
	public static final UUID[] CHAR_MAJOR2_MINOR2 = { UUID.fromString(FormatUtils.convert16to128UUID("FFFD", FormatUtils.BLETYPECC2541)),
			UUID.fromString(FormatUtils.convert16to128UUID("FFFD", FormatUtils.BLETYPENRF51822)) };
	/** 特征-COMPANYID */
	public static final UUID[] CHAR_COMPANYID = { UUID.fromString(FormatUtils.convert16to128UUID("FFFE", FormatUtils.BLETYPECC2541)),
			UUID.fromString(FormatUtils.convert16to128UUID("FFFE", FormatUtils.BLETYPENRF51822)) };
	/** 特征-DEPOLY-部署环境 */
	public static final UUID[] CHAR_DEPOLY = { UUID.fromString(FormatUtils.convert16to128UUID("FFFF", FormatUtils.BLETYPECC2541)),
			UUID.fromString(FormatUtils.convert16to128UUID("FFFF", FormatUtils.BLETYPENRF51822)) };
	/** 电量服务 */
	public static final UUID[] BATTERY_SERVICE = { UUID.fromString(FormatUtils.convert16to128UUID("180F", FormatUtils.BLETYPECC2541)),
			UUID.fromString(FormatUtils.convert16to128UUID("180F", FormatUtils.BLETYPECC2541)) };
	/** 特征-电量 */
	public static final UUID[] CHAR_BATTERY = { UUID.fromString(FormatUtils.convert16to128UUID("2A19", FormatUtils.BLETYPECC2541)),
			UUID.fromString(FormatUtils.convert16to128UUID("2A19", FormatUtils.BLETYPECC2541)) };

	/**
	 * Starts out null and is created on the first getInstance call; it is never cleared in this
	 * class, so every later call returns the same object.
	 */
	private static GattServiceController sInstance = null;

	/**
	 * Creates new instance of class if not created before and reset to default values
	 * 
	 * @return instance from sInstance
	 */
	public static synchronized GattServiceController getInstance() {
		// getInstance is synchronized on the class, so two threads cannot both see null here and
		// create two instances.
		if (sInstance == null) {
			sInstance = new GattServiceController();
			// The reset runs only once, when the instance is created; later getInstance calls
			// return the existing object and do not reset it again.
			sInstance.resetController();
		}
		return sInstance;

	}

	/**
	 * Has an empty body, so both the call in getInstance and any direct call change no state.
	 */
	public void resetController() {
		// nothing
	}

}

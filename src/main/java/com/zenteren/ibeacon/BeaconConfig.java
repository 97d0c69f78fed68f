package com.zenteren.ibeacon;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Beacon配置类
 */
public class BeaconConfig implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 7668442602794377257L;

	/** 默认的UUID */
	public static final String DEFAULT_UUID_VALUE = "e2c56db5dffb48d2b060d0f5a71096e0";
	/** 默认的M-Power */
	public static final String DEFAULT_MPOWER = "C5";
	/** 默认的DEVICE NAME */
	public static final String DEFAULT_DEVICE_NAME = "WGX iBEACON";

	/** 默认的发送功率CC2541 */
	public static final int DEFAULT_SEND_POWER_INDEX = 2;
	/** 默认的发送功率nRF51822-7 */
	public static final int DEFAULT_SEND_POWER_51822 = 7;
	/** 默认的发送频率值 */
	public static final int DEFAULT_RATE_INDEX = 9;
	/** 默认的广播时间 */
	public static final int DEFAULT_ADVERST_DURATION = 2;
	/** 默认的间隔时间 18  */
	public static final int DEFAULT_ADVERST_INTERVAL = 18;
	/** 默认密码 */
	public static final String DEFAULT_DEVICE_PWD = "140611";
	/** 默认部署环境 */
	public static final int DEFAULT_DEVICE_DEPLOY = 0;
	/** 默认设置companyId */
	public static final String DEFAULT_DEVICE_COMPANYID = "004C";

	/** CC2541发送功率 */
	public static final String[] SEND_POWERS_2541 = { "-23dbm", "-6dbm", "0dbm" };
	/** nRF51822发送功率 */
	public static final String[] SEND_POWERS_51822 = {"-40dbm", "-30dbm", "-20dbm", "-16dbm",
			"-12dbm", "-8dbm", "-4dbm", "0dbm", "4dbm"};

	/** 发送频率值 */
	public static final String[] RATES;
	static {
		// 从0.1开始，步长0.1
		float j = 0.1f;
		// 10 / 0.1f is 100 in float arithmetic, so RATES has 100 entries; the int cast truncates,
		// so a result just under 100 would drop the last one.
		int iMax = (int) (10 / 0.1f);
		RATES = new String[iMax];
		// The decimal separator follows the default locale, so entries may use a comma instead of
		// a point.
		DecimalFormat decimalFormat = new DecimalFormat("0.0");
		for (int i = 0; i < RATES.length; i++) {
			RATES[i] = decimalFormat.format(j);
			// j drifts slightly from exact tenths as it accumulates, but the one-decimal format
			// rounds it away; index i holds (i+1)/10, e.g. index 9 is "1.0" and index 99 is
			// "10.0".
			j += 0.1f;
		}
	}

	/** UUID历史记录 */
	public static final ArrayList<String> UUID1CONFIGS = new ArrayList<String>();
	/** UUID历史记录 */
	public static final ArrayList<String> UUID2CONFIGS = new ArrayList<String>();

	/** 当前UUID */
	private String mCurrentUUID1 = DEFAULT_UUID_VALUE;
	/** major */
	private int mMajor1;
	/** minor */
	private int mMinor1;

	/** 当前UUID */
	private String mCurrentUUID2 = DEFAULT_UUID_VALUE;
	/** major */
	private int mMajor2;
	/** minor */
	private int mMinor2;

	/** M Power */
	private String mMPower = DEFAULT_MPOWER;

	/** DEVICE */
	private String mDeviceName = DEFAULT_DEVICE_NAME;

	/** 发送功率 */
	private int mSendPowerIndex = DEFAULT_SEND_POWER_INDEX;

	/** 发射频率值 */
	private int mRateIndex = DEFAULT_RATE_INDEX;

	/** 广播间隔 */
	private int mAdverstDuration = DEFAULT_ADVERST_DURATION;

	/** 广播频率 */
	private int mAdverstInterval = DEFAULT_ADVERST_INTERVAL;
	
	/** 设备密码 */
	private String mDevicePwd = DEFAULT_DEVICE_PWD;
	
	/** 设备新密码 */
	private String mDeviceNewPwd = DEFAULT_DEVICE_PWD;
	
	/** 部署环境 */
	private int mDeviceDeploy = DEFAULT_DEVICE_DEPLOY;
	
	/** companyId */
	private String mDeviceCompanyId = DEFAULT_DEVICE_COMPANYID;

	/**
	 * Because this calls resetConfig(), creating any BeaconConfig also clears the UUID history
	 * shared by every other instance.
	 */
	public BeaconConfig() {
		resetConfig();
	}

	/**
	 * 恢复出厂
	 */
	public void resetConfig() {

		// The history lists are static, so they are shared across instances and are not part of
		// the serialized state.
		UUID1CONFIGS.clear();
		UUID2CONFIGS.clear();

		// Goes through the setter so the default UUID becomes the first entry in the freshly
		// cleared history.
		setmCurrentUUID1(DEFAULT_UUID_VALUE);
		mMajor1 = 0;
		mMinor1 = 0;

		setmCurrentUUID2(DEFAULT_UUID_VALUE);
		mMajor2 = 0;
		mMinor2 = 0;

		mMPower = DEFAULT_MPOWER;

		mDeviceName = DEFAULT_DEVICE_NAME;

		mSendPowerIndex = DEFAULT_SEND_POWER_INDEX;
		mRateIndex = DEFAULT_RATE_INDEX;
		mAdverstDuration = DEFAULT_ADVERST_DURATION;
		mAdverstInterval = DEFAULT_ADVERST_INTERVAL;
		mDevicePwd = DEFAULT_DEVICE_PWD;
		mDeviceNewPwd = DEFAULT_DEVICE_PWD;
		mDeviceCompanyId = DEFAULT_DEVICE_COMPANYID;
		mDeviceDeploy = DEFAULT_DEVICE_DEPLOY;
	}

	/**
	 * GET UUID
	 * 
	 * @return
	 */
	public String getmCurrentUUID1() {
		return mCurrentUUID1;
	}

	/**
	 * SET UUID
	 * 
	 * @param mCurrentUUID
	 */
	public void setmCurrentUUID1(String mCurrentUUID) {
		this.mCurrentUUID1 = mCurrentUUID;
		// The field is set even for null or empty input, but only non-empty values are recorded,
		// and each value is recorded once.
		if (!TextUtils.isEmpty(mCurrentUUID) && !UUID1CONFIGS.contains(mCurrentUUID)) {
			// 保存UUID配置历史
			UUID1CONFIGS.add(mCurrentUUID);
		}
	}

	/**
	 * GET UUID
	 * 
	 * @return
	 */
	public String getmCurrentUUID2() {
		return mCurrentUUID2;
	}

	/**
	 * SET UUID
	 * 
	 * @param mCurrentUUID
	 */
	public void setmCurrentUUID2(String mCurrentUUID) {
		this.mCurrentUUID2 = mCurrentUUID;
		if (!TextUtils.isEmpty(mCurrentUUID) && !UUID2CONFIGS.contains(mCurrentUUID)) {
			// 保存UUID配置历史
			UUID2CONFIGS.add(mCurrentUUID);
		}
	}

	/**
	 * GET Major
	 * 
	 * @return
	 */
	public int getmMajor1() {
		return mMajor1;
	}

	/**
	 * SET Major
	 * 
	 * @param mMajor
	 */
	public void setmMajor1(int mMajor) {
		this.mMajor1 = mMajor;
	}

	/**
	 * GET Minor
	 * 
	 * @return
	 */
	public int getmMinor1() {
		return mMinor1;
	}

	/**
	 * SET Minor
	 * 
	 * @param mMinor
	 */
	public void setmMinor1(int mMinor) {
		this.mMinor1 = mMinor;
	}

	/**
	 * GET Major2
	 * 
	 * @return
	 */
	public int getmMajor2() {
		return mMajor2;
	}

	/**
	 * SET Major2
	 * 
	 * @param mMajor
	 */
	public void setmMajor2(int mMajor) {
		this.mMajor2 = mMajor;
	}

	/**
	 * GET Minor2
	 * 
	 * @return
	 */
	public int getmMinor2() {
		return mMinor2;
	}

	/**
	 * SET Minor2
	 * 
	 * @param mMinor
	 */
	public void setmMinor2(int mMinor) {
		this.mMinor2 = mMinor;
	}

	/**
	 * GET M Power
	 * 
	 * @return
	 */
	public String getmMPower() {
		return mMPower;
	}

	/**
	 * SET M Power
	 * 
	 * @param mMPower
	 */
	public void setmMPower(String mMPower) {
		this.mMPower = mMPower;
	}

	/**
	 * GET DEVICE NAME
	 * 
	 * @return
	 */
	public String getmDeviceName() {
		return mDeviceName;
	}

	/**
	 * SET DEVICE NAME
	 * 
	 * @param mDeviceName
	 */
	public void setmDeviceName(String mDeviceName) {
		this.mDeviceName = mDeviceName;
	}

	/**
	 * Get 发送功率
	 * 
	 * @return
	 */
	public int getmSendPowerIndex() {
		return mSendPowerIndex;
	}

	/**
	 * Set 发送功率
	 * 
	 * @param mSendPowerIndex
	 */
	public void setmSendPowerIndex(int mSendPowerIndex) {
		// No range check here; an index that does not fit the table used by getSendPower() fails
		// only when read.
		this.mSendPowerIndex = mSendPowerIndex;
	}

	/**
	 * GET 发送功率
	 * 
	 * @param type <BR>
	 *            0，CC2541<BR>
	 *            其他，nRF51822
	 * @return
	 */
	public String getSendPower(int type) {
		if (type == 0) {
			// Type 0 uses the CC2541 table (valid index 0 to 2); any other type uses the nRF51822
			// table (0 to 8). The default index 2 gives "0dbm" here but "-20dbm" in the other
			// table, while 7 gives "0dbm" there.
			return SEND_POWERS_2541[mSendPowerIndex];
		}
		return SEND_POWERS_51822[mSendPowerIndex];
	}

	/**
	 * Get Rate
	 * 
	 * @return
	 */
	public int getmRateIndex() {
		return mRateIndex;
	}

	/**
	 * GET Rate
	 * 
	 * @return
	 */
	public String getRate() {
		// mRateIndex must be 0 to 99, otherwise this throws ArrayIndexOutOfBoundsException; the
		// default 9 returns "1.0".
		return RATES[mRateIndex];
	}

	/**
	 * Set Rate
	 * 
	 * @param mRateIndex
	 */
	public void setmRateIndex(int mRateIndex) {
		this.mRateIndex = mRateIndex;
	}

	/**
	 * 广播间隔
	 * 
	 * @return
	 */
	public int getmAdverstDuration() {
		return mAdverstDuration;
	}

	/**
	 * 广播间隔
	 * 
	 * @param mAdverstDuration
	 */
	public void setmAdverstDuration(int mAdverstDuration) {
		this.mAdverstDuration = mAdverstDuration;
	}

	/**
	 * 广播频率
	 * 
	 * @return
	 */
	public int getmAdverstInterval() {
		return mAdverstInterval;
	}

	/**
	 * 广播频率
	 * 
	 * @param mAdverstInterval
	 */
	public void setmAdverstInterval(int mAdverstInterval) {
		this.mAdverstInterval = mAdverstInterval;
	}

	/**
	 * 获取密码
	 * @return
	 */
	public String getmDevicePwd() {
		return mDevicePwd;
	}
	
	/**
	 * 获取新密码
	 * @return
	 */
	public String getmDeviceNewPwd() {
		return mDeviceNewPwd;
	}

	/**
	 * 设置新密码
	 * @param mDeviceNewPwd
	 */
	public void setmDeviceNewPwd(String mDeviceNewPwd) {
		this.mDeviceNewPwd = mDeviceNewPwd;
	}

	/**
	 * 设置密码
	 * @param mDevicePwd
	 */
	public void setmDevicePwd(String mDevicePwd) {
		this.mDevicePwd = mDevicePwd;
	}

	/**
	 * 获取部署环境
	 * @return
	 */
	public int getmDeviceDeploy() {
		return mDeviceDeploy;
	}

	/**
	 * 设置部署坏境
	 * @param mDeviceDeploy
	 */
	public void setmDeviceDeploy(int mDeviceDeploy) {
		this.mDeviceDeploy = mDeviceDeploy;
	}

	/**
	 * 获取companyId
	 * @return
	 */
	public String getmDeviceCompanyId() {
		return mDeviceCompanyId;
	}

	/**
	 * 设置companyId
	 * @param mDeviceCompanyId
	 */
	public void setmDeviceCompanyId(String mDeviceCompanyId) {
		this.mDeviceCompanyId = mDeviceCompanyId;
	}
}

/*
 * Runs one beacon configuration session at a time from a shared singleton: bindActiviyPage checks
 * the adapter and creates the handler, then doWriteConfig, resetBeaconConfig or modifyDevicePwd
 * store a BeaconConfig and bind BluetoothLeService. Once bound, it scans and connects to the first
 * device that passes the RSSI and scan-record filters. It then walks a GATT chain in which each
 * read or write completion queues the next step: battery read, password write, UUID1 read as a
 * check, then the mode's writes. Failures and scan timeouts unbind and report onWriteFail, with
 * listener events delivered on the UI thread.
 */
package com.zenteren.ibeacon;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;

import com.zenteren.ble.BluetoothLeService;
import com.zenteren.ble.GattServiceController;
import com.zenteren.ble.IServiceCallback;
import com.zenteren.ble.LocalDeviceEntity;
import com.zmz.util.FormatUtils;
import com.zmz.util.Log;

import java.util.List;

/**
 * Beacon service center
 * 
 */
public class BeaconController implements IServiceCallback {
	
	// Result code of bindActiviyPage  
	public static final int RES_SUCCESS             = 0;
	/**
	 * Failure codes from bindActiviyPage, checked in the order listed: no adapter, no BLE feature,
	 * then adapter off and not enabled.
	 */
	public static final int ERR_NOT_SUPPORT_BT      = 1;
	public static final int ERR_NOT_SUPPORT_BLE     = 2;
	public static final int ERR_BLE_NOT_OPNE        = 3;
	
	// BLE chip type support
	public static final int CHIP_CC2541             = 0;
	/**
	 * Values for setChipType; the scan callback picks the matching filter string by this value,
	 * and any other value applies no chip filter.
	 */
	public static final int CHIP_NRF51822           = 1;
	public static final int CHIP_CC2640             = 2;
	
	// Filter string  
	private static final String FILTER_CC2541       = "sqc";
	/**
	 * Lowercase marks searched for in the lowercased scan record text when filtering is on; only
	 * the one chosen by mBleChipType is used.
	 */
	private static final String FILTER_Nrf51822     = "n51";
	private static final String FILTER_CC2640       = "c64";
	// inner operate mode
	private static final int OPERATE_WRITE_MODE     = 1001;
	/**
	 * Saved in mBindOperateMode on a successful bind; after UUID1 verifies the password, it
	 * decides whether the full config, the reset byte or only a new password is written.
	 */
	private static final int OPERATE_RESET_MODE     = 1002;
	private static final int OPERATE_CHANGE_PWD_MODE= 1003;
	// scan period set and inner function call back code
	private static final long SCAN_PERIOD       = 10 * 1000;
	
	/**
	 * Selectors for callBackFunction, each mapped to one BeaconStateListener method;
	 * FUNC_GET_POWER_INFO passes its value in the rssi argument.
	 */
	private static final int FUNC_WRITE_SUCCESS = 1;
	private static final int FUNC_WRITE_START   = 2;
	private static final int FUNC_WRITE_FAIL    = 3;
	private static final int FUNC_GET_RSSI_INFO = 4;
	private static final int FUNC_GET_POWER_INFO= 5;
	// Object
	private static BeaconController mBeaconController = null;
	/**
	 * Set by bindActiviyPage and cleared by unbindActiviyPage; callBackFunction casts it to
	 * Activity, so it must be an Activity.
	 */
	private Context mBeaconContext = null;        // Beacon context
	/**
	 * Source of every value written to the device; replaced by each of the three public operation
	 * methods before binding.
	 */
	private BeaconConfig mBeaconnConfig = null;   // Beacon config
	private BeaconStateListener mBeaconStateListener = null; // Beacon return listener
	/** 
	 *  Store necessary parameter
	 */
	// Scan timeout period (s)
	private int  mTimeOutDuration = 60;
	// Rssi threshold(dBm)
	private int  mRssiLimit       = -60;
	// Whether turn on filtering(By default turn on filtering)
	private boolean mScanFilter   = true;
	// Chip type(By default the chip is Nrf51822)
	private int  mBleChipType     = CHIP_NRF51822;
	
	// Bluetooth connection object
	private BLEServiceConnection mServiceConnection = null;
	// whether has bond Server's service
	boolean mHaveBinded = false;
	// whether check device pwd in mode of write config
	private boolean mIsCheckPWD = false;
	// whether is in scanning status
	private boolean mIsScanning = false;
	// parameter used inner scan call back
	private int mBindOperateMode = 0;
	/**
	 * Created in bindActiviyPage on the calling thread's looper; scanLeDevice(true) posts the scan
	 * timeout on it, so bindActiviyPage must run before any scan.
	 */
	private Handler mHandler;
	
	/**
	 * Last write-failure message, built in onCharacteristicWrite.
	 */
	private String  errStr;
	
	// Get singleton
	public static BeaconController getInstance(){
		// Created on the first call; every later call returns the same controller, so its settings
		// and session state are shared by all callers.
		if(mBeaconController == null){
			mBeaconController = new BeaconController();
		}
		
		return mBeaconController;
	}
	
	private BeaconController(){}
	
	// Set beacon listener
	public void setBeaconStateListener(BeaconStateListener beaconStateListener){
		this.mBeaconStateListener = beaconStateListener;
	}
	
	// Set Rssi threshold(Unit:dBm, By default:-60dBm)
	public void setRssiLimit(int rssiLimit) {
		this.mRssiLimit = rssiLimit;
	}
		
	// Set whether turn on filtering(By default:true)
	public void setScanFilter(boolean scanFilter) {
		this.mScanFilter = scanFilter;
	}
	
	// Set chip type(By default Nrf51822)
	public void setChipType(int bleChipType) {
		this.mBleChipType = bleChipType;
	}
	
	// Whether print debug log
	public void setDebugPrint(boolean debugPrint){
		// Sets a static flag on Log, so it affects every user of that class, not just this
		// controller.
		Log.LOG_FLAG = debugPrint;
	}
	
	// Beacon call back function
	private void callBackFunction(final int function, final int rssi, final String errMsg){
		((Activity)mBeaconContext).runOnUiThread(new Runnable() 
		{
			// Runs on the UI thread and reads the listener only when it runs, so the listener set
			// at that moment is the one called; with none set, the event is dropped.
			public void run(){
				
				if(mBeaconStateListener == null)
					return;
				
				// Unknown function codes match no case and are ignored.
				switch(function){
					case FUNC_WRITE_SUCCESS:
						mBeaconStateListener.onWriteSuccess();
						break;
						
					case FUNC_WRITE_START:
						mBeaconStateListener.onWriteStart();
						break;
						
					case FUNC_WRITE_FAIL:
						mBeaconStateListener.onWriteFail(errMsg);
						break;
						
					case FUNC_GET_RSSI_INFO:
						mBeaconStateListener.onGetDeviceRssiInfo(rssi);
						break;
						
					case FUNC_GET_POWER_INFO:
						mBeaconStateListener.onGetDevicePowerInfo(rssi);
						break;
				}
			}
		});
	}
	
	// Bind page, system check, and preparations
	public int bindActiviyPage(Context c){		
		mBeaconContext = c;
		
		mHandler = new Handler();
		
		Log.i("bindActiviyPage ");
		
		// Phone has bluetooth
		if(BluetoothAdapter.getDefaultAdapter() == null){
			Log.e("Don't support bluetooth");
			return ERR_NOT_SUPPORT_BT;
		}
		// Phone support BLE
		if(!mBeaconContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
			Log.e("Don't support ble");
			return ERR_NOT_SUPPORT_BLE;
		}
		// Bluetooth has been opened
		else if (BluetoothAdapter.getDefaultAdapter().isEnabled() || BluetoothAdapter.getDefaultAdapter().enable()){
			// enable() only asks the adapter to turn on and returns true if that began, so
			// RES_SUCCESS can come back while the adapter is still off; bindBleService then
			// refuses until isEnabled() is true.
			return RES_SUCCESS;
		}
		// Bluetooth don't open
		else{
			Log.e("Bluetooth don't open");
			return ERR_BLE_NOT_OPNE;
		}
	}
	
	// UnBind page
	public void unbindActiviyPage(){
		// End a job still running, then release the reference
		scanLeDevice(false);
		// disconntService acts only while a binding exists; otherwise it logs and returns.
		disconntService();
		mBeaconContext = null;
	}
	
	// Set scan timeout, default: 60s and  Unit:s
	public void setmTimeOutDuration(int tod) {
		// Read each time a scan starts, so a new value takes effect from the next scan; seconds
		// are converted to milliseconds there.
		mTimeOutDuration = tod;
	}

	// Bind the BLE service for the given operate mode
	private void bindBleService(int flag){
		
		// Both must be set, the config by a public operation method and the context by
		// bindActiviyPage; otherwise nothing is bound and no listener event is sent.
		if(mBeaconnConfig == null || mBeaconContext == null){
			Log.w("Context or parm is null");
			return;
		}
		// If the Bluetooth does not open ~
		if(BluetoothAdapter.getDefaultAdapter()==null || !BluetoothAdapter.getDefaultAdapter().isEnabled()){
			// A disabled adapter also returns silently, without onWriteFail.
			Log.w("Bluetooth did't open");
			return;
		}
		
		// Only in the absence of bond service, when a new binding
		if(!mHaveBinded && mServiceConnection == null){
			// Create BLE service and bind it to the current service
			Intent gattServiceIntent = new Intent(mBeaconContext, BluetoothLeService.class);
			mServiceConnection = new BLEServiceConnection();
			// bindService returns whether binding was started; the session itself begins in
			// BLEServiceConnection.onServiceConnected.
			mHaveBinded = mBeaconContext.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
			if(mHaveBinded){
				// The mode is stored and onWriteStart fired only when binding started, so a failed
				// bind leaves the previous mode in place.
				mBindOperateMode = flag;
				callBackFunction(FUNC_WRITE_START, 0, null);
			}else{
				// Clearing the connection on failure lets the next call try to bind again.
				mServiceConnection = null;
			}
					
			Log.i("Bound service " + (mHaveBinded?"success" : "fail"));
		}else{
			// An operation requested while a session is bound is refused here and keeps the
			// running session's mode.
			Log.w("Service have binded, can't rebind again,mServiceConnection " +
					"null" + ":" + (mServiceConnection == null ));
		}
	}
	
	// Set device config
	public void doWriteConfig(BeaconConfig bc){
		// Full write: after the password check, UUID1, major, minor, measured power, name, tx
		// power, rate, company id and deploy are written in that order, then the new password.
		mBeaconnConfig = bc;
		bindBleService(OPERATE_WRITE_MODE);
	}
		
	// Reset device config
	public void resetBeaconConfig(BeaconConfig bc){
		// After the password check, writes 0xA6 to the reset characteristic and reports success
		// when that write completes.
		mBeaconnConfig = bc;
		bindBleService(OPERATE_RESET_MODE);
	}
		
	// Modify BLE device password
	public void modifyDevicePwd(BeaconConfig bc){
		// After the password check, writes the new password prefixed with ac and reports success
		// when that write completes.
		mBeaconnConfig = bc;
		bindBleService(OPERATE_CHANGE_PWD_MODE);
	}
	
	// Scan device
	public void scanBeacons(){
		// Requires the handler created by bindActiviyPage; a found device is connected only if
		// BluetoothLeService is already running.
		scanLeDevice(true);
	}
	
	// Disconnect ble service
	private void disconntService(){
		// Acts only while bound and while the service instance exists; otherwise it logs and
		// returns without stopping the scan.
		if(!mHaveBinded || BluetoothLeService.getInstance() == null || mServiceConnection == null){
			Log.e("Service have unbinded[" + mHaveBinded + "], can't reunbind again, " +
					"mServiceConnection null : " + (mServiceConnection == null));
			return ;
		}
		
		// Remove callback
		BluetoothLeService.getInstance().removeCallback(this);
		// Disconnect ble service
		mBeaconContext.unbindService(mServiceConnection);
		// Clearing both flags lets bindBleService accept a new operation; the callback was removed
		// first so late GATT events no longer reach this controller.
		mHaveBinded = false;
		mServiceConnection=null;
		// The scan is stopped last, so a session that ends while scanning does not keep scanning.
		scanLeDevice(false);
	}
		
// -------------------------------------------------------------------	
	// Scan callback
	private BluetoothAdapter.LeScanCallback mLeScanCallback = 
		new BluetoothAdapter.LeScanCallback() 
	{
		// Called by the adapter for each advertisement; the first device that passes both checks
		// stops the scan, has its RSSI reported and is connected.
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
				
			// judge the signal strength
			if(rssi < mRssiLimit){		
				// With the default limit of -60, an advertisement at -72 dBm is dropped and one at
				// -55 dBm passes; an equal value passes.
				Log.w("Scan rssi " + rssi + " < " + mRssiLimit + ", ignore it");
				return;
			}
			
			// mScanFilter: whether the scan record must carry the chip's mark
			if(mScanFilter){
				// The bytes are decoded with the platform default charset and lowercased, so the
				// mark matches in any letter case anywhere in the raw record.
				String strRecord = new String(scanRecord);
				if(mBleChipType == CHIP_CC2541)
				{
					if (!strRecord.toLowerCase().contains(FILTER_CC2541))
						return;
				}else if(mBleChipType == CHIP_NRF51822)
				{
					if (!strRecord.toLowerCase().contains(FILTER_Nrf51822))
						return;
				}else if(mBleChipType == CHIP_CC2640)
				{
					if (!strRecord.toLowerCase().contains(FILTER_CC2640))
						return;
				}
			}
			
			// Connect device service
				if(BluetoothLeService.getInstance() != null){
					// Stopping the scan here keeps later advertisements from starting a second
					// connection; the pending timeout then sees mIsScanning false and does
					// nothing.
					Log.i("Find target device,start to connect");
					scanLeDevice(false);
					// call back beacon's rssi
					callBackFunction(FUNC_GET_RSSI_INFO, rssi, null);
					// connect found device
					BluetoothLeService.getInstance().connect(new LocalDeviceEntity(device.getName(), device.getAddress(), rssi));
				}
				else{
					// Without the service instance the device is skipped and scanning continues
					// until the timeout.
					Log.e("service have not start!!!");
				}
			}
	};
	
	// Scan device
	protected void scanLeDevice(final boolean enable) {
		
		if (enable) {
			// Start scan overtime, in place of an earlier scan's
			mHandler.removeCallbacksAndMessages(null);
			// The delay is the timeout in seconds times 1000L, so the default 60 gives 60000 ms;
			// the long literal keeps the product in long arithmetic.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					// Need make sure has began to scan
					if (mIsScanning) {
						// It acts only if a scan is still running when it fires.
						Log.e("Scan time out");
						// Ends the session in the same order as other failures: stop the scan,
						// unbind, then report onWriteFail.
						scanLeDevice(false);
						disconntService();
						callBackFunction(FUNC_WRITE_FAIL, 0, "Don't find device");
					}
				}
			}, mTimeOutDuration * 1000L);
			// Start ble scan
			mIsScanning = true;
			// mIsScanning is set even with no adapter, so the timeout still fires later and ends
			// the session with onWriteFail.
			if(BluetoothAdapter.getDefaultAdapter() != null){
				Log.i("<<start scan device>>");
				BluetoothAdapter.getDefaultAdapter().startLeScan(mLeScanCallback);
			}
		} else {
			// Stop ble scan
			mIsScanning = false;
			// Stopping does not cancel the posted timeout; the mIsScanning check inside it makes
			// it do nothing.
			if(BluetoothAdapter.getDefaultAdapter() != null){
				BluetoothAdapter.getDefaultAdapter().stopLeScan(mLeScanCallback);
			}
			Log.i("<<stop scan device>>");
		}
	}
	
	/**
	 * Connection to the BLE service
	 */
	private final class BLEServiceConnection implements ServiceConnection
	{
		/**
		 * Runs after bindService succeeds; the callback is registered before scanning so the found
		 * device's connection and GATT events reach this controller.
		 */
		public void onServiceConnected(ComponentName componentName, 
										IBinder service){
			if (BluetoothLeService.getInstance().initialize()) {
				Log.w("BluetoothLeService initialize success");
				BluetoothLeService.getInstance().addCallback(BeaconController.this);
				scanLeDevice(true);
				
			} else {
				Log.e("mBluetoothLeService initialize fail");
				// If initialize fails, the session ends at once with onWriteFail.
				disconntService();
				callBackFunction(FUNC_WRITE_FAIL, 0, "Bluetooth initialize fail");
			}
		}

		public void onServiceDisconnected(ComponentName componentName)
		{
			// Only logs; mHaveBinded and mServiceConnection stay set until disconntService.
			Log.w("mBluetoothLeService Disconnected");
		}
	}
	
	
	// When ServiceTask complete the basic operate according to the ServiceDefine,  operate next step. 
	@Override
	public void onBLEServiceFound(LocalDeviceEntity localDeviceEntity,
					BluetoothGatt gatt, List<BluetoothGattService> gattServices) {
		// Parm null || not ready
		if(mServiceConnection == null || gatt == null){
			// mServiceConnection is null once a session has ended, so events arriving after that
			// are ignored.
			Log.w("Parm is null");
			return;
		}
		
		
		// No Bluetooth ~ ~
		if(!BluetoothAdapter.getDefaultAdapter().isEnabled()){
			// The adapter turning off ends the session without a listener event.
			Log.e("have found service, but bt have disabled");
			disconntService();
			return;
		}else{
			// Get beacon service
			BluetoothGattService beaconService = gatt.getService(GattServiceController.TARGET_SERVICE[FormatUtils.INDEX]);
			// Reading the battery level starts the chain; its result arrives in
			// onCharacteristicRead.
			if(beaconService != null){
				// Read battery information
				BluetoothLeService.getInstance().readDevicePower();
			}else{
				// Disconnect device service
				disconntService();
				callBackFunction(FUNC_WRITE_FAIL, 0, "Beacon service is null");
			}
		}
	}

	// Connection error callback function
	@Override
	public void onBLEDeviceConnecError(LocalDeviceEntity localDeviceEntity,
			boolean showToast, boolean fromServer) {
		// Any connection error ends the session and reports onWriteFail.
		disconntService();
		callBackFunction(FUNC_WRITE_FAIL, 0, "Beacon connect error");
	}

	/**
	 * This and the other empty callbacks below take no part in the configuration flow.
	 */
	@Override
	public void onBLEDeviceConnected(LocalDeviceEntity localDeviceEntity,
			BluetoothGatt gatt) {
	}

	@Override
	public void onBLEDeviceDisConnected(LocalDeviceEntity localDeviceEntity,
			BluetoothGatt gatt) {
	}

	@Override
	public void onCharacteristicRead(LocalDeviceEntity localDeviceEntity,
			BluetoothGatt gatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, boolean resultSuccess) {
		
		// Read characteristic fail
		if(!resultSuccess){
			// A failed read at any step, battery or UUID1, ends the session.
			Log.e("Read characteristic failed!");
			disconntService();
			callBackFunction(FUNC_WRITE_FAIL, 0, "Read characteristic failed!");
			return;
		}
		BluetoothGattCharacteristic bgc = null;
		BluetoothGattService targetGS = gatt.getService(GattServiceController.TARGET_SERVICE[FormatUtils.INDEX]);
		BluetoothGattService batteryService = gatt.getService(GattServiceController.BATTERY_SERVICE[FormatUtils.INDEX]);
		// Both services must be present; if either is missing, the method returns without ending
		// the session or notifying the listener.
		if(targetGS == null || batteryService == null){
			Log.e("Beacon service or batter service did't discover!");
			return;
		}	
		// Read battery power 
		if(bluetoothGattCharacteristic == batteryService.getCharacteristic(GattServiceController.CHAR_BATTERY[FormatUtils.INDEX]) || 
				bluetoothGattCharacteristic == targetGS.getCharacteristic(GattServiceController.CHAR_DEVICE_PWD[FormatUtils.INDEX])){
			
			// Characteristics are matched by object identity against this gatt's own objects, and
			// a read of the password characteristic also lands here; the first byte is read
			// unsigned, so 0x64 gives 100, which is sent as onGetDevicePowerInfo.
			int value = bluetoothGattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
			callBackFunction(FUNC_GET_POWER_INFO, value, null); 
			
			// Step 1: the current password is written with aa in front of its hex text; its
			// completion in onCharacteristicWrite sees mIsCheckPWD true and reads UUID1.
			bgc = targetGS.getCharacteristic(GattServiceController.CHAR_DEVICE_PWD[FormatUtils.INDEX]);
			byte[] devicepwd = FormatUtils.
					hexString2ByteArray("aa" + mBeaconnConfig.getmDevicePwd());
			BluetoothLeService.getInstance().WriteValue(devicepwd, bgc, null);
			Log.i("step1@write PWD");
			// Marks the coming password-write completion as the check rather than the final write
			// of a session.
			mIsCheckPWD = true;
		}
		else if(bluetoothGattCharacteristic == targetGS.getCharacteristic(GattServiceController.CHAR_UUID1[FormatUtils.INDEX])){
			// print debug info
			byte[] byUUID1 = bluetoothGattCharacteristic.getValue();
			Log.i(String.format("step3@@Get UUID1:%s", FormatUtils.bytesToHexString(byUUID1)));					
			// A null or all-zero UUID1 is taken as a rejected password and ends the session.
			if(byUUID1 == null || FormatUtils.isZero(byUUID1)){
				Log.e("pwd error!!!");
				disconntService();
				callBackFunction(FUNC_WRITE_FAIL, 0, "Beacon pwd is error");
			}else if(mBindOperateMode == OPERATE_WRITE_MODE){
				bgc = targetGS.getCharacteristic(GattServiceController.CHAR_UUID1[FormatUtils.INDEX]);
				// The configured UUID1 hex text goes through addPre0ForHexString with length 24
				// before conversion; this write's completion starts the major/minor chain in
				// onCharacteristicWrite.
				String uuid1Str = FormatUtils.addPre0ForHexString(mBeaconnConfig.getmCurrentUUID1(), 24);
				byte[] uuid1Byte = FormatUtils.hexString2ByteArray(uuid1Str);
				BluetoothLeService.getInstance().WriteValue(uuid1Byte, bluetoothGattCharacteristic, null);
				// print debug info
				Log.i("@@@write uuid1:" + mBeaconnConfig.getmCurrentUUID1());
			}else if(mBindOperateMode == OPERATE_RESET_MODE){
				bgc = targetGS.getCharacteristic(GattServiceController.CHAR_RESET[FormatUtils.INDEX]);
				// 0xA6 is written as one unsigned byte at offset 0.
				BluetoothLeService.getInstance().WriteValue(0xA6, BluetoothGattCharacteristic.FORMAT_UINT8, 0, bgc, null);
				// print debug info
				Log.i("@@@write reset:" + 0xA6);
			}else if(mBindOperateMode == OPERATE_CHANGE_PWD_MODE){
				bgc = targetGS.getCharacteristic(GattServiceController.CHAR_DEVICE_PWD[FormatUtils.INDEX]);
				// Uses the same ac prefix as the last step of the full write; mIsCheckPWD is false
				// now, so this write's completion reports success.
				byte[] devicepwd = FormatUtils.
						hexString2ByteArray("ac" + mBeaconnConfig.getmDeviceNewPwd());
				BluetoothLeService.getInstance().WriteValue(devicepwd, bgc, null);
				// print debug info
				Log.i("@@@write new pwd");
			}else{
				// Any other mode writes nothing and does not end the session.
				Log.e("Connection mode error");
			}
		}
	}

	@Override
	public void onCharacteristicChanged(
			LocalDeviceEntity localDeviceEntity, BluetoothGatt gatt,
			BluetoothGattCharacteristic bluetoothGattCharacteristic) {
	}

	@Override
	public void onCharacteristicWrite(LocalDeviceEntity localDeviceEntity,
			BluetoothGatt gatt,
			BluetoothGattCharacteristic bluetoothGattCharacteristic,
			boolean resultSuccess) {
		
		BluetoothGattCharacteristic bgc = null;
		// Each completed write picks the next one by comparing the written characteristic with
		// this gatt's objects; every branch below queues the write that follows the one just
		// finished.
		BluetoothGattService targetGS = gatt.getService(GattServiceController.TARGET_SERVICE[FormatUtils.INDEX]);
		if(resultSuccess){
			if(bluetoothGattCharacteristic == targetGS.getCharacteristic(GattServiceController.CHAR_UUID1[FormatUtils.INDEX])){		
				bgc = targetGS.getCharacteristic(GattServiceController.CHAR_MAJOR1[FormatUtils.INDEX]);
				// Major and minor are cast to short before short2Byte, so values above 65535 lose
				// their high bits; for example, 70000 becomes 4464.
				byte[] major1 = FormatUtils.short2Byte((short)mBeaconnConfig.getmMajor1());
				BluetoothLeService.getInstance().WriteValue(major1, bgc, null);
				Log.i("@@@write major1:" + mBeaconnConfig.getmMajor1());
			}else if(bluetoothGattCharacteristic == targetGS.getCharacteristic(GattServiceController.CHAR_MAJOR1[FormatUtils.INDEX])){
				bgc = targetGS.getCharacteristic(GattServiceController.CHAR_MINOR1[FormatUtils.INDEX]);
				byte[] minor1 = FormatUtils.short2Byte((short)mBeaconnConfig.getmMinor1());
				BluetoothLeService.getInstance().WriteValue(minor1, bgc, null);
				Log.i("@@@write minor1:" + mBeaconnConfig.getmMinor1());
			}else if(bluetoothGattCharacteristic == targetGS.getCharacteristic(GattServiceController.CHAR_MINOR1[FormatUtils.INDEX])){
				bgc = targetGS.getCharacteristic(GattServiceController.CHAR_MPOWER[FormatUtils.INDEX]);
				// Measured power is hex text parsed as a short and cut to one byte; for example,
				// "C5" gives 197, stored as byte -59 and sent as UINT8.
				byte mpower = (byte)Short.parseShort(mBeaconnConfig.getmMPower(), 16);
				// mpower control 1 byte
				BluetoothLeService.getInstance().WriteValue(mpower, BluetoothGattCharacteristic.FORMAT_UINT8, 0, bgc, null);
				Log.i("@@@write cali rssi:" + mpower);
			}
			
			// Cali rssi write ok
			if(bluetoothGattCharacteristic == targetGS.getCharacteristic(GattServiceController.CHAR_MPOWER[FormatUtils.INDEX])){
				bgc = targetGS.getCharacteristic(GattServiceController.CHAR_DEVICENAME[FormatUtils.INDEX]);
				// getBytes encodes the name with the platform default charset.
				BluetoothLeService.getInstance().WriteValue(mBeaconnConfig.getmDeviceName().getBytes(), bgc, null);
				Log.i("@@@write name:" + mBeaconnConfig.getmDeviceName());
			}
			
			// Name write ok
			if(bluetoothGattCharacteristic == targetGS.getCharacteristic(GattServiceController.CHAR_DEVICENAME[FormatUtils.INDEX])){
				bgc = targetGS.getCharacteristic(GattServiceController.CHAR_SEND_POWER[FormatUtils.INDEX]);
				// Tx power and rate are sent as the zero-based index plus one, so index 0 is
				// written as 1.
				BluetoothLeService.getInstance().WriteValue(mBeaconnConfig.getmSendPowerIndex() + 1,
						BluetoothGattCharacteristic.FORMAT_UINT8, 0, bgc, null);
				Log.i("@@@write tx power:" + (mBeaconnConfig.getmSendPowerIndex() + 1));
			}
			
			// Send power write ok
			if(bluetoothGattCharacteristic == targetGS.getCharacteristic(GattServiceController.CHAR_SEND_POWER[FormatUtils.INDEX])){
				bgc = targetGS.getCharacteristic(GattServiceController.CHAR_RATE[FormatUtils.INDEX]);
				BluetoothLeService.getInstance().WriteValue(mBeaconnConfig.getmRateIndex() + 1,
						BluetoothGattCharacteristic.FORMAT_UINT8,0, bgc, null);
				Log.i("@@@write tx rate:" + (mBeaconnConfig.getmRateIndex() + 1));
			}
			
			// Rate write ok
			if(bluetoothGattCharacteristic == targetGS.getCharacteristic(GattServiceController.CHAR_RATE[FormatUtils.INDEX])){
				bgc = targetGS.getCharacteristic(GattServiceController.CHAR_COMPANYID[FormatUtils.INDEX]);
				// The company id is converted from its hex text.
				byte[] CompanyId = FormatUtils.hexString2ByteArray(mBeaconnConfig.getmDeviceCompanyId());
				BluetoothLeService.getInstance().WriteValue(CompanyId, bgc,null);
				Log.i("@@@write companyId :" + mBeaconnConfig.getmDeviceCompanyId());
			}
			
			// Companyid write ok
			if(bluetoothGattCharacteristic == targetGS.getCharacteristic(GattServiceController.CHAR_COMPANYID[FormatUtils.INDEX])){
				bgc = targetGS.getCharacteristic(GattServiceController.CHAR_DEPOLY[FormatUtils.INDEX]);
				// Deploy is written as one unsigned byte.
				BluetoothLeService.getInstance().WriteValue(mBeaconnConfig.getmDeviceDeploy(),
						BluetoothGattCharacteristic.FORMAT_UINT8,0, bgc, null);
				Log.i("@@@write deploy:" + mBeaconnConfig.getmDeviceDeploy());
			}
			
			// Deploy write ok
			if(bluetoothGattCharacteristic == targetGS.getCharacteristic(GattServiceController.CHAR_DEPOLY[FormatUtils.INDEX])){
				// Last step of the full write: the new password with ac in front.
				bgc = targetGS.getCharacteristic(GattServiceController.CHAR_DEVICE_PWD[FormatUtils.INDEX]);
				byte[] devicepwd = FormatUtils.
						hexString2ByteArray("ac" + mBeaconnConfig.getmDeviceNewPwd());
				BluetoothLeService.getInstance().WriteValue(devicepwd, bgc, null);
				Log.i("@@@write new pwd");
			}
			
			// Pwd write ok means config is ok
			if(bluetoothGattCharacteristic == targetGS.getCharacteristic(GattServiceController.CHAR_DEVICE_PWD[FormatUtils.INDEX])){
				// Password check done, read uuid1 to verify it
				if(mIsCheckPWD){
					// Cleared before reading, so the next password-write completion counts as the
					// final one.
					mIsCheckPWD = false;
					bgc = targetGS.getCharacteristic(GattServiceController.CHAR_UUID1[FormatUtils.INDEX]);
					BluetoothLeService.getInstance().ReadValue(bgc); 
					Log.i("step2@@start read uuid1");
				}else{
					// Disconnect device and Report FUNC_WRITE_SUCCESS to user
					disconntService();
					// The session is torn down before onWriteSuccess is delivered.
					callBackFunction(FUNC_WRITE_SUCCESS, 0, null);
				}
			}
			
			// Reset write ok
			if(bluetoothGattCharacteristic == targetGS.getCharacteristic(GattServiceController.CHAR_RESET[FormatUtils.INDEX])){
				// Disconnect device service and report FUNC_WRITE_SUCCESS to user
				disconntService();
				// A reset ends after its single write.
				callBackFunction(FUNC_WRITE_SUCCESS, 0, null);
			}
		}else{
			// Characters 4 to 7 of the UUID text are reported; for example,
			// 0000fff1-0000-1000-8000-00805f9b34fb yields FFF1, the 16-bit part of a UUID in the
			// Bluetooth base form.
			errStr = "characteristic:" +
					bluetoothGattCharacteristic.getUuid().toString().substring(4, 8).toUpperCase() 
            		+ " write error!";
			Log.e(errStr);
			disconntService();
			callBackFunction(FUNC_WRITE_FAIL, 0, errStr);
		}
	}

	@Override
	public void onDescriptorRead(LocalDeviceEntity localDeviceEntity,
			BluetoothGatt gatt, BluetoothGattDescriptor bluetoothGattDescriptor,
			boolean resultSuccess) {
		
	}

	@Override
	public void onDescriptorWrite(LocalDeviceEntity localDeviceEntity,
			BluetoothGatt gatt, BluetoothGattDescriptor bluetoothGattDescriptor,
			boolean resultSuccess) {
		
	}

	@Override
	public void onNoBLEServiceFound() {
		// A connected device with no usable service ends the session.
		disconntService();
		callBackFunction(FUNC_WRITE_FAIL, 0, "Beacon service is null");
	}

	/**
	 * Forwards every RSSI reading, including unsuccessful ones, as onGetDeviceRssiInfo.
	 */
	@Override
	public void onReadRemoteRssi(LocalDeviceEntity localDeviceEntity,
			BluetoothGatt gatt, int rssi, boolean resultSuccess) {
		// call back beacon's rssi
		callBackFunction(FUNC_GET_RSSI_INFO, rssi, null);
	}

	@Override
	public void onReliableWriteCompleted(LocalDeviceEntity localDeviceEntity,
			BluetoothGatt gatt, boolean resultSuccess) {
	}

	@Override
	public void reconnectService() {
	}

	@Override
	public void onError(String errorMessage, int errorCode) {
	}
}

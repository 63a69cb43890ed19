/*
 * Handles the IFPMICCN factory command by matching its four argument fields to writes and reads of
 * named kernel nodes through Support.Kernel. Write cases reply OK or NG depending on whether the
 * write succeeded. Several cases are limited to the factory binary, and some also allow
 * non-factory builds whose first API level is at least P. Ship mode is written one second after OK
 * is returned. Any argument set that matches no case, or that leaves response null, gets NA.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

public class AtIfpmiccn extends AtCommandHandler {

	/**
	 * Values read from the RAM BIST node: 0 is a pass and 1 to 3 name the failing parts.
	 * WIRTE_START is instead the Handler message code.
	 */
	private static final int SYSFS_VALUE_SUCCESS = 0;
	private static final int SYSFS_VALUE_FAIL_USBC_FUELGAUGE = 1;
	private static final int SYSFS_VALUE_FAIL_USBC = 2;
	private static final int SYSFS_VALUE_FAIL_FUELGAUGE = 3;
	private static final int SYSFS_VALUE_WIRTE_START = 4;
	
	/**
	 * Accepted millivolt range for the 0,0,7 voltage command.
	 */
	private static final int IFPMIC_POWER_MIN_MV = 3800;
	private static final int IFPMIC_POWER_MAX_MV = 4200;
	
	/**
	 * Runs on the main looper so the delayed ship-mode write happens after handleCommand has
	 * already returned.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
	@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SYSFS_VALUE_WIRTE_START:
					FtUtil.log_d(CLASS_NAME, "handleMessage", "SYSFS_VALUE_WIRTE_START");
					Support.Kernel.write("SHIP_MODE", "1");
					break;
				default:
					break;
				}
			}
	};
	
	public AtIfpmiccn(Context context) {
		super(context);

		CMD_NAME = "IFPMICCN";
		CLASS_NAME = "AtIfpmiccn";
		NUM_ARGS = 4;
	}

	@Override
	public synchronized String handleCommand(String[] argu) {
		String response = null;
		// Reads as 0 when the property is missing, which counts as below P in the checks that
		// follow.
		int nFirstApi = SystemProperties.getInt("ro.product.first_api_level", 0);
		FtUtil.log_d(CLASS_NAME, "handleCommand", "firstApiLevel:" + nFirstApi);
		
		// Only a minimum count is enforced, so extra arguments are accepted.
		if (argu.length < NUM_ARGS)
			return responseNA();
		if (checkArgu(argu, new String[] { "0", "0", "1", "0" })) {
			
			// Release VBUS2BATT mode (release bypass)
			if (!FtUtil.isFactoryBinary() && nFirstApi < Build.VERSION_CODES.P) {
				return responseNA();
			}
			
			FtUtil.log_d(CLASS_NAME, "handleCommand", "Release VBUS2BATT");
			
			if (Support.Kernel.write("FACTORYMODE_RELEASE_VBUS2BAT", "1")) {
				FtUtil.Sleep.sleep(100);
				response = responseOK(argu[0]);
			} else
				response = responseNG(argu[0]);

		} else if (checkArgu(argu, new String[] { "0", "0", "1", "1" })) {
			
			// Setting Bypass mode disable
			if (!FtUtil.isFactoryBinary()) {
				return responseNA();
			}
			
			FtUtil.log_d(CLASS_NAME, "handleCommand", "Setting Bypass mode disable");
			
			if (Support.Kernel.write("BYPASS_MODE", "0")) // (bypass disable)
				response = responseOK(argu[0]);
			else
				response = responseNG(argu[0]);
			
		} else if (checkArgu(argu, new String[] { "0", "0", "2", "0" })) {

			// enable setting bypass
			if (!FtUtil.isFactoryBinary() && nFirstApi < Build.VERSION_CODES.P) {
				return responseNA();
			}
			
			FtUtil.log_d(CLASS_NAME, "handleCommand", "Setting Bypass + EN_BUCK off + EN_Core off");
			
			if (Support.Kernel.write("FACTORYMODE_SET_BYPASS", "1")) // (bypass enable)
				response = responseOK(argu[0]);
			else
				response = responseNG(argu[0]);

		} else if (FtUtil.isFactoryBinary() && checkArgu(argu, new String[] { "0", "0", "3", "0" })) {

			FtUtil.log_d(CLASS_NAME, "handleCommand", "Set IF PMIC power to 4.2V");
			
			if (Support.Kernel.write("SET_IFPMIC_POWER", "4200")) // IFPMIC power max 4.2V
				response = responseOK(argu[0]);
			else
				response = responseNG(argu[0]);
			
		} else if (FtUtil.isFactoryBinary() && checkArgu(argu, new String[] { "0", "0", "4", "0" })) {

			FtUtil.log_d(CLASS_NAME, "handleCommand", "Set IF PMIC power to 3.8V");
			
			if (Support.Kernel.write("SET_IFPMIC_POWER", "3800")) // IFPMIC power min 3.8V
				response = responseOK(argu[0]);
			else
				response = responseNG(argu[0]);
			
		} else if (checkArgu(argu, new String[] { "0", "0", "5", "0" })) {

			FtUtil.log_d(CLASS_NAME, "handleCommand", "New Factory Mode Disable");
			
			if (Support.Kernel.write("NEW_FACTORY_MODE_DISABLE", "1")) // (new factory mode disable)
				response = responseOK(argu[0]);
			else
				response = responseNG(argu[0]);
			
		} else if (checkArgu(argu, new String[] { "0", "0", "5", "1" })) {

			FtUtil.log_d(CLASS_NAME, "handleCommand", "SET JIGB NODE");
			
			if (Support.Kernel.write("SET_JIGB_NODE", "DISABLE")) // (jigb node disable)
				response = responseOK(argu[0]);
			else
				response = responseNG(argu[0]);
			
		} else if (checkArgu(argu, new String[] { "0", "0", "6", "0" })) { // Ship mode
			
			if (!FtUtil.isFactoryBinary() && nFirstApi < Build.VERSION_CODES.P) {
				return responseNA();
			}
			
			FtUtil.log_d(CLASS_NAME, "handleCommand", "Set Ship Mode");
			
			response = responseOK(argu[0]);
			
			// ship mode is written after the response has been sent
			mHandler.sendEmptyMessageDelayed(SYSFS_VALUE_WIRTE_START, 1000);
			
		} else if (checkArgu(argu, new String[] { "0", "0", "7"})) {

			FtUtil.log_d(CLASS_NAME, "handleCommand", "SET SYSTEM VOLTAGE REGULATION(IF PMIC POWER)");
			String mVoltage = null;
			if (argu[3] != null) {
				try {
					// Converts volts to millivolts. "4.0" gives 4000, which is accepted. "4.3"
					// gives 4300, which is out of range, so mVoltage stays null and the reply is
					// NG. A value that is not a number also gives NG.
					int voltage = (int) (Float.parseFloat(argu[3]) * 1000);
					if (voltage >= IFPMIC_POWER_MIN_MV && voltage <= IFPMIC_POWER_MAX_MV)
						mVoltage = String.valueOf(voltage);
				} catch (NumberFormatException e) {
					FtUtil.log_e(e);
				}
			}
			FtUtil.log_d(CLASS_NAME, "handleCommand", "argu[3] : " + argu[3] + " / mVoltage : " + mVoltage);
			
			if (mVoltage != null && Support.Kernel.write("SET_IFPMIC_POWER", mVoltage))
				response = responseOK(argu[0]);
			else
				response = responseNG(argu[0]);
			
		} else if (FtUtil.isFactoryBinary() && checkArgu(argu, new String[] { "1", "0", "0", "0"})) {

			// check IF PMIC RAM Bist : 0 : PASS, otherwise NG
			FtUtil.log_d(CLASS_NAME, "handleCommand", "Check IF PMIC RAM BIST Test");

			// A missing node gives the text "NA" through responseString, while a null read or a
			// non-numeric value gives NG.
			if (Support.Kernel.isExistFile("PATH_IFPMIC_RAM_BIST")) {
				String tempString = Support.Kernel.read("PATH_IFPMIC_RAM_BIST");
				
				if (tempString != null) {
					FtUtil.log_d(CLASS_NAME, "handleCommand", "Check IF PMIC RAM BIST Test, value: " + tempString);
					
					try {
						int intValue = Integer.parseInt(tempString);
						// Only 0 passes; 1, 2 and 3 name the failing parts (both, CCIC only, FGIC
						// only), and any other number is a plain NG.
						switch (intValue) {
							case SYSFS_VALUE_SUCCESS:
								response = responseOK(argu[0]);
								break;
							case SYSFS_VALUE_FAIL_USBC_FUELGAUGE:
								response = responseString(argu[0], "NG,CCIC,FGIC");
								break;
							case SYSFS_VALUE_FAIL_USBC:
								response = responseString(argu[0], "NG,CCIC");
								break;
							case SYSFS_VALUE_FAIL_FUELGAUGE:
								response = responseString(argu[0], "NG,FGIC");
								break;
							default:
								FtUtil.log_d(CLASS_NAME, "handleCommand", "Check IF PMIC RAM BIST Test, Not defined NG case, intValue:" + intValue);
								response = responseNG(argu[0]);
								break;
						}
					} catch (NumberFormatException e) {
						FtUtil.log_e(e);
						response = responseNG(argu[0]);
					}
				} else {
					FtUtil.log_d(CLASS_NAME, "handleCommand", "Check IF PMIC RAM BIST Test, value: null");
					response = responseNG(argu[0]);
				}
			} else {
				FtUtil.log_d(CLASS_NAME, "handleCommand", "Check IF PMIC RAM BIST Test, Not exist sysfs");
				response = responseString(argu[0], "NA");
			}
		} else if (FtUtil.isFactoryBinary() && checkArgu(argu, new String[] { "1", "0", "0", "1"})) {
			
			// Returns the node text unchanged; a missing node or a null read both give NG.
			if (Support.Kernel.isExistFile("PATH_IFPMIC_VBUS_ADC")) {
				String tempString = Support.Kernel.read("PATH_IFPMIC_VBUS_ADC");
				
				if (tempString != null) {
					FtUtil.log_d(CLASS_NAME, "handleCommand", "IF PMIC vBUS ADC read, value: " + tempString);
					response = responseString(argu[0], tempString);
				} else {
					FtUtil.log_d(CLASS_NAME, "handleCommand", "IF PMIC vBUS ADC read, value: null");
					response = responseNG(argu[0]);
				}
			} else {
				FtUtil.log_d(CLASS_NAME, "handleCommand", "IF PMIC vBUS ADC read, Not exist sysfs");
				response = responseNG(argu[0]);
			}
		}
		// Covers arguments that match no case and factory-only cases on other builds.
		return (response == null) ? responseNA() : response;
	}
}

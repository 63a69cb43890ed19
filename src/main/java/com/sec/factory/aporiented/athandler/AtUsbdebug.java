/*
 * Turns USB debugging (the global ADB_ENABLED setting) off with "0", on with "1", or reports it
 * with "2". Switching off needs an engineering-mode token, switching on needs a factory binary or
 * that token, and without them the reply is NG_NONE. After each write, checkUsbdebugMode reads the
 * setting back, and OK is given only if it now holds the requested value.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.provider.Settings;

import com.samsung.android.service.EngineeringMode.EngineeringModeManager;
import com.sec.factory.support.FtUtil;

public class AtUsbdebug extends AtCommandHandler {
	public AtUsbdebug(Context context) {
		super(context);

		CMD_NAME = "USBDEBUG";
		CLASS_NAME = "AtUsbdebug";
		NUM_ARGS = 1;
	}

	/**
	 * Compared with the raw ADB_ENABLED value, which checkUsbdebugMode returns unchanged.
	 */
	private static final int USBDEBUG_OFF = 0;
	private static final int USBDEBUG_ON = 1;
	private static final int USBDEBUG_ERROR = -1;

	@Override
	public synchronized String handleCommand(String[] argu) {
		String result = null;

		if (argu.length != (STAGE_PARALLEL ? (NUM_ARGS + 1) : NUM_ARGS)) {
			return responseNA();
		}
		// 0. Usbdebug disable
		if (checkArgu(argu, new String[] { "0" })) {
			if(checkEmToken() == true) {
				SystemProperties.set("persist.sys.auto_confirm", "0");
				Settings.Global.putInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
				if (checkUsbdebugMode(argu[0]) == USBDEBUG_OFF) result = responseOK(argu[0]);
				else result = responseNG(argu[0]);
			} else result = responseString(argu[0], "NG_NONE");

		}
		// 1. Usbdebug enable
		else if (checkArgu(argu, new String[] { "1" })) {
			if(FtUtil.isFactoryBinary() || checkEmToken() == true) {
				SystemProperties.set("persist.sys.auto_confirm", "1");
				// Besides the setting, enabling also sets the adb TCP port to 5555 and asks the
				// settings app to turn on debugging over Wi-Fi.
				SystemProperties.set("persist.adb.tcp.port", "5555");
				Settings.Global.putInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
				sendIntentForDebugOverWifi();
				if (checkUsbdebugMode(argu[0]) == USBDEBUG_ON) result = responseOK(argu[0]);
				else result = responseNG(argu[0]);
			} else result = responseString(argu[0], "NG_NONE");
		}
		// 2. check status
		else if (checkArgu(argu, new String[] { "2" })) {
			// The setting may be read twice; any value other than 0 or 1, such as -1 when it is
			// unset, gives NG.
			if (checkUsbdebugMode(argu[0]) == USBDEBUG_ON) result = responseString(argu[0], "ON");
			else if (checkUsbdebugMode(argu[0]) == USBDEBUG_OFF) result = responseString(argu[0], "OFF");
			else result = responseNG(argu[0]);
		} else {
			FtUtil.log_d(CLASS_NAME, "handleCommand", "USB DEBUG Unknown");
			// Unknown values reply with the string NA through responseString rather than
			// responseNA.
			result = responseString(argu[0], "NA");
		}

		return result;

	}
	
	/**
	 * Starts an activity in the settings package named below with a developer-option action and
	 * REQUEST DEBUG_WIFI_ON; NEW_TASK is required because the handler's context need not be an
	 * activity.
	 */
	private void sendIntentForDebugOverWifi() {
		FtUtil.log_d(CLASS_NAME, "sendIntentForDebugOverWifi", "Send debug over wifi intent.");
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setPackage("com.google.android.apps.wearable.settings");
		intent.setAction("com.samsung.android.clockwork.settings.action.SET_DEVELOPER_OPTION");
		intent.putExtra("REQUEST", "DEBUG_WIFI_ON");
		context.startActivity(intent);
	}

	private int checkUsbdebugMode(String optString) {
		// -1 stands for a missing setting, which callers treat as neither on nor off.
		int mode = Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, -1);

		if (mode == 0) FtUtil.log_d(CLASS_NAME, "checkUsbdebugMode", "arg : " + optString + ", result : USBDEBUG_OFF");
		else if (mode == 1) FtUtil.log_d(CLASS_NAME, "checkUsbdebugMode", "arg : " + optString + ", result : USBDEBUG_ON");
		else FtUtil.log_d(CLASS_NAME, "checkUsbdebugMode", "arg : " + optString + ", result : USBDEBUG_ERROR");

		return mode;
	}

	/**
	 * True only when the EngineeringModeManager service is connected and its status 1 reports 1.
	 */
	private boolean checkEmToken(){
		EngineeringModeManager em = new EngineeringModeManager(context);

		if(em.isConnected() == false){
			FtUtil.log_d(CLASS_NAME, "checkEmToken", "Not Connected");
			return false;
		}

		// status 1 (token) must report 1 (allowed)
		if(em.getStatus(1) == 1){
			FtUtil.log_d(CLASS_NAME, "checkEmToken", "is Allowed");
			return true;
		} else {
			FtUtil.log_d(CLASS_NAME, "checkEmToken", "Nothing");
			return false;
		}
	}
}

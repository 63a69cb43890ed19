/*
 * Static helpers for a factory test app that format and route log lines, switch packages and
 * components on or off, adjust window and system UI flags, read and write files, run shell
 * commands and hold a few process-wide flags. Every log_x wrapper builds its text in
 * getLogMessage, which may also pass it to out(), which stores it in outputContents for writeLog
 * to append to a first-boot log file. The showFirstLog flag controls that file mirror, and the
 * class lock that out and writeLog share keeps the stored line from being replaced before it is
 * written. enableSetupWizard keeps its single content observer in a static field so that it
 * registers only once per process.
 */
package com.sec.factory.support;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Build;
import com.sec.factory.dummy.FactoryTest;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import com.sec.factory.dummy.IWindowManager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.samsung.android.service.EngineeringMode.EngineeringModeManager;
import com.sec.factory.aporiented.AtCommandInfo;
import com.sec.xmldata.support.Support;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FtUtil {

	private static final String TAG = "FactoryTestApp";

	private static final String CLASS_NAME = "FtUtil";

	private static final int LOG_LEVEL_V = 0; //verbose
	private static final int LOG_LEVEL_D = 1; //debug
	private static final int LOG_LEVEL_I = 2; //info
	private static final int LOG_LEVEL_W = 3; //warning
	private static final int LOG_LEVEL_E = 4; //error
	private static final int LOG_LEVEL_F = 5; //fatal

	/**
	 * Mode id passed to the engineering mode manager's getStatus in isEMATCmd; only a status of 1
	 * counts as allowed.
	 */
	private static final int MODE_TEST_AT_COMMAND = 28;
	public static final String ISS_PACKAGE_NAME = "com.samsung.android.isag.issmanager";

	/**
	 * Mode codes read by setMspSeqMessage, where each code picks a test-case prefix; TEST_NONE and
	 * any unlisted value give an empty prefix.
	 */
	public static final int TEST_NONE = 0;
	public static final int TEST_15 = 1;
	public static final int TEST_SEMI = 2;
	public static final int TEST_CMD = 3;
	public static final int TEST_CMD_MULFUNCF_BACKGROUND = 4;
	public static final int TEST_KEYSTR = 5;

	public static final int ON_POPUP = 0;
	public static final int NO_POPUP = 1;

	/**
	 * Asks the window manager service to send the given key code to topActivityName instead of
	 * handling it as a system key.
	 */
	public static void setSystemKeyBlock(ComponentName topActivityName, int keyCode) {
		IWindowManager mWindowManager = IWindowManager.Stub.asInterface(ServiceManager.getService(Context.WINDOW_SERVICE));
		// A null interface skips the request without any log.
		if (mWindowManager != null) {
			try {
				mWindowManager.requestSystemKeyEvent(keyCode, topActivityName, true);
			} catch (RemoteException e) {
				FtUtil.log_e(e);
			}
		}
	}

	public static void setPopupWhenPowerOff(Context context, int OnOff) {
		// Stores the raw int under the system setting key SHOULD_SHUT_DOWN; the value is not
		// range-checked.
		Settings.System.putInt(context.getContentResolver(), "SHOULD_SHUT_DOWN", OnOff);
	}

	public static int getPopupWhenPowerOff(Context context) {
		int rtn = 0;
		try {
			// If the key was never written, the exception is caught and the method returns 0.
			rtn = Settings.System.getInt(context.getContentResolver(), "SHOULD_SHUT_DOWN");
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return rtn;
	}

	/**
	 * Counts a package as enabled when its state is explicitly ENABLED or DEFAULT (the manifest
	 * state), and returns false for a null context or name.
	 */
	public static boolean isEnabledPackage(Context context, String packageName) {
		if (context == null)
			return false;

		if (packageName == null)
			return false;

		PackageManager pacMan = context.getPackageManager();
		int pacSetMode = -1;

		try {
			pacSetMode = pacMan.getApplicationEnabledSetting(packageName);
			if (pacSetMode == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
					|| pacSetMode == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
				return true;
			}
		} catch (IllegalArgumentException e) {
		}

		// Reached for any other state, and also when the lookup throws IllegalArgumentException
		// for an unknown package. The two-argument log_d puts the caller's package name in the
		// class slot and this text in the method slot.
		FtUtil.log_d(context.getPackageName(), packageName + " is Not exist or not enabled");
		return false;
	}

	public static void disableMusic(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			// A flags value of 0 leaves out DONT_KILL_APP, so the package manager may stop the
			// app's process when it disables it.
			pm.setApplicationEnabledSetting("com.android.music", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		} catch (Exception e) {
			FtUtil.log_e(e);
		}
	}

	public static void enableMusic(Context context) {
		PackageManager pm = context.getPackageManager();
		int value;
		try {
			value = pm.getApplicationEnabledSetting("com.android.music");
		} catch (IllegalArgumentException e) {
			FtUtil.log_e(e);
			return;
		}
		// Only an explicit DISABLED state is reversed; other disabled states are left as they are.
		if (value == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
			try {
				pm.setApplicationEnabledSetting("com.android.music", PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
			} catch (Exception e) {
				FtUtil.log_e(e);
			}
		}
	}

	public static void disableSetupWizard(Context context) {
		// Both components live in the same package; the backup consent activity is switched off
		// together with the main setup activity.
		ComponentName compname = new ComponentName("com.google.android.setupwizard", "com.google.android.setupwizard.SetupWizardActivity");
		ComponentName backupApp = new ComponentName("com.google.android.setupwizard", "com.google.android.setupwizard.BackupConsentActivity");

		PackageManager pm = context.getPackageManager();
		try {
			int enabledSetting = pm.getComponentEnabledSetting(compname);
			// Only the main activity's state is checked, so if it is already disabled the backup
			// activity is not touched.
			if (enabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
				pm.setComponentEnabledSetting(compname, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
				pm.setComponentEnabledSetting(backupApp, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
			}
		} catch (IllegalArgumentException e) {
			FtUtil.log_e(e);
		}
	}

	public static void enableSetupWizard(Context context) {
		ComponentName compname = new ComponentName("com.android.setupwizard", "com.android.setupwizard.SetupWizardActivity");
		ComponentName backupApp = new ComponentName("com.android.setupwizard", "com.android.setupwizard.BackupConsentActivity");

		PackageManager pm = context.getPackageManager();
		try {
			int enabledSetting = pm.getComponentEnabledSetting(compname);
			if (enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
				// DEFAULT returns each component to its manifest state, and DONT_KILL_APP keeps
				// running processes alive.
				pm.setComponentEnabledSetting(compname, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
				pm.setComponentEnabledSetting(backupApp, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);

				Intent intent = new Intent();
				intent.setComponent(compname);
				// NEW_TASK lets a Context that is not an Activity start the launch; the MAIN
				// action and HOME category start it as a home screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction("android.intent.action.MAIN");
				intent.addCategory("android.intent.category.HOME");
				context.startActivity(intent);

			}
		} catch (IllegalArgumentException e) {
			FtUtil.log_e(e);
		}

		// The static field makes sure the observer is registered once per process; later calls
		// only change component states.
		if (sProvisionedObserver != null)
			return;

		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one.
		ContentObserver co = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
			}
		};

		sProvisionedObserver = co;
		context.getContentResolver().registerContentObserver(android.provider.Settings.Secure.getUriFor(Settings.Secure.DEVICE_PROVISIONED), false, co);
	}

	/**
	 * Holds the one registered observer; once set, it stays set for the rest of the process.
	 */
	private static ContentObserver sProvisionedObserver = null;

	/**
	 * Sets the window's cutout mode by reflection, since the field is written through a Field
	 * object rather than directly.
	 */
	public static void setDisplayCutOutMode(Window window, int layoutInDisplayCutoutMode) {
		WindowManager.LayoutParams lp = window.getAttributes();

		// Values outside 0..2 are rejected before any reflection, and the window is left
		// unchanged.
		if (layoutInDisplayCutoutMode < 0 || layoutInDisplayCutoutMode > 2) {
			FtUtil.log_i(CLASS_NAME, "setDisplayCutOutMode", "Wrong Value(range : 0,1,2)");
			return;
		}

		try {
			/** layoutInDisplayCutoutMode is set through reflection */

			Class layoutParamsClass = WindowManager.LayoutParams.class;
			// If the field does not exist on this platform, the exception is printed and
			// setAttributes is skipped.
			Field layoutInDisplayCutoutModeField = layoutParamsClass
					.getDeclaredField("layoutInDisplayCutoutMode");

			layoutInDisplayCutoutModeField.set(lp, layoutInDisplayCutoutMode);
			window.setAttributes(lp);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Toggles the cutout mode between 1 and 0 together with the layout-fullscreen bit, then pushes
	 * both to the window and its decor view.
	 */
	public static void disableDisplayCutOutMode(Window window, boolean disable) {
		WindowManager.LayoutParams lp = window.getAttributes();

		Class layoutParamsClass = WindowManager.LayoutParams.class;
		try {
			Field layoutInDisplayCutoutModeField = layoutParamsClass
					.getDeclaredField("layoutInDisplayCutoutMode");

			if (disable) {
				/** SystemUiVisibility: SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN */
				layoutInDisplayCutoutModeField.set(lp, 1);
				lp.systemUiVisibility |= 1024;
			} else {
				layoutInDisplayCutoutModeField.set(lp, 0);
				// The XOR runs only after the bit test, so it always clears the bit and never sets
				// it.
				if ((lp.systemUiVisibility & 1024) != 0)
					lp.systemUiVisibility ^= 1024;
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// Runs even when reflection failed; in that case lp keeps its old cutout mode and
		// visibility bits.
		window.setAttributes(lp);
		window.getDecorView().setSystemUiVisibility(lp.systemUiVisibility);
	}

	public static void setRemoveSystemUI(Window window, boolean removeSystemUI) {
		boolean isHasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		FtUtil.log_i(CLASS_NAME, "setRemoveSystemUI", "hasBackKey : " + isHasBackKey);
		String deviceType = Support.Feature.getString("DEVICE_TYPE");
		// Only tablets or devices with no hardware back key are changed; on any other device the
		// call has no effect.
		if ("tablet".equalsIgnoreCase(deviceType) || !isHasBackKey) {
			WindowManager.LayoutParams lp = window.getAttributes();

			int final_var = 2050; //SYSTEM_UI_FLAG_IMMERSIVE(2048) | SYSTEM_UI_FLAG_HIDE_NAVIGATION(2)
			FtUtil.log_i(CLASS_NAME, "setRemoveSystemUI", "systemUiVisibility: " + final_var);

			if (removeSystemUI) {
				lp.systemUiVisibility |= final_var;
			} else {
				// The and-not clears both bits together, even when only one of them was set.
				if ((lp.systemUiVisibility & final_var) != 0)
					lp.systemUiVisibility &= ~final_var;
			}

			window.setAttributes(lp);
		}
	}

	/**
	 * Do not visible the status bar at all.
	 */
	public static void setRemoveStatusBar(Window window) {
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

		window.setAttributes(lp);
	}

	public static void setPressureTouchStatus(String mode) {
		// The kernel node is written only when the model has the SUPPORT_PRESSURE_TOUCH feature.
		if (Support.Feature.getBoolean("SUPPORT_PRESSURE_TOUCH"))  {
			Support.Kernel.write("PRESSURE_TOUCH_STATUS", mode);
		}
	}

	public static String getStringTopActiviy(Context context)  {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Reads the first entry of the running task list; an empty list throws
		// IndexOutOfBoundsException.
		return am.getRunningTasks(1).get(0).topActivity.getClassName();
	}

	/**
	 * Every wrapper below logs under TAG through getLogMessage, which also decides whether the
	 * line goes to the history and the file.
	 */
	public static void log_d(String className, String methodName, String msg) {
		Log.d(TAG, getLogMessage(className, methodName, msg, LOG_LEVEL_D));
	}

	public static void log_d(String className, String methodName) {
		Log.d(TAG, getLogMessage(className, methodName, null, LOG_LEVEL_D));
	}

	public static void log_e(String className, String methodName, String msg) {
		Log.e(TAG, getLogMessage(className, methodName, msg, LOG_LEVEL_E));
	}

	public static void log_e(String className, String methodName) {
		Log.e(TAG, getLogMessage(className, methodName, null, LOG_LEVEL_E));
	}

	public static void log_i(String className, String methodName, String msg) {
		Log.i(TAG, getLogMessage(className, methodName, msg, LOG_LEVEL_I));
	}

	public static void log_i(String className, String methodName) {
		Log.i(TAG, getLogMessage(className, methodName, null, LOG_LEVEL_I));
	}

	public static void log_v(String className, String methodName, String msg) {
		Log.v(TAG, getLogMessage(className, methodName, msg, LOG_LEVEL_V));
	}

	public static void log_v(String className, String methodName) {
		Log.v(TAG, getLogMessage(className, methodName, null, LOG_LEVEL_V));
	}

	public static void log_w(String className, String methodName, String msg) {
		Log.w(TAG, getLogMessage(className, methodName, msg, LOG_LEVEL_W));
	}

	public static void log_w(String className, String methodName) {
		Log.w(TAG, getLogMessage(className, methodName, null, LOG_LEVEL_W));
	}

	public static void log_wtf(String className, String methodName, String msg) {
		Log.wtf(TAG, getLogMessage(className, methodName, msg, LOG_LEVEL_F));
	}

	public static void log_wtf(String className, String methodName) {
		Log.wtf(TAG, getLogMessage(className, methodName, null, LOG_LEVEL_F));
	}

	/**
	 * Builds the text "[class$method](tid) msg", where a null or empty part becomes a single space
	 * so the brackets always line up.
	 */
	private static String getLogMessage(String className, String methodName, String msg, int type) {
		String result = "";

		if (className == null || className.equals(""))
			className = " ";
		if (methodName == null || methodName.equals(""))
			methodName = " ";
		if (msg == null || msg.equals(""))
			msg = " ";
		// For example, ("Foo", "bar", null) on thread 1234 gives "[Foo$bar](1234)  ", with two
		// spaces before the placeholder message.
		result = "[" + className + "$" + methodName + "](" + android.os.Process.myTid() + ") " + msg;
		// Warning, error and wtf levels (3 to 5) also go into the AT command log history, with the
		// level number in front.
		if (type >= LOG_LEVEL_W) {
			AtCommandInfo.getInstance().addLogHistory("LogLevel(" + type + ") : " + result);
		}

		// When showFirstLog(true) is active, every formatted line is also appended to the
		// first-boot log file.
		if (mbShowFirstLog)
			out("FactoryTest", result);

		return result;
	}

	/**
	 * 
	 * @param mode : TEST_15, TEST_SEMI, TEST_CMD, TEST_CMD_MULFUNCF_BACKGROUND or TEST_KEYSTR
	 * @param testType
	 * @param msg
	 * @return
	 */
	public static String setMspSeqMessage(int mode, String testType, String msg) {
		String msp_seq = "[MSP_SEQ]";

		String testCase = "";

		String result = "";

		// For example, (TEST_CMD, "KEY", "OK") gives "[MSP_SEQ][AT:KEY][OK]", and a mode not
		// listed here gives "[MSP_SEQ][KEY][OK]".
		if (mode == TEST_15)
			testCase = "15:";
		else if (mode == TEST_SEMI)
			testCase = "SEMI:";
		else if (mode == TEST_CMD)
			testCase = "AT:";
		else if (mode == TEST_CMD_MULFUNCF_BACKGROUND)
			testCase = "ATB:";
		else if (mode == TEST_KEYSTR)
			testCase = "KEYSTR:";

		if (testType == null || testType.equals(""))
			testType = " ";
		if (msg == null || msg.equals(""))
			msg = " ";

		result += msp_seq + "[" + testCase + testType + "][" + msg + "]";

		return result;
	}

	/**
	 * Only WARNNING
	 * @param e
	 */
	public static void log_e(Exception e) {
		// Logs at warning level straight through Log.w and skips getLogMessage, so exceptions
		// reach neither the history nor the file.
		StackTraceElement stackTraceElm[] = e.getStackTrace();
		Log.w(TAG, "WARNNING: " + e.toString());
		for (int i = 0; i < stackTraceElm.length; i++) {
			Log.w(TAG, "WARNNING:     " + stackTraceElm[i]);
		}
	}

	/**
	 * Turns one hex digit into its value, for example 'c' and 'C' both give 12, and returns -1
	 * after an error log for any other character.
	 */
	public static int charToNum(char value) {

		if ('0' <= value && value <= '9')
			return (value - '0');
		else if ('a' <= value && value <= 'f')
			return (value - 'a' + 10);
		else if ('A' <= value && value <= 'F')
			return (value - 'A' + 10);
		log_e(CLASS_NAME, "charToNum", "can not convert to Heximal : " + value);
		return -1;
	}

	public static String eraseDecimalPoint(String response) {
		int idx = 0;
		if (response != null) {
			idx = response.indexOf(".");

			// The idx > 0 check leaves a string that starts with "." unchanged; for example
			// "12.50" gives "12" but ".5" stays ".5".
			if (idx > 0) {
				response = response.substring(0, idx);
			}
		}
		return response;
	}

	/**
	 * Trims addParam, then pads it on the right with ch up to size characters. For example, (" ab
	 * ", 5, '0') gives "ab000"; a longer value is never cut, and a null addParam throws at trim().
	 */
	public static String addDummyValue(String addParam, int size, char ch) {
		StringBuilder sb = null;
		FtUtil.log_d(CLASS_NAME, "addDummyValue", "value : " + addParam);
		String value = addParam.trim();
		FtUtil.log_d(CLASS_NAME, "addDummyValue", "value : " + value);
		sb = new StringBuilder(value);

		for (int i = 0; size - value.length() > i; i++) {
			sb.append(ch);
		}
		return sb.toString();
	}
	/**
	 * Reports the folder as open unless the kernel node reads exactly "CLOSE" or "0"; a null read
	 * also counts as open.
	 */
	public static boolean isFolderOpen()
	{
		boolean bRet = true ;

		String curFolderState = Support.Kernel.read("PATH_HALLIC_STATE3");
		FtUtil.log_v(CLASS_NAME, "isFolderOpen", curFolderState);

		if(curFolderState != null)
		{
			if(curFolderState.equals("CLOSE") || curFolderState.equals("0"))
				bRet=  false;
		}

		return bRet ;
	}

	/**
	 * Runs str through sh -c, with the shell path taken under the DEVICE_ROOT system property,
	 * which falls back to an empty prefix.
	 */
	public static boolean DoShellCmd(String str) {
		FtUtil.log_i(CLASS_NAME, "DoShellCmd", "DoShellCmd : " + str);
		final String cmd[] = { System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/system/bin/sh", "-c", str };
		try {
			FtUtil.log_i(CLASS_NAME, "DoShellCmd", "exec command");
			// Merging stderr into stdout means a single stream needs draining.
			Process proc = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			try {
				InputStream is = proc.getInputStream();
				byte[] buf = new byte[1024];
				// Draining the output keeps the child from blocking on a full pipe before waitFor
				// is reached.
				while (is.read(buf) != -1) {
				}
				// The exit status is not checked, so true only means the process started and ended
				// without an exception.
				proc.waitFor();
			} finally {
				proc.getOutputStream().close();
				proc.getInputStream().close();
				proc.getErrorStream().close();
			}
			FtUtil.log_i(CLASS_NAME, "DoShellCmd", "exec done");
		} catch (IOException e) {
			FtUtil.log_e(CLASS_NAME, "DoShellCmd", "DoShellCmd - IOException");
			return false;
		} catch (SecurityException e) {
			FtUtil.log_e(CLASS_NAME, "DoShellCmd", "DoShellCmd - SecurityException");
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}
		FtUtil.log_i(CLASS_NAME, "DoShellCmd", "DoShellCmd done");
		return true;
	}

	/**
	 * Filled by out() just before it calls writeLog(); writeLog appends whatever this field holds
	 * at that moment.
	 */
	private static String outputContents = new String();

	/**
	 * Prefixes msg with an "MM-dd HH:mm:ss:SSS" time stamp and targetMsg, ends it with a newline
	 * and appends it to the log file; every exception is dropped.
	 */
	public static synchronized void out(String targetMsg, String msg) {

		try {
			long curTime = System.currentTimeMillis();
			Date sendDate_ = new Date(curTime);
			String sendTime = new SimpleDateFormat("MM-dd HH:mm:ss:SSS").format(sendDate_);
			outputContents = sendTime;
			outputContents += " " + targetMsg + " : ";
			outputContents += msg;
			outputContents += "\n";

			writeLog();
		} catch (Exception e) {
		}
	}

	public static synchronized void writeLog() {
		int currentUserId = UserHandle.myUserId();
		String logFilePath = "";

		// User 0 writes under DEVICE_ROOT plus /data/log, and other users write under their own
		// /data/user/<id>/ app directory.
		if (currentUserId == 0) {
			logFilePath = System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/data/log/" + "Firstbootlog.txt";
		} else {
			logFilePath = "/data/user/" + currentUserId + "/" + "com.sec.factory.app.factorytest" + "/" + "Firstbootlog.txt";
		}
		File logfile = new File(logFilePath);
		RandomAccessFile raFile = null;

		try {

			if (!logfile.exists()) {
				logfile.createNewFile();
			}

			raFile = new RandomAccessFile(logFilePath, "rw");
			// Seeking to the current length makes each call append rather than overwrite.
			// writeBytes keeps only the low byte of each char.
			raFile.seek(raFile.length());
			raFile.writeBytes(outputContents);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (raFile != null) {
				try {
					raFile.close();
					raFile = null;
				} catch (Exception e1) {
				}
			}
		}
	}

	/**
	 * Read by getLogMessage on every log call to decide whether to mirror the line to the file.
	 */
	private static boolean mbShowFirstLog = false;
	private static boolean isFirstBoot = false;
	private static boolean isFactoryDBReady = false;

	public static void showFirstLog(boolean res) {
		// The log runs before the flag changes, so turning mirroring on does not write this line
		// to the file, but turning it off does.
		log_d(CLASS_NAME, "showFirstLog", "res: " + res);
		mbShowFirstLog = res;
	}

	public static void setFirstBoot(boolean res) {
		isFirstBoot = res;
	}

	public static boolean isFirstBoot() {
		log_d(CLASS_NAME, "isFirstBoot", "isFirstBoot: " + isFirstBoot);
		return isFirstBoot;
	}

	public static void setFactoryDBReady(boolean res) {
		isFactoryDBReady = res;
	}

	public static boolean isFactoryDBReady() {
		log_d(CLASS_NAME, "isFactoryDBReady", "isFactoryDBReady: " + isFactoryDBReady);
		return isFactoryDBReady;
	}

	/**
	 * Checks each path in order and stops at the first that is missing or not writable; an empty
	 * argument list returns true.
	 */
	public static boolean isWriteable(String ... path) {
		File file;
		boolean res;

		for (String p : path) {
			file = new File(p);
			res = file.exists();
			if (!res) {
				log_d(CLASS_NAME, "isWriteable", p + " exists: " + res);
				return false;
			}

			res = file.canWrite();
			if (!res) {
				log_d(CLASS_NAME, "isWriteable", p + " canWrite: " + res);
				return false;
			}
		}

		return true;
	}

	public static boolean writeToFile(String path, String value) {
		boolean res = isWriteable(path);
		if (!res) {
			log_d(CLASS_NAME, "writeToFile", "Failed isWriteable: " + path);
			return false;
		}

		long start = 0;

		FileOutputStream fos = null;
		try {
			start = System.currentTimeMillis();
			// FileOutputStream without append truncates the file, so value replaces the old
			// contents; getBytes uses the default charset.
			fos = new FileOutputStream(path);
			log_d(CLASS_NAME, "writeToFile", "start, path: " + path + ", value: " + value);
			fos.write(value.getBytes());
			fos.flush();
			log_d(CLASS_NAME, "writeToFile", "finish, time: " + (System.currentTimeMillis() - start) + ", path: " + path + ", value: " + value);
		} catch (IOException e) {
			log_e(CLASS_NAME, "writeToFile", e.toString());
			return false;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				// A failed close returns false even though the write and flush have already
				// succeeded.
				return false;
			}
		}
		return true;
	}

	public static boolean isReadable(String ... path) {
		File file;
		boolean res;

		for (String p : path) {
			file = new File(p);
			res = file.exists();
			if (!res) {
				log_d(CLASS_NAME, "isReadable", p + " exists: " + res);
				return false;
			}

			res = file.canRead();
			if (!res) {
				log_d(CLASS_NAME, "isReadable", p + " canRead: " + res);
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns null when the path is not readable; otherwise it joins all lines with "\n" and trims
	 * the result.
	 */
	public static String readFromFile(String path) {
		boolean res = isReadable(path);
		if (!res) {
			log_d(CLASS_NAME, "readFromFile", "Failed isReadable: " + path);
			return null;
		}

		long start = 0;

		BufferedReader fin = null;
		String readValue;
		StringBuilder stb = new StringBuilder();

		try {
			start = System.currentTimeMillis();
			long waitTime = 0;
			waitTime = System.currentTimeMillis();
			fin = new BufferedReader(new FileReader(path));
			log_d(CLASS_NAME, "readFromFile", "start, path: " + path);
			while ((readValue = fin.readLine()) != null) {
				stb.append(readValue);
				stb.append("\n");
			}
			log_d(CLASS_NAME, "readFromFile", "finish, time: " + (System.currentTimeMillis() - waitTime) + ", path: " + path + ", value: " + stb.toString().trim());
		} catch (IOException e) {
			// After a read error the text read so far is still returned, which may be an empty
			// string.
			log_e(CLASS_NAME, "readFromFile", e.toString());
		} finally {
			try {
				if (fin != null) {
					fin.close();
				}
			} catch (IOException e) {
				log_e(CLASS_NAME, "readFromFile", e.toString());
			}
		}
		return stb.toString().trim();
	}

	public static boolean isEMATCmd(Context context) {
		// A missing property reads as 0, so devices with no first API level also count as before
		// P.
		if (SystemProperties.getInt("ro.product.first_api_level", 0) < Build.VERSION_CODES.P) {
			log_d(CLASS_NAME, "isEMATCmd", "Before P OS");
			return false;
		}

		final EngineeringModeManager manager = new EngineeringModeManager(context);

		if(!manager.isConnected()) {
			log_d(CLASS_NAME, "isEMATCmd", "Cannot use EM manager ");
			return false;
		}

		// Only a status of exactly 1 means AT commands are allowed; any other value returns false.
		int result = manager.getStatus(MODE_TEST_AT_COMMAND);
		if (result == 1) { // AT command allowed by the engineering mode
			log_d(CLASS_NAME, "isEMATCmd", "EM AT command allowed");
			return true;
		}

		log_d(CLASS_NAME, "isEMATCmd", "Unknown error");
		return false;
	}

	/**
	 * Blocks the caller for a timeout in milliseconds by waiting on a private lock in a new thread
	 * and joining it. Nothing ever notifies the lock, so the wait ends only by timeout or
	 * interrupt.
	 */
	public static class Sleep implements Runnable {
		final Object _lock = new Object();
		private long _timeout = 1000;

		/**
		 * Private, so instances come only from the static sleep method.
		 */
		private Sleep(long timeout) {
			_timeout = timeout;
		}

		@Override
		public void run() {
			synchronized (_lock) {
				try {
					// wait(0) would never return: a timeout of 0 or less sleeps not at all.
					if (_timeout > 0)
						_lock.wait(_timeout);
				} catch (InterruptedException e) {
					FtUtil.log_e(e);
				}
			}
		}

		public static void sleep(long timeout) {
			FtUtil.log_d(CLASS_NAME, "sleep start", "timeout: " + timeout);
			Thread thread = new Thread(new Sleep(timeout));
			try {
				thread.start();
				// Interrupting the caller ends the join early, logs the exception and returns,
				// while the helper thread keeps waiting.
				thread.join();
			} catch (InterruptedException e) {
				FtUtil.log_e(e);
			}
			FtUtil.log_d(CLASS_NAME, "sleep end", "timeout: " + timeout);
		}
	}

	public static boolean isFactoryBinary()
	{
		// Passes the call straight to FactoryTest.isFactoryBinary.
		return FactoryTest.isFactoryBinary();
	}

	public static boolean containsIgnoreCase(String original, String pattern) {
		// Both strings are upper-cased in the default locale, and a null argument throws
		// NullPointerException.
		return original.toUpperCase().contains(pattern.toUpperCase());

	}

	/**
	 * True on a model whose factory app is AP-oriented, as its FACTORY_APP_APO feature says.
	 */
	public static boolean isFactoryAppAPO() {
		return Support.Feature.getBoolean("FACTORY_APP_APO");
	}
}

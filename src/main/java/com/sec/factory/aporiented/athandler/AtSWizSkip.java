/*
 * Forces Android setup completion for the factory command SWIZSKIP. handleCommand checks the
 * argument count and asks isSWizSkipAllowed first; only then would it map "0,0" or "0,1" to skip
 * with mode 0 or 1. skip runs three stages in order, each with its own failure SRESULT: it writes
 * consent and provisioning settings through setSettingValues, sets the persist.sys.setupwizard
 * property and reads it back, and disables setup wizard packages chosen by the CSC sales code via
 * tryDisableApplication. A failing stage stops the later ones, and the SRESULT name becomes the NG
 * reply text.
 */
package com.sec.factory.aporiented.athandler;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemProperties;
import android.provider.Settings;

import com.sec.factory.support.FtUtil;

import java.io.IOException;

public class AtSWizSkip extends AtCommandHandler {
	private static final int MODE_SKIP_SUW = 12;

	/**
	 * Selects which Settings table (Global, Secure or System) setSettingValues reads and writes.
	 */
	private enum CTYPE {
		GLOBAL
		, SECURE
		, SYSTEM
	}

	/**
	 * IGNORE_SET_ONE always stores 1; DEF_ZERO_SET_ONE stores 1 only when the current value, read
	 * as 0 when absent, is 0.
	 */
	private enum STYPE {
		IGNORE_SET_ONE
		, DEF_ZERO_SET_ONE
	}

	/**
	 * Both are taken once from the constructor's Context and shared by setSettingValues and
	 * tryDisableApplication.
	 */
	ContentResolver contextResolver;
	PackageManager pm;

	/**
	 * One constant per stage of skip that can fail, plus DISALLOW for the permission gate;
	 * handleCommand sends name() after "NG,".
	 */
	public enum SRESULT {
		OK,
		DISALLOW,
		SETTING_ERR,
		PROP_ERR,
		DISABLE_ERR
	}

	public AtSWizSkip(Context context) {
		super(context);
		CMD_NAME = "SWIZSKIP";
		CLASS_NAME = "ATSWizSkip";
		NUM_ARGS = 2;
		contextResolver = context.getContentResolver();
		pm = context.getPackageManager();

		// Set on every construction, so the property reads "true" as soon as this handler exists,
		// before any command arrives.
		SystemProperties.set("sys.factory.atswizskip", "true");
	}

	/**
	 * A false putInt becomes an IOException, which skip turns into SETTING_ERR; an unknown type or
	 * mode throws an unchecked exception that the same catch in skip also handles.
	 */
	private void setSettingValues(String label, CTYPE type, STYPE mode) throws IOException {
		boolean errstring = false;
		int value;

		switch (mode) {
			case DEF_ZERO_SET_ONE:
				switch (type) {
					case GLOBAL:
						value = Settings.Global.getInt(contextResolver, label, 0);
						break;
					case SECURE:
						value = Settings.Secure.getInt(contextResolver, label, 0);
						break;
					case SYSTEM:
						value = Settings.System.getInt(contextResolver, label, 0);
						break;
					default:
						throw new IllegalArgumentException("Unexpected value: " + type);
				}

				// Example: samsung_eula_agree already set to 1 returns here untouched; if absent
				// it reads as 0 and falls through to be written as 1. Any nonzero value, not just
				// 1, counts as already set.
				if (value != 0) {
					return;
				}
				/* Fall through */

			case IGNORE_SET_ONE:
				switch (type) {
					case GLOBAL:
						errstring = Settings.Global.putInt(contextResolver, label, 1);
						break;
					case SECURE:
						errstring = Settings.Secure.putInt(contextResolver, label, 1);
						break;
					case SYSTEM:
						errstring = Settings.System.putInt(contextResolver, label, 1);
						break;
					default:
						throw new IllegalArgumentException("Unexpected value: " + type);
				}

				// putInt returns false when the write did not go through; the label is put in the
				// message so the log names the failing key.
				if (!errstring) {
					throw new IOException("database errors: " + label);
				}

				return;

			default:
				throw new IllegalStateException("Unexpected value: " + mode);
		}
	}

	private void startHomeActivity() {
		Intent homeintent = new Intent("android.intent.action.MAIN");
		homeintent.addCategory("android.intent.category.HOME");
		// NEW_TASK is required because the start comes from a non-Activity Context; CLEAR_TASK
		// clears whatever task the home activity already had.
		homeintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(homeintent);
	}

	private void tryDisableApplication(String pkgName) {
		try {
			// The lookup only serves to raise NameNotFoundException for packages that are absent,
			// so they are passed over instead of failing the whole disable stage.
			pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);

			pm.setApplicationEnabledSetting(pkgName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// Package not installed: nothing to disable
			return;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Logs an error and returns false on every call, so handleCommand replies NG,DISALLOW to each
	 * correctly sized request.
	 */
	public final boolean isSWizSkipAllowed() {
		FtUtil.log_e(CLASS_NAME, "isSWizSkipAllowed", "Cannot use this function");
		return false;
	}

	public SRESULT skip(int mode) {
		try {
			// The three consent flags keep any nonzero value already present; device_provisioned
			// and user_setup_complete are written as 1 every time. The first failing write aborts
			// the rest, leaving earlier writes in place.
			setSettingValues("samsung_eula_agree", CTYPE.SYSTEM, STYPE.DEF_ZERO_SET_ONE);
			setSettingValues("samsung_pp_agree", CTYPE.SYSTEM, STYPE.DEF_ZERO_SET_ONE);
			setSettingValues("samsung_errorlog_agree", CTYPE.SYSTEM, STYPE.DEF_ZERO_SET_ONE);
			setSettingValues("device_provisioned", CTYPE.GLOBAL, STYPE.IGNORE_SET_ONE);
			setSettingValues("user_setup_complete", CTYPE.SECURE, STYPE.IGNORE_SET_ONE);

		} catch (Exception e) {
			FtUtil.log_e(e);
			return SRESULT.SETTING_ERR;
		}

		try {
			// Reading the property back confirms the set took effect; any other value, including
			// an unchanged old one, becomes PROP_ERR.
			SystemProperties.set("persist.sys.setupwizard", "FINISH");
			String value = SystemProperties.get("persist.sys.setupwizard");
			if (!"FINISH".equals(value)) {
				throw new IllegalStateException("persist.sys.setupwizard is wrong : " + value);
			}

		} catch (Exception e) {
			FtUtil.log_e(e);
			return SRESULT.PROP_ERR;
		}

		try {
			// Disable SUW according to CSC sales code
			String v = SystemProperties.get("ro.csc.sales_code");
			FtUtil.log_d(CLASS_NAME, "skip", "CSC SalesCode = " + v);

			// Codes not listed take the default branch. INU and INS also disable an India services
			// package; VZW disables three Samsung wizard variants plus the Google one and is the
			// only branch that can launch home.
			switch (v) {
				case "INU":
				case "INS":
					tryDisableApplication("com.sec.android.app.SecSetupWizard");
					tryDisableApplication("com.google.android.setupwizard");
					tryDisableApplication("com.samsung.android.setupindiaservicestnc");
					break;

				case "VZW":
					tryDisableApplication("com.sec.android.app.SecSetupWizard");
					tryDisableApplication("com.sec.android.app.SetupWizard");
					tryDisableApplication("com.sec.android.app.setupwizard");
					tryDisableApplication("com.google.android.setupwizard");

					// Home is started only for mode 0 and only after all four packages have been
					// disabled; mode 1 leaves the screen alone.
					if (mode == 0) {
						startHomeActivity();
					}

					break;

				default:
					tryDisableApplication("com.sec.android.app.SecSetupWizard");
					tryDisableApplication("com.google.android.setupwizard");
					break;
			}
		} catch (Exception e) {
			FtUtil.log_e(e);
			return SRESULT.DISABLE_ERR;
		}

		return SRESULT.OK;
	}

	//////////////////////////////////////////////////////////////////////////////
	//
	//  AT Command Hander ( kernel method )
	//      1. Command Name = CMD_NAME
	//      2. return          : type of String
	//      3. parameter
	//          String arg[] = make a list of arguments
	//      4. Call flow
	//          (1) before use
	//              All arguments are checked with [ NUM_ARGS ]
	//          (2) Actual flow
	//              SET  : Do Command
	//
	//////////////////////////////////////////////////////////////////////////////
	@Override
	public synchronized String handleCommand(String[] arg) {
		// STAGE_PARALLEL adds one argument slot, so a request needs 2 arguments normally and 3 in
		// that mode; any other count gets NA.
		int scaledNumArgs = STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS;

		if (arg.length != scaledNumArgs) {
			return responseNA();
		}

		FtUtil.log_d(CLASS_NAME, "handleCommand", arg[0] + ", " + arg[1]);

		if (!isSWizSkipAllowed()) {
			FtUtil.log_e(CLASS_NAME, "handleCommand", "Setup Wizard Skip is not Allowed");
			return responseString(arg[0], "NG," + SRESULT.DISALLOW.name());
		}

		// The two patterns differ only in the mode passed to skip, which matters only on the VZW
		// branch. Anything else is logged and answered NA at the end.
		if (checkArgu(arg, new String[]{"0", "0"})) {
			SRESULT ret = skip(0);
			if (ret == SRESULT.OK) {
				FtUtil.log_d(CLASS_NAME, "handleCommand", "Success!");
				return responseOK(arg[0]);
			} else {
				FtUtil.log_d(CLASS_NAME, "handleCommand", "Error : " + ret);
				return responseString(arg[0], "NG," + ret.name());
			}
		} else if (checkArgu(arg, new String[]{"0", "1"})) {
			SRESULT ret = skip(1);
			if (ret == SRESULT.OK) {
				FtUtil.log_d(CLASS_NAME, "handleCommand", "Success!");
				return responseOK(arg[0]);
			} else {
				FtUtil.log_d(CLASS_NAME, "handleCommand", "Error : " + ret);
				return responseString(arg[0], "NG," + ret.name());
			}
		} else {
			FtUtil.log_e(CLASS_NAME, "handleCommand", "Unknown Command(NA)");
		}

		return responseNA();
	}
}

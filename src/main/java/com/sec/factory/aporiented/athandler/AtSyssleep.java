package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.support.FtUtil;

// +SYSSLEEP=0,0 : Let the system sleep (full wake lock released, screen off).
// +SYSSLEEP=0,1 : Wake the system (screen on, full wake lock held).
public class AtSyssleep extends AtCommandHandler {

	public AtSyssleep(Context context) {
		super(context);
		CMD_NAME = "SYSSLEEP";
		CLASS_NAME = "AtSyssleep";
		NUM_ARGS = 2;
	}

	public synchronized String handleCommand(String[] args) {
		if (args.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
			return responseNA();
		}

		if (checkArgu(args, new String[]{"0", "0"})) {
			FtUtil.log_d(CLASS_NAME, "handleCommand", "System Sleep");
			mModulePower.doWakeLock(false);
			mModulePower.setScreenState(false);
		} else if (checkArgu(args, new String[]{"0", "1"})) {
			FtUtil.log_d(CLASS_NAME, "handleCommand", "System Wake Up");
			mModulePower.setScreenState(true);
			mModulePower.doWakeLock(true);
		} else {
			return responseNA();
		}
		return responseOK(args[0]);
	}
}

/*
 * Answers USERDATA "1,0,0" with the second space-separated field of data/version.txt, or NG when
 * the text holds no space or cannot be read; other arguments get NA.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.io.File;

public class AtUserdata extends AtCommandHandler {
	public AtUserdata(Context context) {
		super(context);

		CMD_NAME = "USERDATA";
		CLASS_NAME = "AtUserdata";
		NUM_ARGS = 3;
	}

	@Override
	public synchronized String handleCommand(String[] argu) {
		String result = null;

		if (argu.length != (STAGE_PARALLEL ? (NUM_ARGS + 1) : NUM_ARGS)) {
			return responseNA();
		}

		//1. USERDATA?
		if ( checkArgu(argu, new String[] { "1", "0", "0" } ) ) {
			File file = new File("data/version.txt");
			String strPath = file.getPath();
			String strData = Support.Kernel.readAllFromPath(strPath, true);

			FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3,
					CMD_NAME, "result : " + strData));

			String [] version = null;
			// Example: "USERDATA 1234" yields "1234", and " 42" splits into "" and "42", so a
			// leading space still returns "42".
			if (strData != null && strData.contains(" ")) {
				version = strData.split(" ");
			}
			if (version != null && version.length > 1) {
				result = responseString(argu[0], version[1]);
			} else {
			    result = responseNG(argu[0]);
			}
		} else {
			FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3,
					CMD_NAME, "Fail - NOT registered index"));

			result = responseNA();
		}

		return result;

	}
}

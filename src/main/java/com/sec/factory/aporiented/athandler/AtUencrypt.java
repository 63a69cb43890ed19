/*
 * Answers the UENCRYPT query "1,0,0" by checking for the factory ODE file whose path comes from
 * the kernel configuration: OK when the file is absent, NG when it exists. Any other argument
 * values are logged and get NA.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.io.File;

public class AtUencrypt extends AtCommandHandler {
	public AtUencrypt(Context context) {
		super(context);

		CMD_NAME = "UENCRYPT";
		CLASS_NAME = "AtUencrypt";
		NUM_ARGS = 3;
	}

	@Override
	public synchronized String handleCommand(String[] argu) {
		String result = null;
		// Building the File does not touch storage; the exists() call below does the actual check.
		File file = new File(Support.Kernel.getFilePath("EFS_FACTORY_ODE_PATH"));

		if (argu.length != (STAGE_PARALLEL ? (NUM_ARGS + 1) : NUM_ARGS)) {
			return responseNA();
		}

		if (checkArgu(argu, new String[] { "1", "0", "0" })) {
			if (file.exists()) {
				FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(
						3, CMD_NAME + "=1,1,0", "Fail - factory ode file Exist"));
				result = responseNG(argu[0]);
			} else {
				FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(
						3, CMD_NAME + "=1,1,0", "Pass"));
				result = responseOK(argu[0]);
			}
		} else {
			FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3,
					CMD_NAME, "Fail - NOT registered index"));
			result = responseNA();
		}

		return result;
	}
}

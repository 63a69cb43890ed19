/*
 * Handles two AT subcommands on a data file under /efs/sec_efs and its backup. 0,0,0 empties both
 * files, and 1,0,0 reads the data file and fails if it holds any of five record type markers. Each
 * outcome is logged as a sequence message and answered with OK or NG. A wrong argument count or
 * other arguments give NA.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;
import android.util.Log;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

// Service Agent Component Data Initialization Test
public class AtSvcainit extends AtCommandHandler
{
	private static final String PATH_SVC = "/efs/sec_efs/SVC";
	private static final String PATH_SVC_BACKUP = "/efs/sec_efs/!SVC";

	public AtSvcainit(Context context)
	{
		super(context);
		CMD_NAME = "SVCAINIT";
		CLASS_NAME = "AtSvcainit";
		NUM_ARGS = 3;
	}

	@Override
	public synchronized String handleCommand(String[] atCommand)
	{
		if (atCommand.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS))
		{
			return responseNA();
		}

		String result = null;
		boolean bResult = false;

		if (checkArgu(atCommand, new String[] { "0", "0", "0" }))
		{
			boolean bFirst = false;
			boolean bSecond = false;

			// Both paths are overwritten with an empty string; the backup write is tried even when
			// the first write fails, and only two successes give OK.
			bFirst = Support.Kernel.writeToPathNsync(PATH_SVC, "");
			if (bFirst)
			{
				FtUtil.log_d(CLASS_NAME, "handleCommand", "remove the contents of Service Agent Component Data");
			}
			else
			{
				FtUtil.log_d(CLASS_NAME, "handleCommand", "fail to remove the contents of Service Agent Component Data");
			}

			bSecond = Support.Kernel.writeToPathNsync(PATH_SVC_BACKUP, "");
			if (bSecond)
			{
				FtUtil.log_d(CLASS_NAME, "handleCommand", "remove the contents of Service Agent Component Data backup");
			}
			else
			{
				FtUtil.log_d(CLASS_NAME, "handleCommand", "fail to remove the contents of Service Agent Component Data backup");
			}

			if (bFirst && bSecond)
			{
				bResult = true;
			}
			else
			{
				bResult = false;
			}

			if (bResult)
			{
				// The sequence message is tagged with the command and its arguments, such as
				// SVCAINIT=0,0,0, plus a Pass or Fail label.
				FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,0,0", "Pass - Initialize Service Agent Component Data"));
				result = responseOK(atCommand[0]);
			}
			else
			{
				FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,0,0", "Fail - Initialize Service Agent Component Data"));
				result = responseNG(atCommand[0]);
			}
		}
		else if (checkArgu(atCommand, new String[] { "1", "0", "0" }))
		{
			// A null read passes, and so does content without the markers; for example text
			// containing "type":"SVC" fails while "{}" passes.
			String data = Support.Kernel.readAllFromPath(PATH_SVC, true);
			FtUtil.log_d(CLASS_NAME, "handleCommand", "data : " + data);
			if (data == null)
			{
				FtUtil.log_d(CLASS_NAME, "handleCommand", "true");
				bResult = true;
			}
			else if (data.contains("type\":\"DCI") || data.contains("type\":\"DST") || data.contains("type\":\"SVC") || data.contains("type\":\"LST") || data.contains("type\":\"SGD"))
			{
				FtUtil.log_d(CLASS_NAME, "handleCommand", "false");
				bResult = false;
			}
			else
			{
				FtUtil.log_d(CLASS_NAME, "handleCommand", "true2");
				bResult = true;
			}

			if (bResult)
			{
				FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=1,0,0", "Pass - Check Service Agent Component Data"));
				result = responseOK(atCommand[0]);
			}
			else
			{
				FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=1,0,0", "Fail - Check Service Agent Component Data"));
				result = responseNG(atCommand[0]);
			}
		}
		else
		{
			result = responseNA();
		}
		return result;
	}
}

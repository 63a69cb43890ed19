/*
 * Runs sensor-hub factory checks selected by three AT arguments. These are a self-test that puts
 * the device to sleep and then parses a result line, two reset triggers, and a display SPI check
 * through kernel nodes. Only the 0,0,0 branch changes wake locks. It records whether a lock was
 * already held, switches to a partial lock for the test, and afterwards reverses that switch,
 * reapplying it when no lock had been held.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.sec.factory.modules.ModuleDevice;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

public class AtSensorHb extends AtCommandHandler
{
	private static final String ACTION_WAKE_UP = "com.sec.factory.aporiented.athandler.AtSensorHb.WakeUp";
	private static final String RTC_OFF = "android.intent.action.START_FACTORY_TEST";
	private static final String RTC_ON = "android.intent.action.STOP_FACTORY_TEST";

	public AtSensorHb(Context context)
	{
		super(context);
		CMD_NAME = "SENSORHB";
		CLASS_NAME = "AtSensorHb";
		NUM_ARGS = 3;
	}

	@Override
	public synchronized String handleCommand(String[] atCommand)
	{
		// The expected count grows by one when STAGE_PARALLEL is set, so with NUM_ARGS of 3 a
		// parallel stage needs four elements; any other length answers NA.
		if (atCommand.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS))
		{
			return responseNA();
		}

		String result = null;
		boolean acquired = false;
		boolean tested = false;

		if (checkArgu(atCommand, new String[] { "0", "0", "0" }))
		{
			FtUtil.log_i(CLASS_NAME, "handleCommand", "start SensorHub test");

			PowerManager pm;
			// Captured before any lock change so the cleanup after the branches can decide whether
			// to reapply the test-time locks.
			acquired = mModulePower.isHeldWakeLock();
			tested = true;
			FtUtil.log_i(CLASS_NAME, "handleCommand", "isAcquireWakelock: " + acquired);

			Intent devicestateIntent;
			devicestateIntent = new Intent(RTC_ON);
			context.sendBroadcast(devicestateIntent);

			FtUtil.log_i(CLASS_NAME, "handleCommand", "AlarmManager Enable");

			mModulePower.doPartialWakeLock(true);
			mModulePower.doWakeLock(false);

			// LPA mode is disabled here and re-enabled after the pause, both only when the
			// NEED_LPA_MODE_SET feature is on.
			if (Support.Feature.getBoolean("NEED_LPA_MODE_SET"))
			{
				mModuleDevice.setLPAmode(ModuleDevice.LPA_MODE_DISABLE);
			}

			// The hub test starts before the screen is put to sleep, and its result is read only
			// after the 5000 ms pause; an interrupt just ends the pause early.
			mModuleDevice.startSensorHubTest();
			pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			pm.goToSleep(SystemClock.uptimeMillis());

			try
			{
				Thread.sleep(5000);
			}
			catch (InterruptedException ie)
			{
			}

			if (Support.Feature.getBoolean("NEED_LPA_MODE_SET"))
			{
				mModuleDevice.setLPAmode(ModuleDevice.LPA_MODE_ENABLE);
			}

			devicestateIntent = new Intent(RTC_OFF);
			context.sendBroadcast(devicestateIntent);

			FtUtil.log_i(CLASS_NAME, "handleCommand", "AlarmManager disable");
			// Kept when the read throws, returns null or splits into fewer than three fields; it
			// matches the NG,OK case below and yields NG_SELF.
			String[] arr = { null, "NG", "OK" };

			try
			{
				String sensorResult = mModuleDevice.readSensorHubResult();
				if (sensorResult != null)
				{
					String[] parts = sensorResult.split(",");
					if (parts.length >= 3)
					{
						arr = parts;
					}
				}
				else
				{
					FtUtil.log_i(CLASS_NAME, "handleCommand", "Firmware is broken - no sysfs");
				}
			}
			catch (Exception e)
			{
				FtUtil.log_e(e);
			}

			FtUtil.log_i(CLASS_NAME, "handleCommand", "MCU name: " + arr[0] + "  /  Selftest: " + arr[1] + "  /  INT pin: " + arr[2]);

			// Fields are MCU name, self-test and interrupt pin: "X,OK,OK" gives OK_X, "X,NG,NG"
			// and "X,OK,NG" give NG_INT, and "X,NG,OK" or any unmatched combination keeps NG_SELF.
			result = responseString(atCommand[0], "NG_SELF");
			if ("OK".equals(arr[1]) && "OK".equals(arr[2]))
			{
				result = responseString(atCommand[0], "OK_" + arr[0]);
			}
			else if ("NG".equals(arr[0]))
			{
				result = responseString(atCommand[0], "NG_SELF");
			}
			else if ("NG".equals(arr[1]) && "NG".equals(arr[2]))
			{
				result = responseString(atCommand[0], "NG_INT");
			}
			else if ("OK".equals(arr[1]) && "NG".equals(arr[2]))
			{
				result = responseString(atCommand[0], "NG_INT");
			}
			else if ("NG".equals(arr[1]) && "OK".equals(arr[2]))
			{
				result = responseString(atCommand[0], "NG_SELF");
			}
		}
		else if (checkArgu(atCommand, new String[] { "0", "0", "1" }))
		{
			FtUtil.log_i(CLASS_NAME, "handleCommand", "start SensorHub reset");

			String resetCmd = Support.Kernel.read("SENSORHUB_MCU_RESET");
			if ("OK".equals(resetCmd))
			{
				result = responseOK(atCommand[0]);
			}
			else
			{
				result = responseNG(atCommand[0]);
			}
		}
		else if (checkArgu(atCommand, new String[] { "0", "0", "3" }))
		{
			FtUtil.log_i(CLASS_NAME, "handleCommand", "start SensorHub SLPI reset");

			// The reply depends only on whether writing the value to the SLPI_RESET node succeeds.
			if (Support.Kernel.write("SLPI_RESET", "4"))
			{
				result = responseOK(atCommand[0]);
			}
			else
			{
				result = responseNG(atCommand[0]);
			}
		}
		else if (checkArgu(atCommand, new String[] { "1", "0", "0" }))
		{
			FtUtil.log_i(CLASS_NAME, "handleCommand", "start SensorHub ddi spi check");

			String spiCheckCmd = null;

			// DDI_MIPI_CONTROL is set to 1 across the 100 ms wait and the read, then back to 0
			// whatever was read; a null or empty read answers NG, otherwise the read text is the
			// reply.
			Support.Kernel.write("DDI_MIPI_CONTROL", "1");
			FtUtil.Sleep.sleep(100);
			spiCheckCmd = Support.Kernel.read("SENSORHUB_DDI_SPI_CHECK");
			Support.Kernel.write("DDI_MIPI_CONTROL", "0");

			if (TextUtils.isEmpty(spiCheckCmd))
			{
				result = responseNG(atCommand[0]);
			}
			else
			{
				result = responseString(atCommand[0], spiCheckCmd);
			}
		}
		else
		{
			result = responseNA();
		}

		// This runs only after the test branch, the only branch that changes the wake lock state.
		if (tested)
		{
			mModulePower.doWakeLock(true);
			mModulePower.doPartialWakeLock(false);
			if (!acquired)
			{
				FtUtil.log_i(CLASS_NAME, "handleCommand", "Restore Wakelock State");
				mModulePower.doPartialWakeLock(true);
				mModulePower.doWakeLock(false);
			}
		}

		return result;
	}
}

/*
 * Relays SYSDUMP AT commands to the service-mode SysDump activity through broadcasts, except
 * 5,0,0, which takes a SurfaceFlinger dump and a screenshot locally. handleCommand queues the
 * pending command and registers mReceiver. If the activity is not on top, it launches it and
 * returns null, and the later READY broadcast replays the command through handleCommand. Otherwise
 * the command is echoed, mapped to an item key and broadcast, and the RES broadcast writes the
 * result through the ResponseWriter. The receiver unregisters on every broadcast, so each
 * handleCommand call arms it for one reply.
 */
package com.sec.factory.aporiented.athandler;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemProperties;

import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.support.FtUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AtSysdump extends AtCommandHandler {
	/**
	 * Created on first use and emptied before each add, so it holds at most one pending record;
	 * the receiver treats null or empty as nothing pending.
	 */
	private ConcurrentLinkedQueue<ItemRecord> mCommandsQueue = null;

	public static final String REMOTE_SYSDUMP_INTENT_READY = "com.sec.android.app.servicemodeapp.READY";
	public static final String REMOTE_SYSDUMP_INTENT_RUN = "com.sec.android.app.servicemodeapp.sysdump_run";
	public static final String REMOTE_SYSDUMP_INTENT_RES = "com.sec.android.app.servicemodeapp.sysdump_res";

	public static final String REMOTE_SYSDUMP_EXTRA_ITEM_KEY = "what_item";
	public static final String REMOTE_SYSDUMP_EXTRA_RESULT_KEY = "result";

	public static final String REMOTE_SYSDUMP_EXTRA_AP_DUMP = "run_ap_dump";
	public static final String REMOTE_SYSDUMP_EXTRA_APCP_DUMP = "run_apcp_dump";
	public static final String REMOTE_SYSDUMP_EXTRA_CP_DUMP = "run_cp_dump";
	public static final String REMOTE_SYSDUMP_EXTRA_COPY_TO_SD = "run_sd_copy";
	public static final String REMOTE_SYSDUMP_EXTRA_DELETE = "run_delete";
	public static final String REMOTE_SYSDUMP_EXTRA_SILENT_LOG_ON = "run_silent_log_on";
	public static final String REMOTE_SYSDUMP_EXTRA_SILENT_LOG_OFF = "run_silent_log_off";
	public static final String REMOTE_SYSDUMP_EXTRA_KILL = "kill";

	public static final String REMOTE_SYSDUMP_EXTRA_RES_OK = "OK";
	public static final String REMOTE_SYSDUMP_EXTRA_RES_NG = "NG";

	public static final String RESPONSE_RESULT = "com.sec.factory.response_result";
	/**
	 * Pairs the original AT arguments, whose first element names the response, with the item key
	 * sent to the activity; the key stays null until handleCommand maps the arguments.
	 */
	public static class ItemRecord {
		private String[] atCommand;
		private String sentCommand;

		public ItemRecord(String[] cmd, String sentcmd) {
			atCommand = cmd;
			sentCommand = sentcmd;
		}

		public String[] getAtCommand() {
			return atCommand;
		}

		public String getSentCommand() {
			return sentCommand;
		}

		public void setSentCommand(String cmd) {
			sentCommand = cmd;
		}
	}

	public BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			FtUtil.log_d(CLASS_NAME, "onReceive", action);
			stopReceiver(mReceiver);

			if (REMOTE_SYSDUMP_INTENT_RES.equals(action)) {
				ItemRecord record;

				if (mCommandsQueue == null || mCommandsQueue.isEmpty()) {
					FtUtil.log_w(CLASS_NAME, "onReceive",
							"wrong response received");
					return;
				}

				String result = intent
						.getStringExtra(REMOTE_SYSDUMP_EXTRA_RESULT_KEY);
				String itemKey = intent
						.getStringExtra(REMOTE_SYSDUMP_EXTRA_ITEM_KEY);
				record = mCommandsQueue.poll();
				if (record == null || record.getSentCommand() == null) {
					FtUtil.log_w(CLASS_NAME, "onReceive",
							"wrong response item in queue");
					return;
				}

				// A mismatched key only adds a warning; the result is written against the polled
				// record either way.
				if (record.getSentCommand().equals(itemKey)) {
					writer.write(responseString(record.getAtCommand()[0],
							result));
				}
				else {
					FtUtil.log_w(CLASS_NAME, "onReceive",
							"Not mached response item and item in the queue");
					writer.write(responseString(record.getAtCommand()[0],
							result));
				}

				// A kill reply also drops any records still left in the queue.
				if (REMOTE_SYSDUMP_EXTRA_KILL.equalsIgnoreCase(itemKey)) {
					while (!mCommandsQueue.isEmpty()) {
						mCommandsQueue.remove();
					}
				}
			}
			else if (REMOTE_SYSDUMP_INTENT_READY.equals(action)) {
				if (mCommandsQueue != null && !mCommandsQueue.isEmpty()) {
					// The poll removes the record and handleCommand re-adds the same arguments and
					// runs the readiness check again; a null reply is not written.
					String reply = handleCommand(mCommandsQueue.poll().getAtCommand());
					if (reply != null) {
						writer.write(reply);
					}
				}
			}
		}
	};

	public AtSysdump(Context context, ResponseWriter listener) {
		super(context);
		CMD_NAME = "SYSDUMP";
		CLASS_NAME = "AtSysdump";
		NUM_ARGS = 3;
		this.writer = listener;
	}

	@Override
	public synchronized String handleCommand(String[] atCommand) {
		String result = null;

		// Only a short array is rejected here, with plain "NA" rather than responseNA(); longer
		// arrays go on to checkArgu.
		if (atCommand.length < NUM_ARGS) {
			return "NA";
		}

		if (checkArgu(atCommand, new String[] { "5", "0", "0" })) {
			long timemili = System.currentTimeMillis();
			SimpleDateFormat dateform = new SimpleDateFormat(
					"_yyyyMMddHHmmss");
			SystemProperties.set("debug.sf.layerdump", "5");
			// The &= operator still runs screencap if dumpsys failed, and OK needs both commands
			// to succeed; the file goes under /data/log with the time pattern appended after
			// "screenCapture_".
			boolean bResult = FtUtil.DoShellCmd("dumpsys SurfaceFlinger");
			bResult &= FtUtil.DoShellCmd("screencap -p /data/log/"
					+ "screenCapture_"
					+ dateform.format(new Date(timemili)) + ".jpg");
			if (bResult) {
				return responseOK(atCommand[0]);
			}
			else {
				return responseNG(atCommand[0]);
			}
		}

		if (mCommandsQueue == null) {
			mCommandsQueue = new ConcurrentLinkedQueue<ItemRecord>();
		}
		else {
			while (!mCommandsQueue.isEmpty()) {
				mCommandsQueue.remove();
			}
		}
		ItemRecord record = new ItemRecord(atCommand, null);

		mCommandsQueue.add(record);

		startReceiver();

		// the command is replayed from the receiver once the SysDump activity reports READY
		if (!readySysDumpActivity()
				&& !checkArgu(atCommand, new String[] { "4", "0", "0" })) {
			startSysDumpActivity();
			return null;
		}

		// The echo goes out before the run request, and the result arrives later through the
		// receiver, so every path that sends a request returns null.
		writer.write(echoString(atCommand));

		if (checkArgu(atCommand, new String[] { "0", "0", "0" })) {
			record.setSentCommand(REMOTE_SYSDUMP_EXTRA_APCP_DUMP);
		}
		else if (checkArgu(atCommand, new String[] { "0", "1", "0" })) {
			record.setSentCommand(REMOTE_SYSDUMP_EXTRA_CP_DUMP);
		}
		else if (checkArgu(atCommand, new String[] { "1", "0", "0" })) {
			record.setSentCommand(REMOTE_SYSDUMP_EXTRA_COPY_TO_SD);
		}
		else if (checkArgu(atCommand, new String[] { "2", "0", "0" })) {
			record.setSentCommand(REMOTE_SYSDUMP_EXTRA_DELETE);
		}
		else if (checkArgu(atCommand, new String[] { "3", "0", "0" })) {
			record.setSentCommand(REMOTE_SYSDUMP_EXTRA_SILENT_LOG_ON);
		}
		else if (checkArgu(atCommand, new String[] { "3", "1", "0" })) {
			record.setSentCommand(REMOTE_SYSDUMP_EXTRA_SILENT_LOG_OFF);
		}
		else if (checkArgu(atCommand, new String[] { "4", "0", "0" })) {
			// With the activity not on top there is nothing to stop, so the queue is cleared, the
			// receiver unregistered and OK returned at once.
			if (!readySysDumpActivity()) {
				while (!mCommandsQueue.isEmpty()) {
					mCommandsQueue.remove();
				}
				stopReceiver(mReceiver);
				return responseOK(atCommand[0]);
			}
			else {
				record.setSentCommand(REMOTE_SYSDUMP_EXTRA_KILL);
			}
		}
		else {
			// Unknown arguments undo the queueing and registration done above before answering
			// plain NA.
			mCommandsQueue.poll();
			stopReceiver(mReceiver);
			return "NA";
		}

		requestRunItem(record.getSentCommand());

		return result;
	}

	/**
	 * Takes the single top task and returns true when its top activity's class name is contained
	 * in the full SysDump class name, such as an exact match; an empty task list or any other
	 * exception is logged and gives false.
	 */
	private boolean readySysDumpActivity() {
		try{
			ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> forcusTask = am.getRunningTasks(1);
			ComponentName topActivity = forcusTask.get(0).topActivity;

			String ActivityName = topActivity.getClassName();
			if (ActivityName != null)
			{
				FtUtil.log_d(CLASS_NAME, "readySysDumpActivity", "Top activity class name = " + ActivityName);
				if ("com.sec.android.app.servicemodeapp.SysDump".contains(ActivityName))
				{
					return true;
				}
			}
		}catch(Exception e){
			FtUtil.log_e(CLASS_NAME, "readySysDumpActivity", "Exception : " + e);
		}		
		return false;	
	}


	/**
	 * Launches SysDump in a new task with the boolean extra remote set to true; its READY
	 * broadcast is what resumes the queued command.
	 */
	private void startSysDumpActivity() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClassName("com.sec.android.app.servicemodeapp",
				"com.sec.android.app.servicemodeapp.SysDump");
		intent.putExtra("remote", true);
		context.startActivity(intent);
	}

	/**
	 * Sends the item key only to the service-mode package and only to receivers holding the
	 * KEYSTRING permission.
	 */
	private void requestRunItem(String item) {
		FtUtil.log_d(CLASS_NAME, "requestRunItem = " + item);
		Intent intent = new Intent(REMOTE_SYSDUMP_INTENT_RUN);
		intent.putExtra(REMOTE_SYSDUMP_EXTRA_ITEM_KEY, item);
		intent.setPackage("com.sec.android.app.servicemodeapp");
		context.sendBroadcast(
			intent,
			"com.sec.android.app.servicemodeapp.permission.KEYSTRING");
	}

	@Override
	public void startReceiver() {
		FtUtil.log_d(CLASS_NAME, "startReceiver");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(REMOTE_SYSDUMP_INTENT_RES);
		intentFilter.addAction(REMOTE_SYSDUMP_INTENT_READY);
		context.registerReceiver(mReceiver, intentFilter,
				"com.sec.android.app.servicemodeapp.permission.KEYSTRING", null);
	}
}

/*
 * Runs camera parameter tests for the SCAMPARA command asynchronously. For a matched request
 * handleCommand registers mReceiver, then sendCameraBroadcast forwards the four arguments to the
 * camera test app, and handleCommand itself returns null. The reply is written later through
 * writer when an ACTION_TEST_STATUS broadcast arrives, prefixed with returnArgu, a static field
 * that sendCameraBroadcast sets and onReceive reads. Unmatched requests get NA at once.
 */
package com.sec.factory.aporiented.athandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.support.FtUtil;

public class AtScampara extends AtCommandHandler {
	/**
	 * One-shot listener: it unregisters itself on the first broadcast it gets, so each command
	 * registers it again through startReceiver before sending.
	 */
	public BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			stopReceiver(mReceiver);
			String action = intent.getAction();
			FtUtil.log_d(CLASS_NAME, "onReceive", action);

			if ("com.sec.factory.camera.ACTION_TEST_STATUS".equals(action)) {
				FtUtil.log_d(CLASS_NAME, "onReceive", "ACTION_TEST_STATUS");
				String result = intent.getStringExtra("result");
				String resultDetails = intent.getStringExtra("result_details");

				// Case-insensitive; a null or any other result is NG. Non-empty result_details are
				// appended after a comma, e.g. result "ok" with details "F1.5" writes "OK,F1.5",
				// while result "FAIL" with no details writes plain "NG".
				if ("OK".equalsIgnoreCase(result)) {
					if (resultDetails == null || resultDetails.equalsIgnoreCase("")){
						writer.write(responseOK(returnArgu));
					} else {
						FtUtil.log_d(CLASS_NAME, "onReceive", "result_details : "+ resultDetails);
						writer.write(responseString(returnArgu, "OK,"+resultDetails));
					}
				} else {
					if (resultDetails == null || resultDetails.equalsIgnoreCase("")){
						writer.write(responseString(returnArgu, "NG"));
					} else {
						FtUtil.log_d(CLASS_NAME, "onReceive", "result_details : "+ resultDetails);
						writer.write(responseString(returnArgu, "NG,"+resultDetails));
					}
				}

			}
		}
	};

	/**
	 * Static, so one value is shared by every instance; it holds arg[0] of the most recent
	 * sendCameraBroadcast.
	 */
	private static String returnArgu = "0";

	public AtScampara(Context context, ResponseWriter writer) {
		super(context);
		CMD_NAME = "SCAMPARA";
		CLASS_NAME = "AtScampara";
		NUM_ARGS = 4;
		this.writer = writer;
	}

	/**
	 * Same as the other constructor but also stores commandType; a value of 1 makes handleCommand
	 * echo each correctly sized request through writer before handling it.
	 */
	public AtScampara(Context context, ResponseWriter writer, int commandType) {
		super(context);
		CMD_NAME = "SCAMPARA";
		CLASS_NAME = "AtScampara";
		NUM_ARGS = 4;
		this.writer = writer;
		mCommandType = commandType;
	}

	@Override
	public void startReceiver(){
		// Only ACTION_TEST_STATUS is listened for, the one action onReceive acts on.
		IntentFilter filterCamera = new IntentFilter();
		filterCamera.addAction("com.sec.factory.camera.ACTION_TEST_STATUS");

		context.registerReceiver(mReceiver, filterCamera);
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
	//              READ : Find and Return State
	//
	//////////////////////////////////////////////////////////////////////////////
	@Override
	public synchronized String handleCommand(String[] arg) {
		String ret = null;

		// With STAGE_PARALLEL one extra argument is expected, so 4 or 5 arguments in all.
		int scaledNumArgs = STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS;

		if (arg.length != scaledNumArgs)
			return responseNA();

		if(mCommandType==1){
			String echo = echoString(arg);
			writer.write(echo);
		}

		// All four matched patterns run the same receiver-then-broadcast sequence; registering
		// first means the status cannot arrive before the receiver exists. These branches leave
		// ret null because the answer comes from onReceive.
		if (checkArgu(arg, new String[] { "0", "3", "0" })) {
			//Aperture ISO setting
			FtUtil.log_d(CLASS_NAME, "handleCommand", "Aperture ISO setting");
			startReceiver();
			sendCameraBroadcast(arg);

		} else if (checkArgu(arg, new String[] { "0", "5", "0" })) {
			//Aperture EVC setting
			FtUtil.log_d(CLASS_NAME, "handleCommand", "Aperture EVC setting");
			startReceiver();
			sendCameraBroadcast(arg);

		} else if (checkArgu(arg, new String[] { "0", "6", "0" })) {
			//Aperture EVC setting
			FtUtil.log_d(CLASS_NAME, "handleCommand", "Aperture EVC setting");
			startReceiver();
			sendCameraBroadcast(arg);

		} else if (checkArgu(arg, new String[] { "1", "0", "0", "3" })) {
			//Aperture value read
			FtUtil.log_d(CLASS_NAME, "handleCommand", "Aperture value read");
			startReceiver();
			sendCameraBroadcast(arg);

		} else {
			ret = responseNA();
		}
		return ret;
	}

	private void sendCameraBroadcast(String[] arg) {
		Intent intent = null;
		// Stored before sending so onReceive can prefix its reply with the same first argument.
		returnArgu = arg[0];
		intent = new Intent("com.sec.samsungtest.ACTION_CAMERATEST");
		intent.putExtra("testtype", "SCAMPARA");
		intent.putExtra("arg1", arg[0]);
		intent.putExtra("arg2", arg[1]);
		intent.putExtra("arg3", arg[2]);
		intent.putExtra("arg4", arg[3]);
		FtUtil.log_d(CLASS_NAME, "sendCameraIntent", "SCAMPARA=" + arg[0] + "," + arg[1] + "," + arg[2] + "," + arg[3]);
		// Only receivers holding the cameralyzer permission get the intent; reading arg[3] is
		// covered by the argument count check in handleCommand.
		context.sendBroadcast(intent, "com.sec.factory.cameralyzer.PERMISSION_CAMERASCRIPT");
	}
}

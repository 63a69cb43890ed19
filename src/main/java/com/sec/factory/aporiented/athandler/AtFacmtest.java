/*
 * Handles the FACMTEST command by turning each known argument pattern into a broadcast to the
 * com.sec.android.facm actions, or by storing or returning a Wi-Fi tag id. Broadcast branches call
 * startReceiver first and return null, so their answer reaches the writer later, when a
 * FACMTEST_RESULT broadcast arrives at mReceiver. Only the two tag-id branches and the fallback
 * return a response string directly. The tag id lives in a static field, so a value set through
 * one instance is what any instance later reads back.
 */
package com.sec.factory.aporiented.athandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.support.FtUtil;

public class AtFacmtest extends AtCommandHandler{
	/**
	 * Shared by every instance and kept until the process ends; only the 0,1,7 branch sets it and
	 * only the 0,1,0,1 branch reads it, so reading before any set gives NG.
	 */
	private static String tagId = null;

	public AtFacmtest(Context context, ResponseWriter rw) {
		super(context);
		
		CMD_NAME = "FACMTEST";
		CLASS_NAME = "AtFacmtest";
		NUM_ARGS = 4;
		writer = rw;
	}
	
	@Override
	protected void startReceiver(){
		IntentFilter f = new IntentFilter();
		f.addAction("com.sec.android.facm.FACMTEST_RESULT");
		
		FtUtil.log_d(CLASS_NAME, "startReceiver", "request to register mReceiver - start");
		context.registerReceiver(mReceiver, f);
		FtUtil.log_d(CLASS_NAME, "startReceiver", "request to register mReceiver - done");
	}

	public BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			stopReceiver(mReceiver);
			
			String aaction = intent.getAction();
			String aextra =intent.getStringExtra("result");
			
			FtUtil.log_d(CLASS_NAME, "onReceive", "mAction: " + aaction + " extra: " + aextra);
			
			// The action is checked even though the filter holds only this action, so any other
			// intent is ignored after the receiver has been stopped.
			if("com.sec.android.facm.FACMTEST_RESULT".equals(aaction)){
				FtUtil.log_d(CLASS_NAME, "onReceive", "FACMTEST_RESULT");
				writer.write(aextra);
				
			}
		}

	};
	
	@Override
	public synchronized String handleCommand(String[] args) {
		// Stays null for every branch that sends a broadcast, because that branch answers
		// asynchronously through mReceiver instead.
		String result = null;
		
		int numArgs;
		// With NUM_ARGS of 4, a command is accepted only with exactly 4 arguments, or exactly 5
		// when STAGE_PARALLEL is set.
		if (STAGE_PARALLEL){
			numArgs = NUM_ARGS + 1;
		} else {
			numArgs = NUM_ARGS;
		}
		
		if(args.length != numArgs){
			return responseNA();
		}

		// Patterns are tried top to bottom and the first match wins. Three-entry patterns go with
		// branches that forward args[3] as the data extra; four-entry patterns pin the fourth
		// argument as well.
		if(checkArgu(args, new String[]{"0","0","1"})){
			startReceiver();
			Intent intent = new Intent("com.sec.android.facm.START_WIFI_DELAYED");
			intent.setFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
			intent.putExtra("CMD_NAME", CMD_NAME);
			intent.putExtra("argu", args[0]);
			intent.putExtra("data", args[3]);
			context.sendBroadcast(intent);
		} else if(checkArgu(args, new String[]{"0","0","2"})){
			startReceiver();
			Intent intent = new Intent("com.sec.android.facm.START_BT_DELAYED");
			intent.setFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
			intent.putExtra("CMD_NAME", CMD_NAME);
			intent.putExtra("argu", args[0]);
			intent.putExtra("data", args[3]);
			context.sendBroadcast(intent);
		} else if(checkArgu(args, new String[]{"0","1","0","0"})){
			startReceiver();
			Intent intent = new Intent("com.sec.android.facm.CLEAR_WIFI_PASSWORD");
			intent.setFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
			intent.putExtra("CMD_NAME", CMD_NAME);
			intent.putExtra("argu", args[0]);
			intent.putExtra("data", args[3]);
			context.sendBroadcast(intent);
		} else if(checkArgu(args, new String[]{"0","1","0","1"})){
			// No broadcast here: the answer comes straight from the static tagId.
			if(tagId != null){
				FtUtil.log_d(CLASS_NAME, "handleCommand", "WIFI TAG ID: "+tagId);
				result = responseString(args[0],tagId);
			}else{
				FtUtil.log_d(CLASS_NAME, "handleCommand", "WIFI TAG ID is null");
				result = responseNG(args[0]);
			}
		} else if(checkArgu(args, new String[]{"0","1","1"})){
			startReceiver();
			Intent intent = new Intent("com.sec.android.facm.SET_WIFI_ADDRESS");
			intent.setFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
			intent.putExtra("CMD_NAME", CMD_NAME);
			intent.putExtra("argu", args[0]);
			intent.putExtra("data", args[3]);
			context.sendBroadcast(intent);
		} else if(checkArgu(args, new String[]{"0","1","2"})){
			startReceiver();
			Intent intent = new Intent("com.sec.android.facm.SET_BT_ADDRESS");
			intent.setFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
			intent.putExtra("CMD_NAME", CMD_NAME);
			intent.putExtra("argu", args[0]);
			intent.putExtra("data", args[3]);
			context.sendBroadcast(intent);
		} else if(checkArgu(args, new String[]{"0","1","3"})){
			startReceiver();
			Intent intent = new Intent("com.sec.android.facm.SET_WIFI_SSID");
			intent.setFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
			intent.putExtra("CMD_NAME", CMD_NAME);
			intent.putExtra("argu", args[0]);
			intent.putExtra("data", args[3]);
			context.sendBroadcast(intent);
		} else if(checkArgu(args, new String[]{"0","1","4"})){
			startReceiver();
			Intent intent = new Intent("com.sec.android.facm.START_WIFI_SOCKET_ONESHOT");
			intent.setFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
			intent.putExtra("CMD_NAME", CMD_NAME);
			intent.putExtra("argu", args[0]);
			intent.putExtra("data", args[3]);
			context.sendBroadcast(intent);
		} else if(checkArgu(args, new String[]{"0","1","5"})){
			startReceiver();
			// The only branch that names a target package, so this broadcast is delivered only to
			// components of com.sec.android.facm.
			Intent intent = new Intent("com.sec.android.facm.SET_WIFI_PASSWORD");
			intent.setPackage("com.sec.android.facm");
			intent.setFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
			intent.putExtra("CMD_NAME", CMD_NAME);
			intent.putExtra("argu", args[0]);
			intent.putExtra("data", args[3]);
			context.sendBroadcast(intent);
		} else if(checkArgu(args, new String[]{"0","1","6"})){
			startReceiver();
			Intent intent = new Intent("com.sec.android.facm.START_WIFI_AP_ONESHOT");
			intent.setFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
			intent.putExtra("CMD_NAME", CMD_NAME);
			intent.putExtra("argu", args[0]);
			intent.putExtra("data", args[3]);
			context.sendBroadcast(intent);
		} else if(checkArgu(args, new String[]{"0","1","7"})){
			// An empty fourth argument is rejected with NG and leaves any earlier tagId untouched;
			// any other value replaces it, e.g. 0,1,7,ABC stores ABC for a later 0,1,0,1 to
			// return.
			if("".equals(args[3])){
				FtUtil.log_d(CLASS_NAME, "handleCommand", "WIFI TAG ID is null");
				result = responseNG(args[0]);
			}else{
				FtUtil.log_d(CLASS_NAME, "handleCommand", "WIFI TAG ID: "+args[3]);
				tagId = args[3];
				result = responseOK(args[0]);
			}
		} else if(checkArgu(args, new String[]{"0","2","1"})){
			startReceiver();
			Intent intent = new Intent("com.sec.android.facm.START_WIFI_CONTINUOUSLY");
			intent.setFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
			intent.putExtra("CMD_NAME", CMD_NAME);
			intent.putExtra("argu", args[0]);
			intent.putExtra("data", args[3]);
			context.sendBroadcast(intent);
		} else if(checkArgu(args, new String[]{"0","2","2","0"})){
			// The wake lock and brightness calls run before the receiver and the BT server
			// broadcast, and unlike the other branches, no data extra is sent.
			mModulePower.doWakeLock(false);
			mModulePower.setBrightness(127);
			
			startReceiver();
			Intent intent = new Intent("com.sec.android.facm.START_BT_SERVER");
			intent.setFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
			intent.putExtra("CMD_NAME", CMD_NAME);
			intent.putExtra("argu", args[0]);
			context.sendBroadcast(intent);
		} else if(checkArgu(args, new String[]{"0","3","1","0"})){
			startReceiver();
			Intent intent = new Intent("com.sec.android.facm.STOP_WIFI_CONNECT");
			intent.setFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
			intent.putExtra("CMD_NAME", CMD_NAME);
			intent.putExtra("argu", args[0]);
			context.sendBroadcast(intent);
		} else if(checkArgu(args, new String[]{"0","3","2","0"})){
			startReceiver();
			Intent intent = new Intent("com.sec.android.facm.STOP_BT_CONNECT");
			intent.setFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
			intent.putExtra("CMD_NAME", CMD_NAME);
			intent.putExtra("argu", args[0]);
			context.sendBroadcast(intent);
		} else if(checkArgu(args, new String[]{"1","0","0","0"})){
			startReceiver();
			Intent intent = new Intent("com.sec.android.facm.START_WIFI_SOCKET_CONNECT");
			intent.setFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
			intent.putExtra("CMD_NAME", CMD_NAME);
			intent.putExtra("argu", args[0]);
			context.sendBroadcast(intent);
		} else if(checkArgu(args, new String[]{"1","0","0","1"})){
			startReceiver();
			Intent intent = new Intent("com.sec.android.facm.START_WIFI_AP_CONNECT");
			intent.setFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
			intent.putExtra("CMD_NAME", CMD_NAME);
			intent.putExtra("argu", args[0]);
			context.sendBroadcast(intent);
		} else {
			// Any argument set of the right length that matches no pattern gets NA.
			result = responseNA();

		}
		return result;
	}

}

/*
 * Handles the AIRPMODE command. It turns airplane mode on or off through the global setting,
 * switches radio power on devices whose first API level is 30 or higher, and reports the current
 * airplane mode. handleCommand picks the action from the argument pattern and returns OK, NG, NA
 * or a string response. changeAirPlaneMode writes the setting and broadcasts the change.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sec.factory.support.FtUtil;

public class AtAirpmode extends AtCommandHandler {
    private final int AIRPLANE_ERROR = -1;
    private final int AIRPLANE_OFF = 0;
    private final int AIRPLANE_ON = 1;
    private int AIRPLANE_MODE_VALUE = -1;
    private Context mContext;

    public AtAirpmode(Context context) {
        super(context);
        this.CMD_NAME = "AIRPMODE";
        this.CLASS_NAME = "AtAirpmode";
        this.NUM_ARGS = 4;
        this.writer = this.writer;
        this.mContext = context;
    }

    @Override
    public synchronized String handleCommand(String[] args) {
        String response;
        // Only lists shorter than NUM_ARGS are rejected here; longer lists still go on to the
        // pattern checks.
        if (args.length < this.NUM_ARGS) {
            FtUtil.log_d(this.CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, this.CMD_NAME, "Fail - NUM_ARGS ERROR"));
            return responseNA();
        }
        if (checkArgu(args, new String[]{"0", "0", "0", "0"})) {
            // Pattern 0,0,0,0 writes 0 to the setting, and 0,0,0,1 below writes 1.
            if (changeAirPlaneMode(0)) {
                response = responseOK(args[0]);
                FtUtil.log_d(this.CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, this.CMD_NAME + "=1,0,0,0", "Pass - AIRPLANE_OFF"));
            } else {
                response = responseNG(args[0]);
                FtUtil.log_d(this.CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, this.CMD_NAME + "=0,0,0,1", "Fail - AIRPLANE_OFF ERROR"));
            }
        } else if (checkArgu(args, new String[]{"0", "0", "0", "1"})) {
            if (changeAirPlaneMode(1)) {
                response = responseOK(args[0]);
                FtUtil.log_d(this.CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, this.CMD_NAME + "=1,0,0,0", "Pass - AIRPLANE_ON"));
            } else {
                response = responseNG(args[0]);
                FtUtil.log_d(this.CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, this.CMD_NAME + "=0,0,0,1", "Fail - AIRPLANE_ON ERROR"));
            }
        } else if (checkArgu(args, new String[]{"0", "0", "1", "0"})) {
            // Devices that first shipped below API 30 answer NA to the radio commands; a missing
            // property reads as 0 and so also gives NA.
            int firstApiLevel = SystemProperties.getInt("ro.product.first_api_level", 0);
            FtUtil.log_d(this.CLASS_NAME, "handleCommand", "firstApiLevel:" + firstApiLevel);
            if (firstApiLevel < 30) {
                return responseNA();
            }
            ((TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE)).setRadioPower(false);
            response = responseOK(args[0]);
            FtUtil.log_d(this.CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, this.CMD_NAME + "=1,0,0,0", "Pass - Radio Off"));
        } else if (checkArgu(args, new String[]{"0", "0", "1", "1"})) {
            int firstApiLevel = SystemProperties.getInt("ro.product.first_api_level", 0);
            FtUtil.log_d(this.CLASS_NAME, "handleCommand", "firstApiLevel:" + firstApiLevel);
            if (firstApiLevel < 30) {
                return responseNA();
            }
            ((TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE)).setRadioPower(true);
            response = responseOK(args[0]);
            FtUtil.log_d(this.CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, this.CMD_NAME + "=1,0,0,0", "Pass - Radio on"));
        } else if (checkArgu(args, new String[]{"1", "0", "0", "0"})) {
            // -1 is returned when the setting is absent, and it goes to the NG branch along with
            // any value other than 0 or 1.
            int airplaneMode = Settings.Global.getInt(this.mContext.getContentResolver(), "airplane_mode_on", -1);
            if (airplaneMode == 1) {
                response = responseString(args[0], "AIRPLANE");
                FtUtil.log_d(this.CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, this.CMD_NAME + "=1,0,0,0", "Pass - Read : AIRPLANE"));
            } else if (airplaneMode == 0) {
                response = responseString(args[0], "NORMAL");
                FtUtil.log_d(this.CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, this.CMD_NAME + "=1,0,0,0", "Pass - Read : NORMAL"));
            } else {
                response = responseNG(args[0]);
                FtUtil.log_d(this.CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, this.CMD_NAME + "=1,0,0,0", "Fail - AIRPLANE_ERROR"));
            }
        } else {
            response = responseNA();
            FtUtil.log_d(this.CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, this.CMD_NAME, "Fail - NOT registerd index"));
        }
        return response;
    }

    /**
     * The OK or NG outcome depends only on whether the setting write succeeded. The broadcast
     * carries state true for mode 1 and false for mode 0 so listeners learn of the change.
     */
    private boolean changeAirPlaneMode(int mode) {
        Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
        boolean putInt = Settings.Global.putInt(this.mContext.getContentResolver(), "airplane_mode_on", mode);
        intent.putExtra("state", mode == 1);
        this.mContext.sendBroadcast(intent);
        return putInt;
    }
}

/*
 * Handles WIFIIDRW through mModuleCommunication. 0,0,0,address writes the Wi-Fi MAC and answers OK
 * or NG. 1,0,0,0 reads the MAC back, with NG when the read gives null. Anything else, or a wrong
 * count, gets NA.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.aporiented.ResponseWriter;

/**
 * Handles WIFIIDRW: writes the Wi-Fi MAC address given as 12 hex digits in the fourth argument
 * (0,0,0,address) and reads it back (1,0,0,0).
 */
public class AtWifiidrw extends AtCommandHandler {

    public AtWifiidrw(Context context, ResponseWriter writer) {
        super(context);
        CMD_NAME = "WIFIIDRW";
        CLASS_NAME = "AtWifiidrw";
        NUM_ARGS = 4;
        this.writer = writer;
    }

    @Override
    public synchronized String handleCommand(String[] args) {
        String response;

        // With STAGE_PARALLEL set, five entries are expected instead of four.
        if (args.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }

        // The pattern covers the first three arguments; args[3] goes to writeWifiMacAddress as
        // given, e.g. 001122334455.
        if (checkArgu(args, new String[]{"0", "0", "0"})) {
            response = mModuleCommunication.writeWifiMacAddress(args[3]) ? responseOK(args[0]) : responseNG(args[0]);
        } else if (checkArgu(args, new String[]{"1", "0", "0", "0"})) {
            String address = mModuleCommunication.readWifiMacAddress();
            response = address == null ? responseNG(args[0]) : responseString(args[0], address);
        } else {
            response = responseNA();
        }
        return response;
    }
}

/*
 * Turns Bluetooth off or on through ModuleCommunication and answers whether that call succeeded,
 * or reports its state as ON or OFF. Any other four-argument pattern answers NA.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.aporiented.ResponseWriter;

/**
 * Handles FCBTTEST: switches Bluetooth off (0,0,0,0) or on (0,0,0,1) and reads its state
 * (1,0,0,0).
 */
public class AtFcbttest extends AtCommandHandler {

    public AtFcbttest(Context context, ResponseWriter writer) {
        super(context);
        CMD_NAME = "FCBTTEST";
        CLASS_NAME = "AtFcbttest";
        NUM_ARGS = 4;
        this.writer = writer;
    }

    @Override
    public synchronized String handleCommand(String[] args) {
        String response;

        // The command takes four arguments, or five during the parallel stage.
        if (args.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }

        if (checkArgu(args, new String[]{"0", "0", "0", "0"})) {
            // OK or NG reflects the result of setBtEnabled, not a state read back afterwards.
            response = mModuleCommunication.setBtEnabled(false) ? responseOK(args[0]) : responseNG(args[0]);
        } else if (checkArgu(args, new String[]{"0", "0", "0", "1"})) {
            response = mModuleCommunication.setBtEnabled(true) ? responseOK(args[0]) : responseNG(args[0]);
        } else if (checkArgu(args, new String[]{"1", "0", "0", "0"})) {
            response = responseString(args[0], mModuleCommunication.isBtEnabled() ? "ON" : "OFF");
        } else {
            response = responseNA();
        }
        return response;
    }
}

/*
 * Sends each CAMETEST command, with its first three arguments, to the camera test app as a
 * broadcast and returns null. The receiver writes the single answer when the app reports back. The
 * first argument of the command is kept in a field that the receiver reads, so an answer carries
 * the tag of the last command sent.
 */
package com.sec.factory.aporiented.athandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.support.FtUtil;

/**
 * Camera test: the command goes to the camera test app as AtScampara sends it, and that app's
 * ACTION_TEST_STATUS reply is written as the answer.
 */
public class AtCametest extends AtCommandHandler {
    /**
     * This tag goes back in the answer. A second command sent before the first is answered
     * replaces it.
     */
    private String returnArgu = "0";

    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering first makes the receiver one-shot; handleCommand registers it again
            // for the next command.
            stopReceiver(mReceiver);
            String result = intent.getStringExtra("result");
            String resultDetails = intent.getStringExtra("result_details");
            FtUtil.log_d(CLASS_NAME, "onReceive", result + " : " + resultDetails);

            // Any result other than "OK", in any case, including a missing one, becomes NG. For
            // example, result "ok" with details "FOCUS" gives "OK,FOCUS".
            String answer = "OK".equalsIgnoreCase(result) ? "OK" : "NG";
            if (resultDetails != null && !resultDetails.isEmpty()) {
                answer += "," + resultDetails;
            }
            writer.write(responseString(returnArgu, answer));
        }
    };

    public AtCametest(Context context, ResponseWriter writer) {
        super(context);
        CMD_NAME = "CAMETEST";
        CLASS_NAME = "AtCametest";
        NUM_ARGS = 3;
        this.writer = writer;
    }

    public AtCametest(Context context, ResponseWriter writer, int commandType) {
        this(context, writer);
        // A command type of 1 makes handleCommand echo the command line before the answer comes.
        mCommandType = commandType;
    }

    @Override
    public void startReceiver() {
        context.registerReceiver(mReceiver,
                new IntentFilter("com.sec.factory.camera.ACTION_TEST_STATUS"));
    }

    @Override
    public synchronized String handleCommand(String[] arg) {
        // The command takes three arguments, or four in the parallel stage.
        if (arg.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }

        if (mCommandType == 1) {
            writer.write(echoString(arg));
        }

        returnArgu = arg[0];
        Intent intent = new Intent("com.sec.samsungtest.ACTION_CAMERATEST");
        intent.putExtra("testtype", CMD_NAME);
        // Only the first NUM_ARGS arguments are sent as arg1 to arg3, so the parallel index is
        // never passed to the app.
        for (int i = 0; i < NUM_ARGS; i++) {
            intent.putExtra("arg" + (i + 1), arg[i]);
        }
        // The receiver goes first, so a fast reply is not missed.
        startReceiver();
        // Only receivers that hold the camera script permission get this broadcast.
        context.sendBroadcast(intent, "com.sec.factory.cameralyzer.PERMISSION_CAMERASCRIPT");
        // The answer arrives later through writer.
        return null;
    }
}

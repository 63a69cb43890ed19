/*
 * Answers each BTIDTEST command from the argument pattern it matches. Address reads and writes
 * answer at once through ModuleCommunication. The two test-mode branches return null; their answer
 * comes from a one-shot receiver that writes the Bluetooth service's reply, tagged with the
 * command's first argument.
 */
package com.sec.factory.aporiented.athandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.modules.ModuleCommunication;
import com.sec.factory.support.FtUtil;

/**
 * Handles BTIDTEST: writes the Bluetooth address given as 12 hex digits (0,0,0,address), reads it
 * from its node (1,0,0,0) or from the Bluetooth controller (1,1,0,0), and switches the
 * controller's test mode off (2,0,0,0) or on (2,0,0,1). Test mode answers later, when the
 * Bluetooth service replies.
 */
public class AtBtidtest extends AtCommandHandler {

    public AtBtidtest(Context context, ResponseWriter writer) {
        super(context);
        CMD_NAME = "BTIDTEST";
        CLASS_NAME = "AtBtidtest";
        // There are four arguments, or five during the parallel stage, when the command's index
        // follows them.
        NUM_ARGS = 4;
        this.writer = writer;
    }

    /**
     * One-shot: writes the service's reply for the command that registered it.
     */
    private void startReceiver(final String argu) {
        BroadcastReceiver btReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String result = intent.getStringExtra(ModuleCommunication.EXTRA_RESULT);
                FtUtil.log_i(CLASS_NAME, "btReceiver.onReceive", "result=" + result);
                writer.write(responseString(argu, result));
                // The receiver unregisters itself after its first reply, so each test-mode command
                // gets exactly one answer.
                stopReceiver(this);
            }
        };
        // Registration happens before setBtDutMode is called in handleCommand, so a fast reply
        // cannot arrive unheard.
        context.registerReceiver(btReceiver, new IntentFilter(ModuleCommunication.ACTION_BT_SERVICE_RESPONSE));
    }

    @Override
    public synchronized String handleCommand(String[] args) {
        String response = null;

        if (args.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }

        // checkArgu compares only the three-item prefix, so any fourth argument matches here and
        // is taken as the address to write.
        if (checkArgu(args, new String[]{"0", "0", "0"})) {
            response = mModuleCommunication.writeBtAddress(args[3]) ? responseOK(args[0]) : responseNG(args[0]);
        } else if (checkArgu(args, new String[]{"1", "0", "0", "0"})) {
            String address = mModuleCommunication.readBtAddress();
            response = address == null ? responseNG(args[0]) : responseString(args[0], address);
        } else if (checkArgu(args, new String[]{"1", "1", "0", "0"})) {
            String address = mModuleCommunication.getBtRadioAddress();
            // The controller's colon-separated form is shortened to bare hex digits, matching the
            // 12-digit form that the write branch takes.
            response = address == null ? responseNG(args[0]) : responseString(args[0], address.replace(":", ""));
        } else if (checkArgu(args, new String[]{"2", "0", "0", "0"})) {
            startReceiver(args[0]);
            // The response stays null: the receiver writes the answer later.
            mModuleCommunication.setBtDutMode(false);
        } else if (checkArgu(args, new String[]{"2", "0", "0", "1"})) {
            startReceiver(args[0]);
            mModuleCommunication.setBtDutMode(true);
        } else {
            response = responseNA();
        }
        // A null return means nothing is written now, and only the test-mode branches leave it
        // null.
        return response;
    }
}

/*
 * Runs FM radio tests for FCFMTEST by sending requests through mModuleCommunication and answering
 * only when the FM service broadcasts its response. Each accepted command first registers a
 * one-shot receiver for that response, then sends the request, and returns null. The receiver
 * writes the reply through writer. At most one receiver waits at a time: a new command unregisters
 * the previous one, and mFmReceiver tells a receiver whether it is still the current one.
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
 * Handles FCFMTEST: has the FM radio app switch the radio off (0,0,0,0) or on (0,0,0,1) and tune
 * to a frequency in kHz (0,1,0,frequency), answering with the RSSI there. Every answer comes
 * later, when the FM radio app replies.
 */
public class AtFcfmtest extends AtCommandHandler {

    /**
     * The receiver waiting for the current command's response, or null when none waits; it is read
     * and cleared under this handler's lock, which synchronized handleCommand also holds.
     */
    private BroadcastReceiver mFmReceiver;

    public AtFcfmtest(Context context, ResponseWriter writer) {
        super(context);
        CMD_NAME = "FCFMTEST";
        CLASS_NAME = "AtFcfmtest";
        NUM_ARGS = 4;
        this.writer = writer;
    }

    private void startReceiver(final String argu) {
        BroadcastReceiver fmReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String result = intent.getStringExtra(ModuleCommunication.EXTRA_RESULT);
                FtUtil.log_i(CLASS_NAME, "fmReceiver.onReceive", "result=" + result);
                // Locks the outer handler, like handleCommand, so the check and clear cannot
                // interleave with startReceiver replacing mFmReceiver.
                synchronized (AtFcfmtest.this) {
                    // A receiver that a later command replaced can still get a broadcast already
                    // on its way; it returns without writing, so only the newest command is
                    // answered.
                    if (mFmReceiver != this) {
                        return;
                    }
                    mFmReceiver = null;
                }
                writer.write(responseString(argu, result));
                stopReceiver(this);
            }
        };
        // Unregisters a receiver still waiting from an earlier command, because both would match
        // the same response action and answer twice.
        if (mFmReceiver != null) {
            stopReceiver(mFmReceiver);
        }
        mFmReceiver = fmReceiver;
        // Registered before handleCommand sends the request, so a quick response cannot arrive
        // before anyone listens.
        context.registerReceiver(fmReceiver, new IntentFilter(ModuleCommunication.ACTION_FM_SERVICE_RESPONSE));
    }

    @Override
    public synchronized String handleCommand(String[] args) {
        String response = null;

        // With STAGE_PARALLEL set, one argument more than NUM_ARGS is expected; any other count
        // answers NA.
        if (args.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }

        if (checkArgu(args, new String[]{"0", "0", "0", "0"})) {
            startReceiver(args[0]);
            mModuleCommunication.setFmRadio(false);
        } else if (checkArgu(args, new String[]{"0", "0", "0", "1"})) {
            startReceiver(args[0]);
            mModuleCommunication.setFmRadio(true);
        } else if (checkArgu(args, new String[]{"0", "1", "0"})) {
            int frequency;
            try {
                // For example FCFMTEST=0,1,0,98100 tunes to 98100; a non-numeric frequency answers
                // NG at once and registers no receiver.
                frequency = Integer.parseInt(args[3]);
            } catch (NumberFormatException e) {
                FtUtil.log_e(e);
                return responseNG(args[0]);
            }
            startReceiver(args[0]);
            mModuleCommunication.tuneFmRadio(frequency);
        } else {
            response = responseNA();
        }
        // Null for the three accepted requests, whose answer the receiver writes later.
        return response;
    }
}

/*
 * Handles the BTLETEST AT command by starting one of eleven BLE test operations, chosen by
 * matching the arguments against three-value patterns. The fourth argument, parsed as an integer,
 * is the channel passed to the matching mModuleCommunication call. Before each call, startReceiver
 * registers a receiver for the Bluetooth service response. When the response arrives, the receiver
 * writes the result tagged with the stored first argument and then unregisters itself.
 * handleCommand returns null for these operations, so the reply reaches the caller only through
 * the writer.
 */
package com.sec.factory.aporiented.athandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.support.FtUtil;

public class AtBtletest extends AtCommandHandler {

    public AtBtletest(Context context, ResponseWriter writer) {
        super(context);
        CMD_NAME = "BTLETEST";
        CLASS_NAME = AtBtletest.class.getSimpleName();
        NUM_ARGS = 4;
        this.writer = writer;
    }

    /**
     * Static, so it is shared by every instance; each command overwrites it, and a reply that
     * arrives later is tagged with the newest command's first argument.
     */
    private static String first_argu = null;

    /** The receiver still waiting for a reply, if any. */
    private BroadcastReceiver mBtReceiver = null;

    /**
     * Registers a new receiver on every call, replacing any receiver still waiting. Each one writes
     * a single reply and then unregisters itself.
     */
    public void startReceiver() {
        // Dropping the receiver that is still waiting keeps two receivers from each writing a
        // reply to the same broadcast.
        if (mBtReceiver != null) {
            stopReceiver(mBtReceiver);
            mBtReceiver = null;
        }
        BroadcastReceiver btReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.sec.factory.intent.ACTION_BT_SERVICE_RESPONSE".equals(action)) {
                    String result = intent.getStringExtra("result");
                    FtUtil.log_i(CLASS_NAME, "btReceiver.onReceive", "EXTRA_KEY_BT_SERVICE_RESPONSE result=" + result);
                    writer.write(responseString(first_argu, result));
                    stopReceiver(this);
                    // The field is cleared only if it still points to this receiver, so a newer
                    // receiver registered in the meantime is not lost.
                    if (mBtReceiver == this) {
                        mBtReceiver = null;
                    }
                }
            }
        };

        IntentFilter btIntentFilter = new IntentFilter();
        btIntentFilter.addAction("com.sec.factory.intent.ACTION_BT_SERVICE_RESPONSE");
        context.registerReceiver(btReceiver, btIntentFilter);
        mBtReceiver = btReceiver;
    }

    public synchronized String handleCommand(String[] argv) {
        String response = null;

        // Four arguments are expected, or five when STAGE_PARALLEL is set.
        if (argv.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }
        first_argu = argv[0];
        // Parsing happens before any pattern is matched, so a non-numeric fourth argument throws
        // NumberFormatException even for a command that would otherwise get responseNA.
        int argNum = Integer.parseInt(argv[3]);

        if (checkArgu(argv, new String[]{"0", "0", "0"})) {
            // The receiver is registered before the request is issued, so a response that comes
            // back quickly is not missed.
            startReceiver();
            mModuleCommunication.setBtLeTxOutputCh(argNum);
        } else if (checkArgu(argv, new String[]{"0", "0", "1"})) {
            startReceiver();
            mModuleCommunication.setBtLeTxMod0FCh(argNum);
        } else if (checkArgu(argv, new String[]{"0", "0", "2"})) {
            startReceiver();
            mModuleCommunication.setBtLeTxModAACh(argNum);
        } else if (checkArgu(argv, new String[]{"0", "0", "3"})) {
            startReceiver();
            mModuleCommunication.setBtLeTxCarrierCh(argNum);
        } else if (checkArgu(argv, new String[]{"0", "0", "4"})) {
            startReceiver();
            mModuleCommunication.setBtLeTxInbandCh(argNum);
        } else if (checkArgu(argv, new String[]{"0", "0", "5"})) {
            startReceiver();
            mModuleCommunication.setBtLeRxCh(argNum);
        } else if (checkArgu(argv, new String[]{"0", "0", "6"})) {
            startReceiver();
            mModuleCommunication.setBtLeRxPhyCh(argNum);
        } else if (checkArgu(argv, new String[]{"0", "0", "7"})) {
            startReceiver();
            mModuleCommunication.setBtLeRxModeIndexCh(argNum);
        } else if (checkArgu(argv, new String[]{"0", "0", "8"})) {
            startReceiver();
            mModuleCommunication.setBtLeTxModPhyCh(argNum);
        } else if (checkArgu(argv, new String[]{"0", "0", "9"})) {
            startReceiver();
            mModuleCommunication.setBtLeTxModCh(argNum);
        } else if (checkArgu(argv, new String[]{"1", "0", "0"})) {
            startReceiver();
            mModuleCommunication.btLeRxTestResult(argNum);
        } else {
            response = responseNA();
        }

        // Stays null for every matched operation; only unmatched arguments produce an immediate
        // responseNA.
        return response;
    }
}

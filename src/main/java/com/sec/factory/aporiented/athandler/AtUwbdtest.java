/*
 * Drives a UWB chip factory test from an AT command. handleCommand checks the argument count, maps
 * the argument tuple to a command id plus integer parameters, registers mReceiver and broadcasts a
 * request intent through one of the two sendUwbTestCommand overloads. It returns null for a
 * matched command, so the real answer comes later. mReceiver waits for the response action,
 * unregisters itself and writes the echoed id and the result through the writer. Registration
 * happens before each broadcast, and the first response received removes it.
 */
package com.sec.factory.aporiented.athandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.support.FtUtil;

/* Test UWB Chip */
public class AtUwbdtest extends AtCommandHandler {

    /**
     * Action of the outgoing request broadcast; the reply comes back under
     * UWB_FACTORY_TEST_RESULT.
     */
    public static final String UWB_FACTORY_TEST = "com.samsung.android.uwb.test.action.REQUEST";
    public static final String UWB_FACTORY_TEST_RESULT = "com.samsung.android.uwb.test.action.RESPONSE";
    /**
     * Extra keys shared by request and response: ID carries the command id, DATA_INTEGER an int
     * array of parameters on requests, and DATA_STRING a free-form argument or result text.
     */
    public static final String EXTRA_ID = "com.samsung.android.uwb.test.extra.ID";
    public static final String EXTRA_DATA_INTEGER = "com.samsung.android.uwb.test.extra.DATA_INTEGER";
    public static final String EXTRA_DATA_STRING = "com.samsung.android.uwb.test.extra.DATA_STRING";

    public AtUwbdtest(Context context, ResponseWriter writer) {
        super(context);
        CMD_NAME = "UWBDTEST";
        CLASS_NAME = "AtUwbdtest";
        // Four arguments are expected, or five when STAGE_PARALLEL is set, as checked in
        // handleCommand.
        NUM_ARGS = 4;
        this.writer = writer;
    }

    /**
     * Listens only for the response action; every matched branch of handleCommand calls this
     * before sending its request.
     */
    @Override
    public void startReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UWB_FACTORY_TEST_RESULT);
        context.registerReceiver(mReceiver, intentFilter);
    }

    public void stopReceiver() {
        context.unregisterReceiver(mReceiver);
    }

    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (UWB_FACTORY_TEST_RESULT.equals(intent.getAction())) {
                // Unregisters before handling the reply, so later response broadcasts are ignored
                // until the next command registers again.
                stopReceiver();
                int resCmd;
                // The string extra takes priority; the integer key is read as a string only as a
                // fallback, and result stays null if neither yields text.
                String result = intent.getStringExtra(EXTRA_DATA_STRING);
                if (result == null)
                    result = intent.getStringExtra(EXTRA_DATA_INTEGER);
                // The echoed command id defaults to 0 when the reply carries none, and it is
                // formatted as the first response field.
                resCmd = intent.getIntExtra(EXTRA_ID, 0);
                FtUtil.log_d(CLASS_NAME, "onReceive", "resCmd: " + resCmd);
                writer.write(responseString(String.format("%d", resCmd), result));
            }
        }
    };

    @Override
    public synchronized String handleCommand(String args[]) {
        // Stays null for every matched command because mReceiver writes the answer later; only a
        // bad argument count or an unmatched tuple returns an immediate NA.
        String strRet = null;
        if (args.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)){
            strRet = responseNA();
        }else {
            // Three-value patterns leave args[3] free to be used as the payload of the request.
            if (checkArgu(args, new String[]{"0", "0", "0"})) {
                startReceiver();
                // Known sub-codes in args[3] are sent as the third int of the array; for example,
                // "0 0 0 3" sends id 0 with {0, 0, 3}.
                if (args[3] != null) {
                    if ("0".equals(args[3])) {
                        sendUwbTestCommand(0, 0, 0, 0);
                    } else if ("1".equals(args[3])) {
                        sendUwbTestCommand(0, 0, 0, 1);
                    } else if ("2".equals(args[3])) {
                        sendUwbTestCommand(0, 0, 0, 2);
                    } else if ("3".equals(args[3])) {
                        sendUwbTestCommand(0, 0, 0, 3);
                    } else if ("5".equals(args[3])) {
                        sendUwbTestCommand(0, 0, 0, 5);
                    } else if ("6".equals(args[3])) {
                        sendUwbTestCommand(0, 0, 0, 6);
                    } else if ("7".equals(args[3])) {
                        sendUwbTestCommand(0, 0, 0, 7);
                    } else if ("9".equals(args[3])) {
                        sendUwbTestCommand(0, 0, 0, 9);
                    } else {
                        // Any other value, such as "4" or "8", goes through the string overload:
                        // id 0, the int array {0, 0} and the raw text "4" in the string extra.
                        sendUwbTestCommand(0, 0, 0, args[3]);
                    }
                }
            } else if (checkArgu(args, new String[]{"0", "0", "1"})) {
                startReceiver();
                sendUwbTestCommand(0, 0, 1, args[3]);
            } else if (checkArgu(args, new String[]{"0", "0", "2"})) {
                startReceiver();
                sendUwbTestCommand(0, 0, 2, args[3]);
            } else if (checkArgu(args, new String[]{"0", "0", "3"})) {
                startReceiver();
                sendUwbTestCommand(0, 0, 3, args[3]);
            } else if (checkArgu(args, new String[]{"0", "0", "4"})) {
                startReceiver();
                sendUwbTestCommand(0, 0, 4, args[3]);
            } else if (checkArgu(args, new String[]{"0", "0", "5"})) {
                startReceiver();
                sendUwbTestCommand(0, 0, 5, args[3]);
            } else if (checkArgu(args, new String[]{"0", "0", "6"})) {
                startReceiver();
                sendUwbTestCommand(0, 0, 6, args[3]);
            } else if (checkArgu(args, new String[]{"0", "0", "7"})) {
                startReceiver();
                sendUwbTestCommand(0, 0, 7, args[3]);
            } else if (checkArgu(args, new String[]{"0", "0", "8"})) {
                startReceiver();
                sendUwbTestCommand(0, 0, 8, args[3]);
            } else if (checkArgu(args, new String[]{"0", "0", "9"})) {
                startReceiver();
                sendUwbTestCommand(0, 0, 9, args[3]);
            } else if (checkArgu(args, new String[]{"0", "1", "1"})) {
                startReceiver();
                sendUwbTestCommand(0, 1, 1, args[3]);
            } else if (checkArgu(args, new String[]{"0", "1", "2", "0"})) {
                startReceiver();
                sendUwbTestCommand(0, 1, 2, 0);
            } else if (checkArgu(args, new String[]{"0", "1", "3"})) {
                startReceiver();
                sendUwbTestCommand(0, 1, 3, args[3]);
            } else if (checkArgu(args, new String[]{"0", "1", "4", "0"})) {
                startReceiver();
                sendUwbTestCommand(0, 1, 4, 0);
            } else if (checkArgu(args, new String[]{"0", "2", "0"})) {
                startReceiver();
                sendUwbTestCommand(0, 2, 0, args[3]);
            } else if (checkArgu(args, new String[]{"0", "2", "1"})) {
                startReceiver();
                sendUwbTestCommand(0, 2, 1, args[3]);
            } else if (checkArgu(args, new String[]{"0", "2", "2"})) {
                startReceiver();
                sendUwbTestCommand(0, 2, 2, args[3]);
            } else if (checkArgu(args, new String[]{"0", "2", "3"})) {
                startReceiver();
                sendUwbTestCommand(0, 2, 3, args[3]);
            } else if (checkArgu(args, new String[]{"0", "2", "4"})) {
                startReceiver();
                sendUwbTestCommand(0, 2, 4, args[3]);
            } else if (checkArgu(args, new String[]{"0", "3", "0", "0"})) {
                startReceiver();
                sendUwbTestCommand(0, 3, 0, 0);
            } else if (checkArgu(args, new String[]{"0", "3", "0", "1"})) {
                startReceiver();
                sendUwbTestCommand(0, 3, 0, 1);
            } else if (checkArgu(args, new String[]{"0", "3", "0", "2"})) {
                startReceiver();
                sendUwbTestCommand(0, 3, 0, 2);
            } else if (checkArgu(args, new String[]{"0", "3", "0", "3"})) {
                startReceiver();
                sendUwbTestCommand(0, 3, 0, 3);
            } else if (checkArgu(args, new String[]{"0", "4", "0"})) {
                startReceiver();
                sendUwbTestCommand(0, 4, 0, args[3]);
            } else if (checkArgu(args, new String[]{"0", "4", "1"})) {
                startReceiver();
                sendUwbTestCommand(0, 4, 1, args[3]);
            } else if (checkArgu(args, new String[]{"1", "0", "0", "0"})) {
                startReceiver();
                sendUwbTestCommand(1, 0, 0, 0);
            } else {
                strRet = responseNA();
            }
        }
        return strRet;
    }

    /**
     * Integer form: the parameters are packed as the three-element array {intParam1, intParam2,
     * intValue} under EXTRA_DATA_INTEGER, and no string extra is set.
     */
    private void sendUwbTestCommand(int cmd, int intParam1, int intParam2, int intValue) {
        int[] intParam = {intParam1, intParam2, intValue};
        Intent intent = new Intent(UWB_FACTORY_TEST);
        intent.putExtra(EXTRA_ID, cmd);
        intent.putExtra(EXTRA_DATA_INTEGER, intParam);
        context.sendBroadcast(intent);
    }

    /**
     * String form: only two ints go into the array, and the third argument travels as text under
     * EXTRA_DATA_STRING.
     */
    private void sendUwbTestCommand(int cmd, int intParam1, int intParam2, String str) {
        int[] intParam = {intParam1, intParam2};
        Intent intent = new Intent(UWB_FACTORY_TEST);
        intent.putExtra(EXTRA_ID, cmd);
        intent.putExtra(EXTRA_DATA_INTEGER, intParam);
        intent.putExtra(EXTRA_DATA_STRING, str);
        context.sendBroadcast(intent);
    }
}

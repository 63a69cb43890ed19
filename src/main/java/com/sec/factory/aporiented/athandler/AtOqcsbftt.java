/*
 * Handles the OQCSBFTT AT command, whose argument pattern selects one of five actions: start or
 * end a test session, arm a charge-current test, report the session state, or read one item's
 * result file. Starting or ending a session sends a broadcast to a separate test app and waits up
 * to 3 s on a shared lock. mReceiver sets isNotify and notifies that lock when the reply arrives,
 * and the handler then creates or deletes the per-item result files in a kernel-configured
 * directory. The charge commands register the same receiver for battery changes, and an AC or
 * wireless plug starts startChargeTest on a background thread, which writes trimmed current
 * readings to that item's file. Item reads send a request, sleep for the test's duration and
 * return the file's contents.
 */
package com.sec.factory.aporiented.athandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.sec.factory.modules.ModuleDevice;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class AtOqcsbftt extends AtCommandHandler {
    /**
     * Five samples are taken; the highest and lowest are dropped, so three remain in the result.
     */
    private static final int CHARGE_CURRENT_MEASURE_COUNT = 5;
    /**
     * Milliseconds between current samples. It is also subtracted from the start delay so the
     * first sample falls exactly at the delay: with a 5000 ms delay the thread sleeps 4600 ms,
     * then 400 ms before the first read.
     */
    private static final int CHARGE_CURRENT_MEASURE_PERIOD = 400;
    /**
     * Number of 500 ms polls of DIRECT_CHARGE_STATUS, about 7.5 s in all.
     */
    private static final int DIRECT_CHARGE_CONNECT_TIME = 15;
    private static final int NV_O_ACSENSOR = 410;
    private static final int NV_O_CHARGE = 411;
    private static final int NV_O_DIRECT_CHARGE = 418;
    private static final int NV_O_FINGERPRINT = 409;
    private static final int NV_O_HALL_IC = 404;
    private static final int NV_O_KEY_TEST = 406;
    private static final int NV_O_LIGHT = 408;
    private static final int NV_O_MOTOR = 405;
    private static final int NV_O_PROXIMITY = 407;
    private static final int NV_O_SPEN_DETECT = 403;
    private static final int NV_O_SPEN_DRAWING = 402;
    private static final int NV_O_TSP_DRAWING = 401;
    private static final int NV_O_WIRELESS_CHARGE = 412;
    private static final int OQCSBFTT = 400;
    private static final String ACTION_OQCSBFTT = "com.sec.android.app.hwmoduletest.OQCSBFTT";
    private static final String ACTION_OQCSBFTT_READ_DATA = "com.sec.factory.OQCSBFTT.READ_DATA";
    private static final String ACTION_OQCSBFTT_RESPONSE = "com.sec.factory.OQCSBFTT.RESPONSE";
    /**
     * Milliseconds slept after sending an item request, before that item's file is read.
     */
    private static final int RESPONSE_WAIT_TIME = 100;

    // PERMITTED nv : MOTOR(405), KEY_TEST(406), PROXIMITY(407), LIGHT(408), ACSENSOR(410), CHARGE(411), WIRELESS_CHARGE(412), DIRECT_CHARGE(418)
     private int[] hasData = {405, 406, 407, 408, 410, 411, 412, 418};

     private final Context mContext;

    private boolean isOqcsbfttStart = false;
    private boolean isNotify = false;
    /**
     * Lock shared by handleCommand's timed waits and the receiver's notify.
     */
    private Object token;
    /**
     * Delay in ms from plug detection to the first current sample, taken from the command's last
     * argument times 1000.
     */
    private int mChargeStartDelay;
    /**
     * Item whose file receives the charge test output; the receiver sets it from the plug type.
     */
    private int mChargeItem;
    private boolean isDirectCharge = false;
    /**
     * One receiver instance serves both reply broadcasts and battery changes, depending on the
     * filter it was registered with. It unregisters itself after a reply, or after the first AC or
     * wireless plug event, so each registration starts at most one charge test.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            FtUtil.log_d(CLASS_NAME, "mReceiver", "ACTION : " + action);

            if (action.equals(ACTION_OQCSBFTT_RESPONSE)) {
                // The OQCSBFTT extra reports whether the test app considers the session started;
                // it is false if the extra is absent.
                isOqcsbfttStart = intent.getBooleanExtra("OQCSBFTT", false);
                synchronized(token) {
                    token.notify();
                    // isNotify is set under the lock so that the waiting thread, once woken or
                    // timed out, can tell a real reply from a 3 s timeout.
                    isNotify = true;
                }
                stopReceiver(mReceiver);
            } else if (android.content.Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering for it delivers the
                // current state at once, and a charger that is already plugged in starts the test
                // immediately.
                int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                FtUtil.log_d(CLASS_NAME, "Battery State: " + plugType);

                // Other plug types, such as USB, are ignored, and the receiver stays registered
                // until an AC or wireless plug is seen.
                if (plugType == BatteryManager.BATTERY_PLUGGED_AC) {
                    if (isDirectCharge) {
                        mChargeItem = NV_O_DIRECT_CHARGE;
                    } else {
                        mChargeItem = NV_O_CHARGE;
                    }
                    startChargeTest();
                    stopReceiver(mReceiver);
                } else if (plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                    mChargeItem = NV_O_WIRELESS_CHARGE;
                    startChargeTest();
                    stopReceiver(mReceiver);
                }
            }
        }
    };

    public AtOqcsbftt(Context context) {
        super(context);
        CMD_NAME = "OQCSBFTT";
        CLASS_NAME = "AtOqcsbftt";
        NUM_ARGS = 4;
        mContext = context;
        token = new Object();
    }

    @Override
    synchronized public String handleCommand(String[] args) {
        // In parallel-stage mode, one argument more than NUM_ARGS is expected.
        int numArgs = STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS;
        if (args.length != numArgs) return responseNA();
        String retStr;

        if (checkArgu(args, new String[]{"0", "0", "1", "0"})) { // AT+OQCSBFTT=0,0,1,0
            FtUtil.log_i(CLASS_NAME, "handleCommand", "Send ACTION_OQCSBFTT - start");
            isNotify = false;
            // The receiver is registered before the broadcast goes out, so the reply cannot arrive
            // while nobody is listening.
            mContext.registerReceiver(mReceiver, new IntentFilter(ACTION_OQCSBFTT_RESPONSE));

            Intent intent = new Intent(ACTION_OQCSBFTT);
            intent.putExtra("start", true);
            mContext.sendBroadcast(intent);

            FtUtil.log_i(CLASS_NAME, "handleCommand", "Wait response from HwModuleTest");
            // If the reply lands before this block is entered, the notify finds no waiter and the
            // wait runs its full 3 s; isNotify is already true, though, so the result is the same.
            // An interrupt is only printed, and the isNotify check still follows.
            synchronized(token) {
                try {
                    token.wait(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            FtUtil.log_i(CLASS_NAME, "handleCommand", "isNotify : " + isNotify);
            // Any reply counts as success here; the reply's OQCSBFTT value is not consulted.
            if (isNotify) {
                FtUtil.log_i(CLASS_NAME, "handleCommand", "Make files");
                File file;
                String path = Support.Kernel.getFilePath("SECEFS_OQCSBFTT_DIRECTORY");
                File dir = new File(path);
                // mkdir creates only the last path component, and its result is not checked.
                if (!dir.exists()) {
                    dir.mkdir();
                }

                int i;
                for (i = 0; i < hasData.length; i++) {
                    file = new File(path + "/" + hasData[i]);
                    // Files that already exist are kept, so results from earlier in the session
                    // survive a repeated start command.
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                retStr = responseOK(args[0]);
            } else {
                // After a timeout the receiver is still registered, so it is released here; after
                // a reply it has already unregistered itself.
                stopReceiver(mReceiver);
                retStr = responseNG(args[0]);
            }
        } else if (checkArgu(args, new String[]{"0", "0", "0", "0"})) { // AT+OQCSBFTT=0,0,0,0
            FtUtil.log_i(CLASS_NAME, "handleCommand", "Send ACTION_OQCSBFTT - end");
            isNotify = false;
            mContext.registerReceiver(mReceiver, new IntentFilter(ACTION_OQCSBFTT_RESPONSE));

            Intent intent = new Intent(ACTION_OQCSBFTT);
            intent.putExtra("start", false);
            mContext.sendBroadcast(intent);

            FtUtil.log_i(CLASS_NAME, "handleCommand", "Wait response from HwModuleTest");
            synchronized(token) {
                try {
                    token.wait(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (isNotify) {
                FtUtil.log_i(CLASS_NAME, "handleCommand", "Delete files");
                int i;
                String path = Support.Kernel.getFilePath("SECEFS_OQCSBFTT_DIRECTORY");
                // Files are deleted before the directory, because File.delete removes a directory
                // only when it is empty.
                for (i = 0; i < hasData.length; i++) {
                    File file = new File(path + "/" + hasData[i]);
                    if (file.exists()) {
                        file.delete();
                    }
                }

                File dir = new File(path);
                if (dir.exists()) {
                    dir.delete();
                }
                retStr = responseOK(args[0]);
            } else {
                stopReceiver(mReceiver);
                retStr = responseNG(args[0]);
            }
        } else if (checkArgu(args, new String[]{"0", "0", "2"})) { // AT+OQCSBFTT=0,0,2,$VBUS_CON_TIME

            isDirectCharge = false;
            // Seconds are converted to ms, so "5" gives 5000. Integer.parseInt throws
            // NumberFormatException on non-numeric text, and that exception propagates out of
            // handleCommand.
            mChargeStartDelay = Integer.parseInt(args[3]) * 1000;
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            mContext.registerReceiver(mReceiver, filter);

            FtUtil.log_i(CLASS_NAME, "handleCommand", "Start charge test");
            // OK is returned at once; the measurement happens later, when a battery change
            // arrives.
            retStr = responseOK(args[0]);

        } else if (checkArgu(args, new String[]{"0", "0", "3"})) { // AT+OQCSBFTT=0,0,3,$VBUS_CON_TIME

            // Marking direct charge makes an AC plug map to NV_O_DIRECT_CHARGE and makes
            // startChargeTest poll the direct-charge status first.
            isDirectCharge = true;
            mChargeStartDelay = Integer.parseInt(args[3]) * 1000;
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            mContext.registerReceiver(mReceiver, filter);

            FtUtil.log_i(CLASS_NAME, "handleCommand", "Start direct charge test");
            retStr = responseOK(args[0]);

        } else if (checkArgu(args, new String[]{"1", "0", "0", "0"})) { // AT+OQCSBFTT=1,0,0,0
            // The reply is not checked here; isNotify only decides whether the receiver is
            // released. If no reply comes within 3 s, isOqcsbfttStart keeps the value from the
            // last reply, or false if none has come.
            isNotify = false;
            mContext.registerReceiver(mReceiver, new IntentFilter(ACTION_OQCSBFTT_RESPONSE));

            Intent intent = new Intent(ACTION_OQCSBFTT_READ_DATA);
            intent.putExtra("item", OQCSBFTT);
            mContext.sendBroadcast(intent);

            FtUtil.log_i(CLASS_NAME, "handleCommand", "Request OQCSBFTT status");
            synchronized(token) {
                try {
                    token.wait(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (!isNotify) {
                stopReceiver(mReceiver);
            }
            String resData;
            FtUtil.log_i(CLASS_NAME, "handleCommand", "Response OQCSBFTT status : " + isOqcsbfttStart);
            if (isOqcsbfttStart) {
                resData = "OQC";
            } else {
                resData = "NONE";
            }

            // The reply is "OQC" when the test app last reported the session as started, otherwise
            // "NONE".
            retStr = responseString(args[0], resData);

        } else if (checkArgu(args, new String[]{"1", "1", "0"})) { // AT+OQCSBFTT=1,1,0,$ITEM(_$DUR)

            int waitTime;
            Intent intent = new Intent(ACTION_OQCSBFTT_READ_DATA);
            // An argument such as "405_3" splits into item 405 and a 3 s duration. MOTOR and
            // ACSENSOR read the second part, so for them an argument without "_" throws
            // ArrayIndexOutOfBoundsException.
            String[] nvArgs = args[3].split("_");
            String resData = "";

            FtUtil.log_i(CLASS_NAME, "handleCommand", "Test NV - " + nvArgs[0]);

            try {
                // Each test item sends a request and sleeps so the test app can write the file
                // before it is read. Charge items send nothing, because startChargeTest writes
                // their files. Unknown items return NA without reading any file.
                switch (Integer.parseInt(nvArgs[0])) {

                    case NV_O_TSP_DRAWING:
                        // TSP_DRAWING is not in hasData, so no file is created for it at session
                        // start.
                        intent.putExtra("item", NV_O_TSP_DRAWING);
                        mContext.sendBroadcast(intent);
                        Thread.sleep(RESPONSE_WAIT_TIME);
                        break;
                    case NV_O_MOTOR:
                        // For "405_3" this gives 3000 ms, and the total sleep is 3100 ms.
                        waitTime = Integer.parseInt(nvArgs[1]) * 1000;
                        intent.putExtra("item", NV_O_MOTOR);
                        intent.putExtra("time", waitTime);
                        mContext.sendBroadcast(intent);
                        Thread.sleep(RESPONSE_WAIT_TIME + waitTime);
                        break;
                    case NV_O_KEY_TEST:
                        intent.putExtra("item", NV_O_KEY_TEST);
                        mContext.sendBroadcast(intent);
                        Thread.sleep(RESPONSE_WAIT_TIME);
                        break;
                    case NV_O_PROXIMITY:
                        intent.putExtra("item", NV_O_PROXIMITY);
                        mContext.sendBroadcast(intent);
                        Thread.sleep(RESPONSE_WAIT_TIME);
                        break;
                    case NV_O_LIGHT:
                        intent.putExtra("item", NV_O_LIGHT);
                        mContext.sendBroadcast(intent);
                        Thread.sleep(RESPONSE_WAIT_TIME);
                        break;
                    case NV_O_ACSENSOR:
                        waitTime = Integer.parseInt(nvArgs[1]) * 1000;
                        intent.putExtra("item", NV_O_ACSENSOR);
                        intent.putExtra("time", waitTime);
                        mContext.sendBroadcast(intent);
                        Thread.sleep(RESPONSE_WAIT_TIME + waitTime);
                        break;
                    case NV_O_CHARGE:
                    case NV_O_WIRELESS_CHARGE:
                    case NV_O_DIRECT_CHARGE:
                        break;
                    default:
                        return responseNA();
                }
            } catch (InterruptedException e) {
                // An interrupt only cuts the sleep short; the file is still read.
                e.printStackTrace();
            }

            BufferedReader reader;
            String path = Support.Kernel.getFilePath("SECEFS_OQCSBFTT_DIRECTORY");
            FileInputStream inputStream = null;
            // The file is named by the raw item text, for example path + "/405".
            File file = new File(path + "/" + nvArgs[0]);
            String line;
            try {
                inputStream = new FileInputStream(file);
                reader = new BufferedReader(new InputStreamReader(inputStream));

                // Lines are joined without separators. A missing file raises
                // FileNotFoundException, which leaves resData empty.
                while ((line = reader.readLine()) != null) {
                    resData += line;
                }
                // The finally block closes the stream again, which also covers the exception path.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    FtUtil.log_e(e);
                }
            }

            retStr = responseString(args[0], resData);
        } else {
            retStr = responseNA();
            return retStr;
        }
        return retStr;
    }

    /**
     * Runs on a new thread so the battery broadcast callback returns at once; the thread reads
     * isDirectCharge, mChargeItem and mChargeStartDelay when it runs.
     */
    public void startChargeTest() {
        Thread thread = new Thread(new Runnable() {
            // A field of the Runnable, so finally can close the stream opened on either the
            // early-return path or the normal path.
            FileOutputStream outputStream = null;

            @Override
            public void run() {
                String test_result;
                int i;

                try {
                    int current;
                    int maxIndex = 0;
                    int minIndex = 0;
                    int maxValue = Integer.MIN_VALUE;
                    int minValue = Integer.MAX_VALUE;
                    int[] values = new int[CHARGE_CURRENT_MEASURE_COUNT];
                    if (isDirectCharge) {
                        int count = DIRECT_CHARGE_CONNECT_TIME;
                        // The status is polled at most 15 times; count reaches 0 only after the
                        // 15th failed poll and its sleep, and then "-1" is written to the item
                        // file, which finally closes.
                        while (count-- > 0) {
                            if ("1".equals(Support.Kernel.read("DIRECT_CHARGE_STATUS"))) {
                                FtUtil.log_d(CLASS_NAME, "Direct charge is connected");
                                break;
                            }
                            Thread.sleep(500);
                            if (count == 0) {
                                FtUtil.log_d(CLASS_NAME, "Not a direct charge connection");
                                String path = Support.Kernel.getFilePath("SECEFS_OQCSBFTT_DIRECTORY");
                                outputStream = new FileOutputStream(path + "/" + mChargeItem);
                                outputStream.write("-1".getBytes());
                                return;
                            }

                        }
                    }

                    FtUtil.log_i(CLASS_NAME, "startChargeTest", "LCD off");
                    // The partial wake lock keeps the CPU running for the sampling loop while the
                    // screen is turned off.
                    mModulePower.doPartialWakeLock(true);
                    mModulePower.doWakeLock(false);
                    if (Support.Feature.getBoolean("NEED_LPA_MODE_SET", true)) {
                        mModuleDevice.setLPAmode(ModuleDevice.LPA_MODE_DISABLE);
                    }
                    mModulePower.setScreenState(false);

                    FtUtil.log_d(CLASS_NAME, "onReceive", "delay for " + mChargeStartDelay + " ms to read VBUS");
                    // A start delay below 400 ms makes the sleep negative, which throws
                    // IllegalArgumentException; the catch below handles it and no file is written.
                    Thread.sleep(mChargeStartDelay - CHARGE_CURRENT_MEASURE_PERIOD);

                    for (i = 0; i < CHARGE_CURRENT_MEASURE_COUNT; i++) {

                        Thread.sleep(CHARGE_CURRENT_MEASURE_PERIOD);
                        current = Integer.parseInt(Support.Kernel.read("HV_CHARGE_CURRENT"));
                        // For example, 1500 stays 1500 mA and 1500000 becomes 1500 mA.
                        if (current < 10000 && current > -10000) {
                            // unit is mA
                            values[i] = current;
                        } else {
                            // unit is uA
                            values[i] = current / 1000;
                        }

                        // On ties the max keeps the first index and the min the last, so the two
                        // differ even when all five values are equal and three values are written.
                        if (values[i] > maxValue) {
                            maxValue = values[i];
                            maxIndex = i;
                        }

                        if (values[i] <= minValue) {
                            minValue = values[i];
                            minIndex = i;
                        }
                        FtUtil.log_i(CLASS_NAME, "startChargeTest", "current value: " + values[i]);
                    }

                    // Example: the values 1500, 1520, 1480, 1510, 1490 give maxIndex 1 and
                    // minIndex 2, so the result is "1500,1510,1490".
                    test_result = "";
                    for (i = 0; i < CHARGE_CURRENT_MEASURE_COUNT; i++) {
                        if (i == maxIndex || i == minIndex) {
                            continue;
                        }
                        test_result += values[i] + ",";
                    }
                    test_result = test_result.substring(0, test_result.length() - 1);

                    String path = Support.Kernel.getFilePath("SECEFS_OQCSBFTT_DIRECTORY");
                    // Overwrites the item's file; AT+OQCSBFTT=1,1,0 returns this file's contents
                    // later.
                    outputStream = new FileOutputStream(path + "/" + mChargeItem);
                    outputStream.write(test_result.getBytes());
                } catch (Exception e) {
                    // Any failure, whether parsing, sleeping or I/O, is only printed, and the file
                    // keeps whatever it held before.
                    e.printStackTrace();
                } finally {
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                        FtUtil.log_e(e);
                    }
                }
            }
        });

        thread.start();
    }
}

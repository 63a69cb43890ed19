/*
 * Serves the CHIPIDTT AT command. It returns chip identifiers and the battery type at once, stores
 * a battery type, or forwards camera tests whose results arrive later. For a camera test,
 * handleCommand registers mReceiver and then calls sendCameraBroadcast, which saves the first
 * argument in returnArgu. When the ACTION_TEST_STATUS reply comes, mReceiver writes the result
 * tagged with that argument. Commands are refused unless the device runs a factory binary or its
 * first API level is at least 28.
 */
package com.sec.factory.aporiented.athandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemProperties;

import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.io.IOException;

public class AtChipIdtt extends AtCommandHandler {

    public AtChipIdtt(Context context, ResponseWriter writer) {
        super(context);
        CMD_NAME = "CHIPIDTT";
        CLASS_NAME = AtChipIdtt.class.getSimpleName();
        NUM_ARGS = 4;
        this.writer = writer;
    }

    /**
     * Holds the first argument of the latest camera broadcast, which tags the asynchronous reply;
     * it starts as "1" and is static, so instances share it.
     */
    private static String returnArgu = "1";

    /**
     * A single receiver object is reused for every camera request, and it is re-registered each
     * time startReceiver runs.
     */
    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver unregisters before reading the intent, so each registration yields at
            // most one written reply.
            stopReceiver(mReceiver);
            String mAction = intent.getAction();

            FtUtil.log_d(CLASS_NAME, "onReceive", "mAction : " + mAction);

            if ("com.sec.factory.camera.ACTION_TEST_STATUS".equals(mAction)) {
                FtUtil.log_d(CLASS_NAME, "onReceive", "ACTION_TEST_STATUS");
                String actionResult = intent.getStringExtra("result");

                FtUtil.log_d(CLASS_NAME, "onReceive", "actionResult : " + actionResult);

                writer.write(responseString(returnArgu, actionResult));
            }
        }
    };

    /**
     * Runs cmd through sh -c, prefixed by the DEVICE_ROOT system property, and blocks until the
     * process ends. It returns 1 once the process finishes without inspecting its exit status, or
     * -1 if starting or waiting throws.
     */
    int DoShellCmd(String cmd) {
        Runtime mRuntime = Runtime.getRuntime();
        FtUtil.log_d(CLASS_NAME, "DoShellCmd", "cmd = " + cmd);
        String[] command = new String[3];
        // With the property unset, the default "" yields the path "/system/bin/sh".
        command[0] = System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/system/bin/sh";
        command[1] = "-c";
        command[2] = cmd;
        try {
            Process proc;
            FtUtil.log_d(CLASS_NAME, "DoShellCmd", "exec command");
            proc = mRuntime.exec(command);
            proc.waitFor();
            FtUtil.log_d(CLASS_NAME, "DoShellCmd", "exec done");
        } catch (IOException io) {
            FtUtil.log_e(CLASS_NAME, "DoShellCmd", "DoShellCmd - IOException" + io);
            return -1;
        } catch (SecurityException se) {
            FtUtil.log_e(CLASS_NAME, "DoShellCmd", "SecurityException" + se);
            return -1;
        } catch (InterruptedException ie) {
            FtUtil.log_e(CLASS_NAME, "DoShellCmd", "InterruptedException" + ie);
            return -1;
        }
        FtUtil.log_d(CLASS_NAME, "DoShellCmd", "DoShellCmd done");
        return 1;
    }

    public void startReceiver() {
        IntentFilter mIntentFilter = new IntentFilter();
        FtUtil.log_d(CLASS_NAME, "startReceiver", "User binary Test");
        mIntentFilter.addAction("com.sec.factory.camera.ACTION_TEST_STATUS");
        FtUtil.log_d(CLASS_NAME, "startReceiver", "request to register mReceiver - start");
        context.registerReceiver(mReceiver, mIntentFilter);
        FtUtil.log_d(CLASS_NAME, "startReceiver", "request to register mReceiver - done");
    }

    /**
     * returnArgu is set before sending, so the reply handled by mReceiver carries this command's
     * first argument.
     */
    private void sendCameraBroadcast(final String[] argv) {
        returnArgu = argv[0];
        Intent intent = new Intent("com.sec.samsungtest.ACTION_CAMERATEST");
        intent.putExtra("testtype", "CHIPIDTT");
        intent.putExtra("arg1", argv[0]);
        intent.putExtra("arg2", argv[1]);
        intent.putExtra("arg3", argv[2]);
        intent.putExtra("arg4", argv[3]);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FtUtil.log_d(CLASS_NAME, "sendCameraBroadcast", "CHIPIDTT="
                + argv[0] + "," + argv[1] + "," + argv[2] + "," + argv[3]);
        // Only receivers holding the camera-script permission get this broadcast.
        context.sendBroadcast(intent, "com.sec.factory.cameralyzer.PERMISSION_CAMERASCRIPT");
    }

    public synchronized String handleCommand(String[] argv) {
        String response = null;

        // Defaults to 0 when the property is missing, which fails the level-28 check below.
        int firstApiLevel = SystemProperties.getInt("ro.product.first_api_level", 0);
        FtUtil.log_d(CLASS_NAME, "handleCommand", "firstApiLevel:" + firstApiLevel);

        if (argv.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }

        // For example, a non-factory build with first API level 27 gets responseNA, while the same
        // build at level 28 continues.
        if (!FtUtil.isFactoryBinary() && firstApiLevel < 28) {
            return responseNA();
        }

        // Camera sub-commands return null here; their answer is written later by mReceiver.
        if (checkArgu(argv, new String[]{"1", "0", "0", "0"})) {
            startReceiver();
            sendCameraBroadcast(argv);
        } else if (checkArgu(argv, new String[]{"1", "0", "0", "1"})) {
            startReceiver();
            sendCameraBroadcast(argv);
        } else if (checkArgu(argv, new String[]{"1", "0", "0", "2"})) {
            startReceiver();
            sendCameraBroadcast(argv);
        } else if (checkArgu(argv, new String[]{"1", "0", "0", "3"})) {
            startReceiver();
            sendCameraBroadcast(argv);
        } else if (checkArgu(argv, new String[]{"1", "0", "0", "4"})) {
            startReceiver();
            sendCameraBroadcast(argv);
        } else if (checkArgu(argv, new String[]{"1", "0", "1", "0"})) {
            // Identifier reads answer at once, with NG when the module returns null.
            String otpData = mModuleCommon.getOctaID();
            if (otpData != null)
                response = responseString(argv[0], otpData);
            else
                response = responseNG(argv[0]);
        } else if (checkArgu(argv, new String[]{"1", "0", "1", "1"})) {
            String otpData = mModuleCommon.getSubOctaID();
            if (otpData != null)
                response = responseString(argv[0], otpData);
            else
                response = responseNG(argv[0]);
        } else if (checkArgu(argv, new String[]{"1", "0", "1", "2"})) {
            // The DDI chip ID reads also require a factory binary, even on devices that passed the
            // API-level gate.
            if (FtUtil.isFactoryBinary()) {
                String otpData = mModuleCommon.getDDIChipID();
                if (otpData != null)
                    response = responseString(argv[0], otpData);
                else
                    response = responseNG(argv[0]);
            } else {
                response = responseNA();
            }
        } else if (checkArgu(argv, new String[]{"1", "0", "1", "3"})) {
            if (FtUtil.isFactoryBinary()) {
                String otpData = mModuleCommon.getDDIChipID2();
                if (otpData != null)
                    response = responseString(argv[0], otpData);
                else
                    response = responseNG(argv[0]);
            } else {
                response = responseNA();
            }
        } else if (checkArgu(argv, new String[]{"1", "0", "2", "0"})) {
            String otpData = mModuleCommon.getApChipID();
            if (otpData != null)
                response = responseString(argv[0], otpData);
            else
                response = responseNG(argv[0]);
        } else if (checkArgu(argv, new String[]{"1", "0", "2", "1"})) {
            String otpData = mModuleCommon.getApChipID2();
            if (otpData != null)
                response = responseString(argv[0], otpData);
            else
                response = responseNG(argv[0]);
        } else if (checkArgu(argv, new String[]{"1", "0", "2", "2"})) {
            String otpData = mModuleCommon.getApChipLotID();
            if (otpData != null)
                response = responseString(argv[0], otpData);
            else
                response = responseNG(argv[0]);
        } else if (checkArgu(argv, new String[]{"1", "0", "3", "0"})) {
            String otpData = Support.Kernel.read("FACTORY_BATT_TYPE");
            // An empty battery type counts as missing and gives NG, just as null does.
            if (otpData != null && !otpData.equals(""))
                response = responseString(argv[0], otpData);
            else
                response = responseNG(argv[0]);
        } else if (checkArgu(argv, new String[]{"1", "0", "4", "2"})) {
            startReceiver();
            sendCameraBroadcast(argv);
        } else if (checkArgu(argv, new String[]{"1", "0", "5", "1"})) {
            startReceiver();
            sendCameraBroadcast(argv);
        }
        // [START]Set FACTORY_BATT_TYPE
        else if (checkArgu(argv, new String[]{"2", "0", "3"})) {
            // The new battery type is the fourth argument, and the OK or NG reply follows the
            // boolean returned by writeNsync.
            if (Support.Kernel.writeNsync("FACTORY_BATT_TYPE", argv[3]))
                response = responseOK(argv[0]);
            else
                response = responseNG(argv[0]);
            // [END]Set FACTORY_BATT_TYPE
        } else {
            response = responseNA();
        }

        return response;
    }
}

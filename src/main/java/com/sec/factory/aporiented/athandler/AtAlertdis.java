/*
 * Handles ALERTDIS 0,1,0, which deletes cell broadcast messages. On SDK levels above 29 it clears
 * the cell broadcast receiver package with a shell pm clear and answers OK when the output
 * contains Success. On older levels it registers mReceiver, sends a request broadcast to the
 * configured messaging package and returns null. The receiver later writes OK or NG through the
 * ResponseWriter when the app replies.
 */
package com.sec.factory.aporiented.athandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.samsung.android.feature.SemCscFeature;
import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AtAlertdis extends AtCommandHandler {
    private final String INTENT_REQUEST_DELETE_MSG = "com.samsung.intent.action.CUSTOMER_TEST_REQUEST";
    private final String INTENT_RESPONSE_DELETE_MSG = "com.samsung.intent.action.CUSTOMER_TEST_RESPONSE";
    private final String returnArgu = "0";
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            FtUtil.log_d(AtAlertdis.this.CLASS_NAME, "mReceiver", "ACTION : " + action);
            if (action.equals("com.samsung.intent.action.CUSTOMER_TEST_RESPONSE")) {
                String command = intent.getStringExtra("command");
                String param = intent.getStringExtra("param");
                String mode = intent.getStringExtra("mode");
                String result = intent.getStringExtra("result");
                // Only a reply matching this command, parameter and the app_to_factory direction
                // writes a response; any other reply on this action is dropped, and the receiver
                // is still unregistered.
                if ("ALERTDIS".equals(command) && "0,1,0".equals(param) && "app_to_factory".equals(mode)) {
                    if ("OK".equals(result)) {
                        FtUtil.log_d(AtAlertdis.this.CLASS_NAME, "onReceive", "OK");
                        // Uses the fixed argument 0, the same value returnArgu holds, because the
                        // command's args are not available in this callback.
                        AtAlertdis.this.writer.write(AtAlertdis.this.responseOK("0"));
                    } else {
                        FtUtil.log_d(AtAlertdis.this.CLASS_NAME, "onReceive", "NG");
                        AtAlertdis.this.writer.write(AtAlertdis.this.responseNG("0"));
                    }
                }
                AtAlertdis atAlertdis = AtAlertdis.this;
                atAlertdis.stopReceiver(atAlertdis.mReceiver);
            }
        }
    };

    public AtAlertdis(Context context, ResponseWriter responseWriter) {
        super(context);
        this.CMD_NAME = "ALERTDIS";
        this.CLASS_NAME = "AtAlertdis";
        this.NUM_ARGS = 3;
        this.writer = responseWriter;
    }

    @Override
    public void startReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samsung.intent.action.CUSTOMER_TEST_RESPONSE");
        this.context.registerReceiver(this.mReceiver, intentFilter);
    }

    // Clears the cell broadcast receiver data and returns the first output line of the command
    public String deleteMSG() {
        // The shell path is prefixed with the DEVICE_ROOT system property.
        String[] command = {System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/system/bin/sh", "-c", "pm clear com.google.android.cellbroadcastreceiver"};
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            process = Runtime.getRuntime().exec(command);
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Only the first output line is read, and handleCommand checks it for Success; if the
            // command prints nothing, null comes back.
            return bufferedReader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                if (process != null) {
                    // The process is destroyed in finally whether or not a line was read.
                    process.destroy();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized String handleCommand(String[] args) {
        String response = null;
        // Exactly NUM_ARGS arguments are accepted, or one more under STAGE_PARALLEL.
        if (args.length != (STAGE_PARALLEL ? this.NUM_ARGS + 1 : this.NUM_ARGS)) {
            return responseNA();
        }
        if (checkArgu(args, new String[]{"0", "1", "0"})) {
            // Above SDK 29 the outcome is known before returning; below it the reply comes
            // asynchronously.
            if (Build.VERSION.SDK_INT > 29) {
                String result = deleteMSG();
                FtUtil.log_i(this.CLASS_NAME, "handleCommand", "Executing result : " + result);
                if (result != null && result.contains("Success")) {
                    response = responseOK(args[0]);
                } else {
                    response = responseNG(args[0]);
                }
            } else {
                // The CSC feature names the package that receives the request; an empty value
                // falls back to the default messaging package.
                String packageName = SemCscFeature.getInstance().getString("CscFeature_RIL_ConfigCellBroadcastReceiverPkg");
                if (TextUtils.isEmpty(packageName)) {
                    packageName = "com.samsung.android.messaging";
                }
                // The result arrives asynchronously through mReceiver
                startReceiver();
                Intent intent = new Intent("com.samsung.intent.action.CUSTOMER_TEST_REQUEST");
                intent.setPackage(packageName);
                intent.putExtra("command", "ALERTDIS");
                intent.putExtra("param", "0,1,0");
                intent.putExtra("mode", "factory_to_app");
                FtUtil.log_d(this.CLASS_NAME, "Send the intent to delete CMAS MSG");
                this.context.sendBroadcast(intent);
            }
        }
        // response stays null for the broadcast path and for any argument pattern other than
        // 0,1,0.
        return response;
    }
}

/*
 * Handles vibrator factory commands. handleCommand gates on the argument count, the
 * SUPPORT_VIBRATOR feature and a first API level of at least 28, then starts or stops vibration
 * through mModuleDevice, checks the motor type, or plays a custom pattern. Sub-command "0 6"
 * starts MotorService and returns null; mReceiver then waits for the done broadcast, reads the
 * motor log file, writes the result through the writer, unregisters itself and stops the service.
 * Sub-command "0 5" reads the same log directly, and the "0 5", "0 7" and "3" commands are
 * accepted only on a factory binary.
 */
package com.sec.factory.aporiented.athandler;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemProperties;

import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.modules.MotorService;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.io.File;

public class AtVibrtest extends AtCommandHandler {

    /**
     * Action that MotorService is expected to broadcast when it finishes; startReceiver listens
     * only for this action.
     */
    private static final String MOTORSERVICE_DONE = "com.sec.factory.MotorService.DONE";
    /**
     * The timing and amplitude arrays pair up element by element: an entry of 0 at amplitude 0,
     * then 5000 at amplitude 255.
     */
    private final long[] FEED_BACK_PATTERN = {0, 5000};
    private final int[] FEED_BACK_AMPLITUDE = {0, 255};
    /**
     * Static, so the started service's component is shared by all handler instances;
     * stopMotorService clears it, which makes a second stop do nothing.
     */
    private static ComponentName mMotorServiceComponentName = null;
    /**
     * Relative path read both by the "0 5" command and by mReceiver after the done broadcast.
     */
    private File motorDataFile = new File("data/log/MOTOR_Data.log");

    public AtVibrtest(Context context, ResponseWriter writer) {
        super(context);
        CMD_NAME = "VIBRTEST";
        CLASS_NAME = "AtVibrtest";
        NUM_ARGS = 2;
        this.writer = writer;
    }

    @Override
    public synchronized String handleCommand(String[] args) {
        String strRet = null;
        // The property defaults to 0 when absent, which is below 28 and so answers NA.
        int firstApiLevel =  SystemProperties.getInt("ro.product.first_api_level", 0);

        FtUtil.log_d(CLASS_NAME, "handleCommand", "firstApiLevel:" + firstApiLevel);

        // SUPPORT_VIBRATOR defaults to true, so only an explicit false disables the command.
        if (args.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)|| !Support.Feature.getBoolean("SUPPORT_VIBRATOR", true)) {
            strRet = responseNA();
        } else if (firstApiLevel < 28) {
            strRet = responseNA();
        } else if (checkArgu(args, new String[]{"0", "0"})) { //VIBRTEST "0" "0"
            FtUtil.log_d(CLASS_NAME, "handleCommand", "start vibrate cmd");
            mModuleDevice.startVibrate(FEED_BACK_PATTERN, FEED_BACK_AMPLITUDE);
            strRet = responseOK(args[0]);
        } else if (checkArgu(args, new String[]{"0", "1"}) || checkArgu(args, new String[]{"0", "3"})) { //VIBRTEST "0" "1" or "0" "3"
            FtUtil.log_d(CLASS_NAME, "handleCommand", "stop vibrate cmd");
            mModuleDevice.stopVibrate();
            strRet = responseOK(args[0]);
        } else if (checkArgu(args, new String[]{"0", "6"})) {
            // strRet stays null here; mReceiver writes the answer once MotorService reports done.
            startMotorService();
        } else if (FtUtil.isFactoryBinary()) {   //only supported on factory binary

            if (checkArgu(args, new String[]{"0", "5"})) {
                String data = Support.Kernel.readFromPath(motorDataFile.getPath(), true);
                String retStr = "";

                // A missing file (null) and an empty file both answer NONE.
                if (data != null) {
                    if ("".equals(data)) {
                        strRet = responseString(args[0], "NONE");
                    } else {
                        String[] tempList = data.split(",");
                        // The last comma field is a pass flag that is dropped from the list; for
                        // example, "12,34,P" gives "OK_1,12,34" and "12,34,F" gives "NG_1,12,34".
                        if ("P".equals(tempList[tempList.length - 1])) {
                            retStr = retStr + "OK_" + 1;
                        } else {
                            retStr = retStr + "NG_" + 1;
                        }

                        for(int i = 0 ; i < tempList.length - 1 ; ++i) {
                            retStr += "," + tempList[i];
                        }
                        strRet = responseString(args[0], retStr);
                    }
                } else {
                    strRet = responseString(args[0], "NONE");
                }
            } else if (checkArgu(args, new String[]{"0", "7"})) {
                // Only these five linear motor types answer OK; any other type, or null, answers
                // NG.
                String motorType = Support.Kernel.read("THE_DEVICE_MOTOR_TYPE");
                if ("LINEAR_INDEX".equals(motorType) || "LINEAR_1030".equals(motorType) ||
                        "LINEAR_INDEX_RC".equals(motorType) || "LINEAR_ACTIVE".equals(motorType)
                        || "LINEAR_WATCH".equals(motorType)) {
                    strRet = responseOK(args[0]);
                } else {
                    strRet = responseNG(args[0]);
                }
            } else if (checkArgu(args, new String[]{"3"})) {
                // args[1] holds three '_'-separated numbers, with the second becoming the leading
                // timing and the first the following one; for example, "3000_100_200" gives the
                // pattern {100, 3000} and the amplitudes {0, 200}.
                long[] feedback_Pattern = new long[2];
                int[] feedback_Amplitude = new int[2];
                if (args[1] != null) {
                    //expects three '_'-separated values
                    String[] values = args[1].split("_");
                    if (values.length == 3) {
                        try {
                            feedback_Pattern[0] = Long.parseLong(values[1]);
                            feedback_Pattern[1] = Long.parseLong(values[0]);
                            feedback_Amplitude[0] = 0;
                            feedback_Amplitude[1] = Integer.parseInt(values[2]);
                            mModuleDevice.startVibrate(feedback_Pattern, feedback_Amplitude);
                            strRet = responseOK(args[0]);
                        } catch (NumberFormatException e) {
                            // Any non-numeric part answers NG without starting a vibration.
                            strRet = responseNG(args[0]);
                        }
                    } else {
                        strRet = responseNG(args[0]);
                    }
                } else {
                    strRet = responseNG(args[0]);
                }
            } else {
                strRet = responseNA();
            }
        } else {
            strRet = responseNA();
        }
        return strRet;
    }
    /**
     * The receiver is registered before the service starts so the done broadcast is not missed;
     * isAutoResponse is passed to the service as an extra.
     */
    private void startMotorService() {
        startReceiver();
        FtUtil.log_i(CLASS_NAME, "startMotorService", null);
        Intent i = new Intent(context, MotorService.class);
        i.putExtra("isAutoResponse", true);
        // startService returns the started component, or null if none was found, in which case
        // stopMotorService does nothing.
        mMotorServiceComponentName = context.startService(i);
    }

    private void stopMotorService() {
        FtUtil.log_i(CLASS_NAME, "stopMotorService", null);
        if (mMotorServiceComponentName != null) {
            Intent i = new Intent();
            i.setComponent(mMotorServiceComponentName);
            boolean result = context.stopService(i);
            FtUtil.log_i(CLASS_NAME, "stopMotorService", "StopService result " + result);
            mMotorServiceComponentName = null;
        }
    }

    @Override
    public void startReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MOTORSERVICE_DONE);
        context.registerReceiver(mReceiver, filter);
    }

    public BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            FtUtil.log_d(CLASS_NAME, "onReceive", action);
            if (MOTORSERVICE_DONE.equals(action)) {
                String data = Support.Kernel.readFromPath(motorDataFile.getPath(), true);

                // A missing file answers "NG_NO FILE" and an empty file answers "NG_NO DATA".
                if (data != null) {
                    if ("".equals(data)) {
                        writer.write(responseString("0", "NG_NO DATA"));
                    } else {
                        String[] result = data.split(",");

                        // Fewer than three comma fields also answers NG_NO DATA; otherwise only
                        // the first three fields are reported, so "1,2,3,P" gives "OK_1,2,3".
                        if (result.length < 3 || result[0] == null || result[1] == null || result[2] == null) {
                            writer.write(responseString("0", "NG_NO DATA"));
                        } else {
                            writer.write(responseString("0", "OK_" + result[0] + "," + result[1] + "," + result[2]));
                        }
                    }
                } else {
                    writer.write(responseString("0", "NG_NO FILE"));
                }
                // Cleanup runs after any of the written answers, so each handled done broadcast is
                // followed by one unregister and one service stop.
                stopReceiver(mReceiver);
                stopMotorService();
            }
        }
    };
}

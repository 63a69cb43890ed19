/*
 * Handles the TSPPTEST factory command by checking the argument count, matching the argument
 * triple in a long if/else chain, and driving the touch panel through ModuleTouchScreen,
 * ModuleDevice, the force-touch module and kernel nodes before formatting a reply with responseOK,
 * responseNG, responseNA or responseString. The calibration commands (0,6,0, 0,6,5 and 0,9), which
 * write NV items through setTSPTestNV and may broadcast UIupdateNV, and the force-touch launch
 * (3,2,3) are handled on every binary. All other commands are reached only when
 * FtUtil.isFactoryBinary() is true. On devices with more than one panel, many branches select a
 * panel with TSP_ID__SELECT_TSP ("0" or "1") and restore it with "-1" afterwards, and some also
 * switch a panel enable node on and later back off. The open/short commands 3,0,7 and 3,0,8 reply
 * asynchronously: handleCommand registers mTestResultReceiver, and its onReceive writes the reply
 * through writer and unregisters itself.
 */
package com.sec.factory.aporiented.athandler;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.SystemProperties;
import android.util.Log;

import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.app.ui.UIDisplayBG;
import com.sec.factory.app.ui.UIVrrDisptestActivity;
import com.sec.factory.modules.ForceTouchSelfTestHandler;
import com.sec.factory.modules.ModuleDevice;
import com.sec.factory.modules.ModuleTouchScreen;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.NVAccessor;
import com.sec.xmldata.support.Support;

/**
 * Command handler for TSPPTEST; each instance keeps the context and the ResponseWriter it was
 * built with, and handleCommand is synchronized on the instance so two commands on one handler
 * never interleave their panel selection and restore steps.
 */
public class AtTspptestStandard extends AtCommandHandler {
    /**
     * Same context passed to super; used here to register the result receiver, send broadcasts,
     * start activities and open SharedPreferences, while a few branches use the inherited context
     * field instead.
     */
    private final Context mContext;
    /**
     * The IntentFilter in startReceiver and the action test in onReceive both use this constant,
     * so the receiver only reacts to this one broadcast.
     */
    private static final String ACTION_TSP_OPEN_SHORT_RESULT = "com.android.samsungtest.ACTION_TSP_OPEN_SHORT_RESULT";
    public static final int NO_VALUE = -1;
    /**
     * NV item ids passed to NVAccessor.setNV: NV_TSPCAL and NV_TSPCAL2 record the main and second
     * panel calibration, and NV_TSPSELF and NV_TSPSELF2 are reset to NOTEST before the matching
     * calibration runs.
     */
    public static final int NV_TSPCAL = 132;
    public static final int NV_TSPSELF = 287;
    public static final int NV_TSPCAL2 = 272;
    public static final int NV_TSPSELF2 = 288;
    /**
     * Byte values written into the NV items; setTSPTestNV logs them as ints, so 'N' shows as 78
     * and 'P' as 80.
     */
    public static final byte NOTEST = 'N';
    public static final byte PASS = 'P';
    /**
     * Values for the TEST_TYPE extra sent to UIDisplayBG by displayScreen; DISPLAY_WHITE is chosen
     * when the SUPPORT_TSPCAL_WHITE feature is on, otherwise DISPLAY_BLACK.
     */
    public static final int DISPLAY_WHITE = 1;
    public static final int DISPLAY_BLACK = 2;
    /**
     * Broadcast action used by UIupdateNV to carry an NV id and value.
     */
    public static final String UI_DATE_NV = "com.sec.factory.UIupdateNV";
    /**
     * Values for the TEST_SPEED extra in displaySetting; they are not the same numbers as the mode
     * prefix passed to calibration, where a high-speed mode sends "1" and a normal mode sends "2".
     */
    private static final int NORMAL_SPEED = 0;
    private static final int ALWAYS_HIGH_SPEED = 2;
    /**
     * Values for the TEST_RATE extra in displaySetting; the same number is also the second field
     * of the calibration argument, so H120 gives TEST_RATE 120 and the argument "1,120".
     */
    private static final int DISPLAY_REFRESHRATE_60HZ = 60;
    private static final int DISPLAY_REFRESHRATE_120HZ = 120;
    
    // receives the open short test result
    private BroadcastReceiver mTestResultReceiver =
            new BroadcastReceiver() {
                // Runs when the open/short test broadcast arrives, after startReceiver registered
                // it from the 3,0,7 or 3,0,8 branch, and writes the delayed reply through writer
                // with "3" as the response tag.
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only the open/short result action produces a reply; stopReceiver at the end
                    // still runs for any action, so the receiver is removed after the first
                    // broadcast it gets.
                    if (ACTION_TSP_OPEN_SHORT_RESULT.equals(intent.getAction())) {
                        String status = intent.getStringExtra("STATUS");
                        String data = intent.getStringExtra("DATA");
                        FtUtil.log_d(CLASS_NAME, "onReceive", "status : " + status + ", data : " + data);

                        // A broadcast without a VERSION extra is reported as version "1", matching
                        // the default used by the 3,0,6 and 3,0,9 stored-result reads.
                        String version = intent.getStringExtra("VERSION");
                        if (version == null) {
                            version = "1";
                        }

                        // STATUS is compared ignoring case, but the reply always uses upper case;
                        // for example status "ok", no version and data "3,4" writes "OK,1,3,4". A
                        // status that is neither OK nor NG writes nothing, yet the receiver is
                        // still unregistered below.
                        if ("OK".equalsIgnoreCase(status)) {
                            writer.write(
                                    responseString("3", "OK," + version + "," + data));
                        } else if ("NG".equalsIgnoreCase(status)) {
                            writer.write(
                                    responseString("3", "NG," + version + "," + data));
                        }
                    }
                    // Unregistering here makes each successful 3,0,7 or 3,0,8 request yield at
                    // most one asynchronous reply; the next request must register again through
                    // startReceiver.
                    stopReceiver();
                }
            };
    
    /**
     * Sets the command name and class name used in logs and replies, and NUM_ARGS, then keeps
     * writer so the broadcast receiver can send its reply after handleCommand has returned.
     */
    public AtTspptestStandard(Context ctx, ResponseWriter writer) {
        super(ctx);
        CMD_NAME = "TSPPTEST";
        CLASS_NAME = "AtTspptestStandard";
        // handleCommand accepts exactly NUM_ARGS elements, or NUM_ARGS + 1 when STAGE_PARALLEL is
        // set.
        NUM_ARGS = 3;

        mContext = ctx;
        this.writer = writer;
    }

    /**
     * receive open short test result
     */
    @Override
    public void startReceiver() {
        // Called only from the 3,0,7 and 3,0,8 branches, and only after Request15FunctionTest
        // reports that the test started; onReceive undoes this registration through stopReceiver.
        FtUtil.log_d(CLASS_NAME, "startReceiver", "");
        // The filter holds only the open/short result action, so onReceive sees no other
        // broadcasts.
        mContext.registerReceiver(mTestResultReceiver, new IntentFilter(ACTION_TSP_OPEN_SHORT_RESULT));
    }

    /**
     * stop to receive open short test result
     */
    public void stopReceiver() {
        // Called from onReceive once a result broadcast has been handled, so the registration made
        // in startReceiver lasts for one result.
        FtUtil.log_d(CLASS_NAME, "stopReceiver", "");
        mContext.unregisterReceiver(mTestResultReceiver);
    }

    /**
     * Returns the reply string for the matched sub-command, or null when nothing matches or when
     * the reply is sent later by the receiver (3,0,7 and 3,0,8); calibration branches return
     * directly, while the factory branches set resData and fall through to the single return at
     * the end.
     */
    @Override
    public synchronized String handleCommand(String[] arrayCommand) {
        // Stays null unless a branch assigns it, which is what the caller gets back for an unknown
        // argument set.
        String resData = null;
        // +1 for request
        if (arrayCommand.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            // A wrong argument count gets NA before any hardware access or NV write.
            return responseNA();
        }

        // TSP calibration
        if (checkArgu(arrayCommand, new String[] {"0", "6", "0"})) {
            boolean calPass;

            // Upper bound for touch key sensitivity: a reading above it fails the command, a
            // reading equal to it passes; with a spec of 50, a reading of 51 returns NG and 50
            // goes on.
            int keySpecMin = Support.Spec.getInt("TOUCH_KEY_SPEC_MIN");

            // The back key is checked only when its test case is enabled and its key type is
            // exactly "touch"; a physical key skips the sensitivity check.
            boolean checkTskBackKey =
                    Support.TestCase.getEnabled("KEY_TEST_BACK")
                            && "touch".equals(Support.TestCase.getKeyType("KEY_TEST_BACK"));

            // The recent-key check runs when either the recent-apps or the app-switch test case is
            // an enabled touch key, and both use the same sensitivity reading.
            boolean checkTskRecentKey =
                    (Support.TestCase.getEnabled("KEY_TEST_APP_RECENT")
                            && "touch".equals(Support.TestCase.getKeyType("KEY_TEST_APP_RECENT")))
                            || (Support.TestCase.getEnabled("KEY_TEST_APP_SWITCH")
                            && "touch".equals(Support.TestCase.getKeyType("KEY_TEST_APP_SWITCH")));

            if (checkTskBackKey) {
                // The first read only tests for a missing value; the second read supplies the
                // number compared with the spec, so the key is read twice.
                if (ModuleDevice.instance(mContext).readTSKSensitivity(4) == null) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,0", "Fail - TSK Sensitivity Value Read Fail"));
                    return responseNG(arrayCommand[0]);
                }
                if (ModuleDevice.instance(mContext).readTSKSensitivity(4).intValue() > keySpecMin) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,0", "Fail - Key Spec OUT"));
                    return responseNG(arrayCommand[0]);
                }
            }
            if (checkTskRecentKey) {
                if (ModuleDevice.instance(mContext).readTSKSensitivity(187) == null) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,0", "Fail - TSK Sensitivity Value Read Fail"));
                    return responseNG(arrayCommand[0]);
                }
                if (ModuleDevice.instance(mContext).readTSKSensitivity(187).intValue() > keySpecMin) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,0", "Fail - Key Spec OUT"));
                    return responseNG(arrayCommand[0]);
                }
            }

            // Runs only after both key checks passed, so a key failure returns NG without touching
            // NV; from here on the self-test NV item is NOTEST whether calibration passes or
            // fails.
            setTSPTestNV(NV_TSPSELF, NOTEST);

            calPass = true;

            // With two or more panels, panel "0" is selected for the calibration and the selection
            // is put back with "-1" after it; single-panel devices skip both steps.
            if (mModuleTouchScreen.getTspDevCount() > 1) {
                mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__SELECT_TSP, "0");
            }

            // prevent EPEN from tsp calibration command
            mModuleDevice.setEPenDisableMode(true);
            // Shows the full-screen black or white background before calibration;
            // displayPreviousScreen then waits 200 ms and closes it once the calibration call has
            // returned.
            displayScreen();
            String resultCMD;
            // The BINARY_TYPE property decides the calibration type: "factory" in any letter case
            // runs the LCIA calibration, every other value runs the CENT calibration.
            if ("factory".equalsIgnoreCase(Support.Properties.get("BINARY_TYPE"))) {
                resultCMD = mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__RUN_FORCE_CALIBRATION_LCIA, (String) null);
            } else {
                resultCMD = mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__RUN_FORCE_CALIBRATION_CENT, (String) null);
            }
            displayPreviousScreen();
            // The pen is enabled again right after calibration, before the result is judged, so it
            // is restored on both pass and fail.
            mModuleDevice.setEPenDisableMode(false);
            // "NA" fails; otherwise "NG".contains(resultCMD) counts as a failure any result that
            // is a substring of "NG", that is "NG", "N", "G" or the empty string, and every other
            // string passes.
            if ("NA".equals(resultCMD)) {
                calPass = false;
                FtUtil.log_d(CLASS_NAME, "handleCommand", "Calibration FAIL");
            } else {
                if ("NG".contains(resultCMD)) {
                    calPass = false;
                    FtUtil.log_d(CLASS_NAME, "handleCommand", "Calibration FAIL");
                }
            }

            // Pressure touch status is reset to "0" after calibration, whatever the result.
            FtUtil.setPressureTouchStatus("0");
            if (mModuleTouchScreen.getTspDevCount() > 1) {
                mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__SELECT_TSP, "-1");
            }

            // Only a pass writes NV_TSPCAL; a failure leaves that NV item as it was and returns
            // NG. On factory binaries the pass is also broadcast so the UI can show the new value.
            if (calPass) {
                setTSPTestNV(NV_TSPCAL, PASS);
                if (FtUtil.isFactoryBinary()) {
                    UIupdateNV(NV_TSPCAL, PASS);
                }
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,0", "Pass - Calibration"));
                return responseOK(arrayCommand[0]);
            }
            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,0", "Fail - Calibration"));
            return responseNG(arrayCommand[0]);
        } else if (checkArgu(arrayCommand, new String[] {"0", "6", "5"})) {
            // TSP2 calibration
            boolean calPass;
            // Read before the panel count check, but used only when a second panel exists.
            int keySpecMin = Support.Spec.getInt("TOUCH_KEY_SPEC_MIN");

            // Second-panel calibration needs at least two panels; with fewer, the branch skips
            // everything below and answers NA.
            if (mModuleTouchScreen.getTspDevCount() > 1) {
                boolean checkTskBackKey =
                        Support.TestCase.getEnabled("KEY_TEST_BACK")
                                && "touch".equals(Support.TestCase.getKeyType("KEY_TEST_BACK"));

                boolean checkTskRecentKey =
                        (Support.TestCase.getEnabled("KEY_TEST_APP_RECENT")
                                && "touch".equals(Support.TestCase.getKeyType("KEY_TEST_APP_RECENT")))
                                || (Support.TestCase.getEnabled("KEY_TEST_APP_SWITCH")
                                && "touch".equals(Support.TestCase.getKeyType("KEY_TEST_APP_SWITCH")));

                // Same key checks as the 0,6,0 branch, logged with the 0,6,5 command text.
                if (checkTskBackKey) {
                    if (ModuleDevice.instance(mContext).readTSKSensitivity(4) == null) {
                        FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,5", "Fail - TSK Sensitivity Value Read Fail"));
                        return responseNG(arrayCommand[0]);
                    }
                    if (ModuleDevice.instance(mContext).readTSKSensitivity(4).intValue() > keySpecMin) {
                        FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,5", "Fail - Key Spec OUT"));
                        return responseNG(arrayCommand[0]);
                    }
                }

                if (checkTskRecentKey) {
                    if (ModuleDevice.instance(mContext).readTSKSensitivity(187) == null) {
                        FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,5", "Fail - TSK Sensitivity Value Read Fail"));
                        return responseNG(arrayCommand[0]);
                    }
                    if (ModuleDevice.instance(mContext).readTSKSensitivity(187).intValue() > keySpecMin) {
                        FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,5", "Fail - Key Spec OUT"));
                        return responseNG(arrayCommand[0]);
                    }
                }

                // Clears the second panel's self-test NV item only after the key checks passed,
                // just as 0,6,0 does for the main panel.
                setTSPTestNV(NV_TSPSELF2, NOTEST);

                calPass = true;

                // select tsp - tsp 1
                mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__SELECT_TSP, "1");
                // Panel "1" is selected before this block; the try makes sure any exception counts
                // as a failure and re-enables the pen, and the finally restores the selection with
                // "-1" on every path.
                try {
                    // prevent EPEN from tsp calibration command
                    mModuleDevice.setEPenDisableMode(true);
                    displayScreen();

                    String resultCMD;
                    // Same choice as in 0,6,0: LCIA calibration on a factory BINARY_TYPE, CENT
                    // otherwise.
                    if ("factory".equalsIgnoreCase(Support.Properties.get("BINARY_TYPE"))) {
                        resultCMD = mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__RUN_FORCE_CALIBRATION_LCIA, (String) null);
                    } else {
                        resultCMD = mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__RUN_FORCE_CALIBRATION_CENT, (String) null);
                    }
                    displayPreviousScreen();
                    mModuleDevice.setEPenDisableMode(false);

                    // Same pass rule as 0,6,0: "NA" fails, and any substring of "NG" also fails.
                    if ("NA".equals(resultCMD)) {
                        calPass = false;
                        FtUtil.log_d(CLASS_NAME, "handleCommand", "Calibration FAIL");
                    } else {
                        if ("NG".contains(resultCMD)) {
                            calPass = false;
                            FtUtil.log_d(CLASS_NAME, "handleCommand", "Calibration FAIL");
                        }
                    }
                    FtUtil.setPressureTouchStatus("0");
                } catch (Exception e) {
                    // Any exception from display, pen or calibration calls turns the result into a
                    // failure; the pen is re-enabled here because the normal path's re-enable may
                    // not have run.
                    e.printStackTrace();
                    calPass = false;
                    mModuleDevice.setEPenDisableMode(false);
                } finally {
                    // Runs after both the normal path and the exception path, so panel selection
                    // is always restored before the result is reported.
                    mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__SELECT_TSP, "-1");
                }

                // A pass writes NV_TSPCAL2 and, on factory binaries, broadcasts it to the UI; a
                // failure leaves NV_TSPCAL2 unchanged.
                if (calPass) {
                    setTSPTestNV(NV_TSPCAL2, PASS);
                    if (FtUtil.isFactoryBinary()) {
                        UIupdateNV(NV_TSPCAL2, PASS);
                    }
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,5", "Pass - Calibration"));
                    return responseOK(arrayCommand[0]);
                }
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,5", "Fail - Calibration"));
                return responseNG(arrayCommand[0]);
            }
            // Reached only with fewer than two panels.
            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,5", "Fail - TSP2 is not exist"));
            return responseNA();
        } else if (checkArgu(arrayCommand, new String[] {"3", "2", "3"})) {
            // 3,2,3 starts the force touch test activity in another package with TEST_MODE 0; it
            // is handled on every binary, and its reply is returned at the end of the method after
            // the factory check.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.sec.android.app.factorykeystring", "com.sec.android.app.status.ForceTouchTest");
            // CLEAR_TOP with SINGLE_TOP reuses a running instance of the test activity instead of
            // stacking a new one, and NEW_TASK is needed because the start comes from a
            // non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.putExtra("TEST_MODE", 0);

            try {
                // OK means only that the activity started; a missing activity throws
                // ActivityNotFoundException, which is logged and reported as NG.
                context.startActivity(intent);
                resData = responseOK(arrayCommand[0]);
            } catch (ActivityNotFoundException e) {
                FtUtil.log_e(e);
                resData = responseNG(arrayCommand[0]);
            }
        } else if (checkArgu(arrayCommand, new String[] {"0", "9"})) {
            // multi refresh rate calibration, argument is <mode1>_<mode2>
            String[] commands = arrayCommand[2].split("_");
            // The third argument must hold two modes joined by "_", for example "H60_N120" gives
            // mode1 "H60" and mode2 "N120"; without "_" the array has one element and reading
            // commands[1] throws ArrayIndexOutOfBoundsException.
            String mode1 = commands[0];
            String mode2 = commands[1];
            // Starts empty, so an unrecognised mode1 leaves it as "", which the failure check
            // treats as a fail because "NG" contains the empty string.
            String res = "";
            boolean calPass;
            // Same key sensitivity bound as the single-rate calibration: a reading above it fails
            // before any display or NV change.
            int keySpecMin = Support.Spec.getInt("TOUCH_KEY_SPEC_MIN");

            FtUtil.log_d(CLASS_NAME, "Mode1 : " + mode1 + ", Mode2 : " + mode2);

            boolean checkTskBackKey =
                    Support.TestCase.getEnabled("KEY_TEST_BACK")
                            && "touch".equals(Support.TestCase.getKeyType("KEY_TEST_BACK"));

            boolean checkTskRecentKey =
                    (Support.TestCase.getEnabled("KEY_TEST_APP_RECENT")
                            && "touch".equals(Support.TestCase.getKeyType("KEY_TEST_APP_RECENT")))
                            || (Support.TestCase.getEnabled("KEY_TEST_APP_SWITCH")
                            && "touch".equals(Support.TestCase.getKeyType("KEY_TEST_APP_SWITCH")));

            if (checkTskBackKey) {
                if (ModuleDevice.instance(mContext).readTSKSensitivity(4) == null) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,9," + arrayCommand[2], "Fail - TSK Sensitivity Value Read Fail"));
                    return responseNG(arrayCommand[0]);
                }

                // A fresh read is taken after the null check, and it is tested for null again
                // before the comparison.
                Integer tskSensitivity =
                        ModuleDevice.instance(mContext).readTSKSensitivity(4);
                if (tskSensitivity == null || tskSensitivity > keySpecMin) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,9," + arrayCommand[2], "Fail - Key Spec OUT"));
                    return responseNG(arrayCommand[0]);
                }
            }

            if (checkTskRecentKey) {
                // Here the reading is stored once and reused for both the null test and the
                // comparison.
                Integer tskSensitivity =
                        ModuleDevice.instance(mContext).readTSKSensitivity(187);
                if (tskSensitivity == null) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,9," + arrayCommand[2], "Fail - TSK Sensitivity Value Read Fail"));
                    return responseNG(arrayCommand[0]);
                }
                if (tskSensitivity > keySpecMin) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,9," + arrayCommand[2], "Fail - Key Spec OUT"));
                    return responseNG(arrayCommand[0]);
                }
            }

            // On devices with two or more panels, panel "0" is selected for both modes and
            // restored with "-1" after the end broadcast.
            if (mModuleTouchScreen.getTspDevCount() > 1) {
                mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__SELECT_TSP, "0");
            }

            // disable epen
            mModuleDevice.setEPenDisableMode(true);
            // Three calibration paths: a factory binary running pretest uses OUTS, a factory
            // binary outside pretest uses LCIA and first clears NV_TSPSELF, and any other binary
            // uses CENT.
            if ("factory".equalsIgnoreCase(Support.Properties.get("BINARY_TYPE"))) {
                // The property defaults to " ", so a missing property counts as not in pretest;
                // only the exact text "true" selects the OUTS path.
                if (SystemProperties.get("sys.factory.running_pretest", " ").equals("true")) {
                    // Each mode sets the display first and then calibrates with "<prefix>,<rate>":
                    // H modes use ALWAYS_HIGH_SPEED with prefix "1", N modes use NORMAL_SPEED with
                    // prefix "2". For example N120 calls displaySetting(0, 120) and then
                    // calibrates with "2,120".
                    switch (mode1) {
                        case "H60":
                            displaySetting(ALWAYS_HIGH_SPEED, DISPLAY_REFRESHRATE_60HZ);
                            res = mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__RUN_FORCE_CALIBRATION_OUTS, "1,60");
                            break;
                        case "N60":
                            displaySetting(NORMAL_SPEED, DISPLAY_REFRESHRATE_60HZ);
                            res = mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__RUN_FORCE_CALIBRATION_OUTS, "2,60");
                            break;
                        case "H120":
                            displaySetting(ALWAYS_HIGH_SPEED, DISPLAY_REFRESHRATE_120HZ);
                            res = mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__RUN_FORCE_CALIBRATION_OUTS, "1,120");
                            break;
                        case "N120":
                            displaySetting(NORMAL_SPEED, DISPLAY_REFRESHRATE_120HZ);
                            res = mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__RUN_FORCE_CALIBRATION_OUTS, "2,120");
                            break;
                    }
                    // A 100 ms pause after the first mode, before its result is judged and the
                    // second mode starts.
                    FtUtil.Sleep.sleep(100);
                    // A first-mode result of "NA" or any substring of "NG" ends the sequence with
                    // a failure and mode2 is never run.
                    if ("NA".equals(res) || "NG".contains(res)) {
                        calPass = false;
                        FtUtil.log_d(CLASS_NAME, "handleCommand", "Multi Calibration Mode1 FAIL");
                    } else {
                        // The second mode runs only after the first passed, so calPass is true
                        // only when both modes pass; an unrecognised mode2 leaves res at the first
                        // mode's result.
                        switch (mode2) {
                            case "H60":
                                displaySetting(ALWAYS_HIGH_SPEED, DISPLAY_REFRESHRATE_60HZ);
                                res = mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__RUN_FORCE_CALIBRATION_OUTS, "1,60");
                                break;
                            case "N60":
                                displaySetting(NORMAL_SPEED, DISPLAY_REFRESHRATE_60HZ);
                                res = mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__RUN_FORCE_CALIBRATION_OUTS, "2,60");
                                break;
                            case "H120":
                                displaySetting(ALWAYS_HIGH_SPEED, DISPLAY_REFRESHRATE_120HZ);
                                res = mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__RUN_FORCE_CALIBRATION_OUTS, "1,120");
                                break;
                            case "N120":
                                displaySetting(NORMAL_SPEED, DISPLAY_REFRESHRATE_120HZ);
                                res = mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__RUN_FORCE_CALIBRATION_OUTS, "2,120");
                                break;
                        }
                        if ("NA".equals(res) || "NG".contains(res)) {
                            calPass = false;
                            FtUtil.log_d(CLASS_NAME, "handleCommand", "Multi Calibration Mode2 FAIL");
                        } else {
                            calPass = true;
                        }
                    }

                } else {
                    // Outside pretest, the self-test NV item is cleared before the LCIA
                    // calibrations, so it reads NOTEST afterwards whether calibration passes or
                    // fails; the pretest path above leaves it alone.
                    setTSPTestNV(NV_TSPSELF, NOTEST);
                    switch (mode1) {
                        case "H60":
                            displaySetting(ALWAYS_HIGH_SPEED, DISPLAY_REFRESHRATE_60HZ);
                            res = mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__RUN_FORCE_CALIBRATION_LCIA, "1,60");
                            break;
                        case "N60":
                            displaySetting(NORMAL_SPEED, DISPLAY_REFRESHRATE_60HZ);
                            res = mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__RUN_FORCE_CALIBRATION_LCIA, "2,60");
                            break;
                        case "H120":
                            displaySetting(ALWAYS_HIGH_SPEED, DISPLAY_REFRESHRATE_120HZ);
                            res = mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__RUN_FORCE_CALIBRATION_LCIA, "1,120");
                            break;
                        case "N120":
                            displaySetting(NORMAL_SPEED, DISPLAY_REFRESHRATE_120HZ);
                            res = mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__RUN_FORCE_CALIBRATION_LCIA, "2,120");
                            break;
                    }
                    // Same 100 ms pause between the two modes as in the pretest path.
                    FtUtil.Sleep.sleep(100);
                    if ("NA".equals(res) || "NG".contains(res)) {
                        calPass = false;
                        FtUtil.log_d(CLASS_NAME, "handleCommand", "Multi Calibration Mode1 FAIL");
                    } else {
                        switch (mode2) {
                            case "H60":
                                displaySetting(ALWAYS_HIGH_SPEED, DISPLAY_REFRESHRATE_60HZ);
                                res = mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__RUN_FORCE_CALIBRATION_LCIA, "1,60");
                                break;
                            case "N60":
                                displaySetting(NORMAL_SPEED, DISPLAY_REFRESHRATE_60HZ);
                                res = mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__RUN_FORCE_CALIBRATION_LCIA, "2,60");
                                break;
                            case "H120":
                                displaySetting(ALWAYS_HIGH_SPEED, DISPLAY_REFRESHRATE_120HZ);
                                res = mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__RUN_FORCE_CALIBRATION_LCIA, "1,120");
                                break;
                            case "N120":
                                displaySetting(NORMAL_SPEED, DISPLAY_REFRESHRATE_120HZ);
                                res = mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__RUN_FORCE_CALIBRATION_LCIA, "2,120");
                                break;
                        }
                        if ("NA".equals(res) || "NG".contains(res)) {
                            calPass = false;
                            FtUtil.log_d(CLASS_NAME, "handleCommand", "Multi Calibration Mode2 FAIL");
                        } else {
                            calPass = true;
                        }
                    }
                }
            } else { // userbinary
                // Non-factory binaries use the CENT calibration with the same mode table, pause
                // and pass rule as the factory paths.
                switch (mode1) {
                    case "H60":
                        displaySetting(ALWAYS_HIGH_SPEED, DISPLAY_REFRESHRATE_60HZ);
                        res = mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__RUN_FORCE_CALIBRATION_CENT, "1,60");
                        break;
                    case "N60":
                        displaySetting(NORMAL_SPEED, DISPLAY_REFRESHRATE_60HZ);
                        res = mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__RUN_FORCE_CALIBRATION_CENT, "2,60");
                        break;
                    case "H120":
                        displaySetting(ALWAYS_HIGH_SPEED, DISPLAY_REFRESHRATE_120HZ);
                        res = mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__RUN_FORCE_CALIBRATION_CENT, "1,120");
                        break;
                    case "N120":
                        displaySetting(NORMAL_SPEED, DISPLAY_REFRESHRATE_120HZ);
                        res = mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__RUN_FORCE_CALIBRATION_CENT, "2,120");
                        break;
                }
                FtUtil.Sleep.sleep(100);
                if ("NA".equals(res) || "NG".contains(res)) {
                    calPass = false;
                    FtUtil.log_d(CLASS_NAME, "handleCommand", "Multi Calibration Mode1 FAIL");
                } else {
                    switch (mode2) {
                        case "H60":
                            displaySetting(ALWAYS_HIGH_SPEED, DISPLAY_REFRESHRATE_60HZ);
                            res = mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__RUN_FORCE_CALIBRATION_CENT, "1,60");
                            break;
                        case "N60":
                            displaySetting(NORMAL_SPEED, DISPLAY_REFRESHRATE_60HZ);
                            res = mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__RUN_FORCE_CALIBRATION_CENT, "2,60");
                            break;
                        case "H120":
                            displaySetting(ALWAYS_HIGH_SPEED, DISPLAY_REFRESHRATE_120HZ);
                            res = mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__RUN_FORCE_CALIBRATION_CENT, "1,120");
                            break;
                        case "N120":
                            displaySetting(NORMAL_SPEED, DISPLAY_REFRESHRATE_120HZ);
                            res = mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__RUN_FORCE_CALIBRATION_CENT, "2,120");
                            break;
                    }
                    if ("NA".equals(res) || "NG".contains(res)) {
                        calPass = false;
                        FtUtil.log_d(CLASS_NAME, "handleCommand", "Multi Calibration Mode2 FAIL");
                    } else {
                        calPass = true;
                    }
                }
            }

            // The end broadcast is sent after every path, pass or fail, once both modes (or only
            // the failed first mode) have run, and the pen is enabled again after it.
            Intent intent = new Intent("android.intent.action.VRRDISPTEST_END");
            mContext.sendBroadcast(intent);
            mModuleDevice.setEPenDisableMode(false);

            // As in 0,6,0, the pressure touch status is reset and the panel selection is restored
            // before the result is reported.
            FtUtil.setPressureTouchStatus("0");
            if (mModuleTouchScreen.getTspDevCount() > 1) {
                mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__SELECT_TSP, "-1");
            }

            // Multi-rate calibration records its pass in the same NV_TSPCAL item as the
            // single-rate 0,6,0 calibration.
            if (calPass) {
                setTSPTestNV(NV_TSPCAL, PASS);
                if (FtUtil.isFactoryBinary()) {
                    UIupdateNV(NV_TSPCAL, PASS);
                }
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,9," + arrayCommand[2], "Pass - Calibration"));
                return responseOK(arrayCommand[0]);
            }
            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,9," + arrayCommand[2], "Fail - Calibration"));
            return responseNG(arrayCommand[0]);
        }

        // ========================================================================== //
        // ====================================User-binary=========================== //
        // ========================================================================== //
        if (!FtUtil.isFactoryBinary()) {
            // On non-factory binaries the method ends here; resData holds the 3,2,3 reply if that
            // branch ran, and is null for every other argument set, including the factory-only
            // commands below.
            FtUtil.log_d(CLASS_NAME, "End of User-binary handler");
            return resData;
        }
        // ========================================================================== //
        // ====================================Write Binary========================== //
        // ========================================================================== //

        // TSP Power Control
        else if (checkArgu(arrayCommand, new String[] {"0", "0", "0"})) {
            // 0,0,0 powers the master panel off; "OK" replies OK, "NA" replies NA, and any other
            // text replies NG.
            String resultCMD =
                    mModuleTouchScreen
                            .getTSPResult(ModuleTouchScreen.TSP_ID__POWER_OFF);

            if (resultCMD.equals("OK")) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,0,0", "Pass - Master TSP OFF"));
                resData = responseOK(arrayCommand[0]);
            } else if (resultCMD.equals("NA")) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,0,0", "Fail - Master TSP OFF CMD N/A"));
                resData = responseNA();
            } else {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,0,0", "Fail - Master TSP OFF"));
                resData = responseNG(arrayCommand[0]);
            }
        } else if (checkArgu(arrayCommand, new String[] {"0", "1", "0"})) {
            // 0,1,0 powers the master panel on, with the same OK / NA / NG mapping as power off.
            String resultCMD =
                    mModuleTouchScreen
                            .getTSPResult(ModuleTouchScreen.TSP_ID__POWER_ON);

            if (resultCMD.equals("OK")) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,1,0", "Pass - Master TSP ON"));
                resData = responseOK(arrayCommand[0]);
            } else if (resultCMD.equals("NA")) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,1,0", "Fail - Master TSP ON CMD N/A"));
                resData = responseNA();
            } else {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,1,0", "Fail - Master TSP ON"));
                resData = responseNG(arrayCommand[0]);
            }
        } else if (checkArgu(arrayCommand, new String[] {"0", "2", "0"})) {
            // 0,2,0 powers the second panel chip off, with the same result mapping.
            String resultCMD =
                    mModuleTouchScreen
                            .getTSPResult(ModuleTouchScreen.TSP_ID__POWER_OFF_SECOND_CHIP);

            if (resultCMD.equals("OK")) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,2,0", "Pass - Slave TSP OFF"));
                resData = responseOK(arrayCommand[0]);
            } else if (resultCMD.equals("NA")) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,2,0", "Fail - Slave TSP OFF CMD N/A"));
                resData = responseNA();
            } else {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,2,0", "Fail - Slave TSP OFF"));
                resData = responseNG(arrayCommand[0]);
            }
        } else if (checkArgu(arrayCommand, new String[] {"0", "3", "0"})) {
            // 0,3,0 powers the second panel chip on, with the same result mapping.
            String resultCMD =
                    mModuleTouchScreen
                            .getTSPResult(ModuleTouchScreen.TSP_ID__POWER_ON_SECOND_CHIP);

            if (resultCMD.equals("OK")) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,3,0", "Pass - Slave TSP ON"));
                resData = responseOK(arrayCommand[0]);
            } else if (resultCMD.equals("NA")) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,3,0", "Fail - Slave TSP ON CMD N/A"));
                resData = responseNA();
            } else {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,3,0", "Fail - Slave TSP ON"));
                resData = responseNG(arrayCommand[0]);
            }
        }

        // TSP Connection Test 0 Master
        else if (checkArgu(arrayCommand, new String[] {"0", "4", "0"})) {
            // Tracks whether panel selection and its later restore both succeeded; a single-panel
            // device skips selection and treats it as "OK".
            boolean mPannelSetResult = true;
            String resultCMD = "";
            String resultString;
            int tspCount = mModuleTouchScreen.getTspDevCount();
            if (tspCount > 1) {
                resultCMD =
                        mModuleTouchScreen
                                .getTSPResult(ModuleTouchScreen.TSP_ID__SELECT_TSP, "0");
            } else {
                resultCMD = "OK";
            }

            // A selection that returns "NA" or "NG" skips the connection check and ends in the
            // pannel setting error reply below.
            if (resultCMD.equals("NA") || resultCMD.equals("NG")) {
                mPannelSetResult = false;
            }

            if (mPannelSetResult) {
                // Connection result mapping: "NG" and "NA" both reply NG (NA is logged as the
                // panel being powered off), exactly "OK" replies OK, and any other text is logged
                // and replies NG.
                resultString =
                        mModuleTouchScreen
                                .getTSPResult(ModuleTouchScreen.TSP_ID__CHECK_CONNECTION);
                if ("NG".equals(resultString)) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,4,0", "Fail - TSP Connection - TSP_RESULT_VALUE_NG"));
                    resData = responseNG(arrayCommand[0]);
                } else if ("NA".equals(resultString)) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,4,0", "Fail - TSP Connection - TSP_RESULT_VALUE_NOT_APPLICABLE, TSP IC Power Off State"));
                    resData = responseNG(arrayCommand[0]);
                } else {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", "0,4,0: resultString: " + resultString);
                    if ("OK".equals(resultString)) {
                        FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,4,0", "Pass - TSP Connection - TSP_RESULT_VALUE_OK"));
                        resData = responseOK(arrayCommand[0]);
                    } else {
                        FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,4,0", "Fail - TSP Connection - " + resultString));
                        resData = responseNG(arrayCommand[0]);
                    }
                }
                // On multi-panel devices the selection is restored after the check, and a failed
                // restore replaces even an OK reply with NG.
                if (tspCount > 1) {
                    resultCMD =
                            mModuleTouchScreen
                                    .getTSPResult(ModuleTouchScreen.TSP_ID__SELECT_TSP, "-1");

                    if (resultCMD.equals("NA")
                            || resultCMD.equals("NG")) {
                        mPannelSetResult = false;
                    }
                    if (!mPannelSetResult) {
                        FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,4,0", "Fail - TSP Connection - pannel re-setting error"));
                        resData = responseNG(arrayCommand[0]);
                    }
                }
            } else {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,4,0", "Fail - TSP Connection - pannel setting error"));
                resData = responseNG(arrayCommand[0]);
            }
        }

        // TSP Connection Test 1 Slave
        else if (checkArgu(arrayCommand, new String[] {"0", "4", "1"})) {
            String resultCMD;
            // 0,4,1 selects panel "1" without checking the panel count; a selection result of "NA"
            // or "NG" replies NG without running the check.
            resultCMD =
                    mModuleTouchScreen
                            .getTSPResult(ModuleTouchScreen.TSP_ID__SELECT_TSP, "1");

            if (resultCMD.equals("NA") || resultCMD.equals("NG")) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,4,1", "Fail - TSP Connection (TSP2) - pannel setting error"));
                resData = responseNG(arrayCommand[0]);
            } else {
                String resultString =
                        mModuleTouchScreen
                                .getTSPResult(ModuleTouchScreen.TSP_ID__CHECK_CONNECTION);

                // Same result mapping as the master connection test, logged as TSP2.
                if ("NG".equals(resultString)) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,4,1", "Fail - TSP Connection (TSP2) - TSP_RESULT_VALUE_NG"));
                    resData = responseNG(arrayCommand[0]);
                } else if ("NA".equals(resultString)) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,4,1", "Fail - TSP Connection (TSP2) - TSP_RESULT_VALUE_NOT_APPLICABLE, TSP IC Power Off State"));
                    resData = responseNG(arrayCommand[0]);
                } else {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", "0,4,1: resultString: " + resultString);
                    if ("OK".equals(resultString)) {

                        FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,4,1", "Pass - TSP Connection (TSP2) - TSP_RESULT_VALUE_OK"));
                        resData = responseOK(arrayCommand[0]);

                    } else {
                        FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,4,1", "Fail - TSP Connection (TSP2) - " + resultString));
                        resData = responseNG(arrayCommand[0]);
                    }
                }

                // The restore to "-1" runs whatever the connection result was, and a failed
                // restore overrides the reply with NG.
                resultCMD =
                        mModuleTouchScreen
                                .getTSPResult(ModuleTouchScreen.TSP_ID__SELECT_TSP, "-1");

                if (resultCMD.equals("NA") || resultCMD.equals("NG")) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,4,1", "Fail - TSP Connection (TSP2) - pannel re-setting error"));
                    resData = responseNG(arrayCommand[0]);
                }
            }
        }

        // Check Register
        else if (checkArgu(arrayCommand, new String[] {"0", "5", "0"})) {

            // 0,5,0 maps the register result ignoring case: PASS to "P", FAIL to "F", NONE to "N";
            // exactly "NA" replies NA and any other text replies NG.
            String resultCMD =
                    mModuleTouchScreen
                            .getTSPResult(ModuleTouchScreen.TSP_ID__REGSITER__RESULT);

            if (resultCMD.equalsIgnoreCase("PASS")) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,5,0", "Pass - Check Register Results"));
                resData = responseString(arrayCommand[0], "P");
            } else if (resultCMD.equalsIgnoreCase("FAIL")) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,5,0", "Fail - Check Register Results"));
                resData = responseString(arrayCommand[0], "F");
            } else if (resultCMD.equalsIgnoreCase("NONE")) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,5,0", "Fail - Check Register Results (NONE)"));
                resData = responseString(arrayCommand[0], "N");
            } else if (resultCMD.equals("NA")) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,5,0", "Fail - Check Register Results (TSP_RESULT_VALUE_NOT_APPLICABLE)"));
                resData = responseNA();
            } else {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,5,0", "Fail - Check Register Results"));
                resData = responseNG(arrayCommand[0]);
            }
        }

        // Check Register, per TSP result
        else if (checkArgu(arrayCommand, new String[] {"0", "5", "1"})) {

            String tempResultCMD = "";
            String resultCMD;
            // 0,5,1 reads the same register result but expects one "name:value" entry per field,
            // comma separated.
            resultCMD =
                    mModuleTouchScreen
                            .getTSPResult(ModuleTouchScreen.TSP_ID__REGSITER__RESULT);

            String results[];
            int i;
            if (resultCMD.equals("NA")) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,5,1", "Fail - Check Register Results (TSP_RESULT_VALUE_NOT_APPLICABLE)"));
                resData = responseNA();
            } else if (resultCMD.equals("NG") || resultCMD.split(",").length < 4) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,5,1", "Fail - Check Register Results (TSP_RESULT_VALUE_NG)"));
                resData = responseNG(arrayCommand[0]);
            } else {
                // Keeps the text after the first ":" of each field, so a field without ":" throws
                // ArrayIndexOutOfBoundsException. For "a:PASS,b:12,c:FAIL,d:3" the fields become
                // PASS, 12, FAIL and 3, and the reply data is "P,12,F,3".
                results = resultCMD.split(",");
                for (i = 0; i < results.length; i++) {
                    results[i] = results[i].split(":")[1];
                    FtUtil.log_d(CLASS_NAME, "handleCommand", "for tsp : " + results[i]);
                }
                tempResultCMD = tempResultCMD + getTSPSetResult(results[0]);
                tempResultCMD = tempResultCMD + "," + results[1];
                tempResultCMD = tempResultCMD + "," + getTSPSetResult(results[2]);
                tempResultCMD = tempResultCMD + "," + results[3];
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,5,1", "Pass - Check Register Results"));
                // The reply tag joins the first and third command elements with a comma, unlike
                // the other branches, which use the first element alone.
                resData = responseString((arrayCommand[0] + "," + arrayCommand[2]), tempResultCMD);
            }
            FtUtil.log_d(CLASS_NAME, "handleCommand", "resData : " + resData);
        }

        // Check OCTA repair count
        else if (checkArgu(arrayCommand, new String[] {"0", "5", "2"})) {
            // 0,5,2 reads the disassemble count of the main panel; on multi-panel devices the
            // "/tsp/" part of the enable node path becomes "/tsp1/", and the node's previous value
            // is kept so it can be put back.
            String Path = Support.Kernel.getFilePath("TSP_ENABLE");
            String ori_tsp1 = "";
            String AccessPath;
            String resultCMD;
            boolean mPannelSetResult = true;
            int tspCount = mModuleTouchScreen.getTspDevCount();

            // change Path Node
            if (tspCount > 1) {
                Path = Path.replace("/tsp/", "/tsp1/");
                // The value read before any change decides the restore at the end: if it was not
                // "1", the node is written "1" now and "0" afterwards.
                ori_tsp1 = Support.Kernel.readFromPath(Path, true);

                // if disable, should be enabled
                if (!"1".equals(ori_tsp1)) {
                    Support.Kernel.writeToPath(Path, "1");
                }

                // select tsp - tsp 0
                resultCMD =
                        mModuleTouchScreen
                                .getTSPResult(ModuleTouchScreen.TSP_ID__SELECT_TSP, "0");
            } else {
                resultCMD = "OK";
            }

            // A selection failure replies NG without sending the count command, but the enable
            // node is still restored at the end.
            if (resultCMD.equals("NA") || resultCMD.equals("NG")) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,5,2", "Fail - OCTA repair count - pannel setting error"));
                resData = responseNG(arrayCommand[0]);
            } else {
                // get OCTA repair count
                boolean mOctaResult = Support.Kernel.write("TSP_COMMAND_CMD", "get_disassemble_count");
                // The count command is written to the command node and its answer read from the
                // result node, so the write must come first.
                AccessPath = Support.Kernel.read("TSP_COMMAND_RESULT");

                // The selection is restored before the count result is judged, so it is put back
                // even when the write or read failed.
                if (tspCount > 1) {
                    // recover tsp selection
                    resultCMD =
                            mModuleTouchScreen
                                    .getTSPResult(ModuleTouchScreen.TSP_ID__SELECT_TSP, "-1");
                } else {
                    resultCMD = "OK";
                }

                if (resultCMD.equals("NA") || resultCMD.equals("NG")) {
                    mPannelSetResult = false;
                }
                // The count is reported only when the command write succeeded, the result read is
                // not null and the selection restore worked; otherwise NG.
                if (mOctaResult && AccessPath != null && mPannelSetResult) {
                    // Strips the echoed command name, so "get_disassemble_count:3" becomes "3" and
                    // the reply data is "1,3"; a result without the prefix is sent as it is.
                    if (AccessPath.contains("get_disassemble_count:")) {
                        AccessPath = AccessPath.replace("get_disassemble_count:", "");
                        FtUtil.log_i(CLASS_NAME, "handleCommand", "after cutting : " + AccessPath);
                    }
                    resData = responseString(arrayCommand[0], "1," + AccessPath);
                } else {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,5,2", "Fail - OCTA repair count"));
                    resData = responseNG(arrayCommand[0]);
                }
            }

            FtUtil.log_d(CLASS_NAME, "handleCommand", "resData : " + resData);
            // Runs after every outcome of the multi-panel path, so an enable node that was not "1"
            // before is set back to "0".
            if (tspCount > 1) {
                // recover node
                if (!"1".equals(ori_tsp1)) {
                    Support.Kernel.writeToPath(Path, "0");
                }
            }
        }

        // set Ass'y result
        else if (checkArgu(arrayCommand, new String[] {"0", "5", "3"})) {
            String resultCMD;
            // 0,5,3 sets the panel result with the argument "2,2"; "NA" and "NG" reply NG, and any
            // other text replies OK.
            resultCMD =
                    mModuleTouchScreen
                            .getTSPResult(
                                    ModuleTouchScreen.TSP_ID__SET_TSP_RESULT, "2,2");
            if (resultCMD.equals("NA")) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,5,3", "Fail - Set Ass'y Result"));
                resData = responseNG(arrayCommand[0]);
            } else if (resultCMD.equals("NG")) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,5,3", "Fail - Set Ass'y Result"));
                resData = responseNG(arrayCommand[0]);
            } else {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,5,3", "Pass - Set Ass'y Result"));
                resData = responseOK(arrayCommand[0]);
            }
            FtUtil.log_d(CLASS_NAME, "handleCommand", "resData : " + resData);
        }
        // OCTA repair count of TSP2
        else if (checkArgu(arrayCommand, new String[] {"0", "5", "4"})) {
            // 0,5,4 is the second-panel version of 0,5,2: it needs at least two panels, switches
            // the "/tsp2/" enable node on if needed and selects panel "1".
            String Path = Support.Kernel.getFilePath("TSP_ENABLE");
            String mPath = "";
            String ori_tsp2 = "";
            String AccessPath;
            String resultCMD;
            boolean mPannelSetResult = true;
            int tspCount = mModuleTouchScreen.getTspDevCount();

            if (tspCount < 2) {
                resData = responseNA();
            } else {
                mPath = Path.replace("/tsp/", "/tsp2/");
                // The previous value decides the restore at the end of the branch, which runs on
                // both the failed-selection and the read paths.
                ori_tsp2 = Support.Kernel.readFromPath(mPath, true);

                // if disable, should be enabled
                if (!"1".equals(ori_tsp2)) {
                    Support.Kernel.writeToPath(mPath, "1");
                }

                // select tsp - tsp 1
                resultCMD =
                        mModuleTouchScreen
                                .getTSPResult(ModuleTouchScreen.TSP_ID__SELECT_TSP, "1");

                if (resultCMD.equals("NA")
                        || resultCMD.equals("NG")) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,5,4", "Fail - OCTA repair count (TSP2) - pannel setting error"));
                    resData = responseNG(arrayCommand[0]);
                } else {
                    // get OCTA repair count
                    boolean result = Support.Kernel.write("TSP_COMMAND_CMD", "get_disassemble_count");
                    // Same write-then-read order as 0,5,2, through the same command and result
                    // nodes.
                    AccessPath = Support.Kernel.read("TSP_COMMAND_RESULT");

                    // recover tsp selection
                    resultCMD =
                            mModuleTouchScreen
                                    .getTSPResult(
                                            ModuleTouchScreen.TSP_ID__SELECT_TSP, "-1");

                    if (resultCMD.equals("NA")
                            || resultCMD.equals("NG")) {
                        mPannelSetResult = false;
                    }
                    // Same conditions as 0,5,2: successful write, non-null read and a working
                    // selection restore; the prefix is stripped the same way.
                    if (result && AccessPath != null && mPannelSetResult) {
                        if (AccessPath.contains("get_disassemble_count:")) {
                            AccessPath = AccessPath.replace("get_disassemble_count:", "");
                            FtUtil.log_i(CLASS_NAME, "handleCommand", "after cutting : " + AccessPath);
                        }
                        resData = responseString(arrayCommand[0], "1," + AccessPath);
                    } else {
                        FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,5,4", "Fail - OCTA repair count (TSP2)"));
                        resData = responseNG(arrayCommand[0]);
                    }
                }

                if (!"1".equals(ori_tsp2)) {
                    Support.Kernel.writeToPath(mPath, "0");
                }
            }

            FtUtil.log_d(CLASS_NAME, "handleCommand", "resData : " + resData);
        }

        // force touch auto tune and self test without jitter
        else if (checkArgu(arrayCommand, new String[] {"0", "6", "1"})) {
            // 0,6,1 runs the force touch auto tune first; only when it succeeds is a new self-test
            // handler created and run without jitter, and its pass flag decides OK or NG.
            if (mModuleForceTouch.runAutoTune()) {
                ForceTouchSelfTestHandler mSelfTestHandler =
                        new ForceTouchSelfTestHandler(mContext);
                mSelfTestHandler.runSelfTestWithoutJitter();
                if (mSelfTestHandler.getIsSelfTestPass()) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,1", "Self Test Pass"));
                    resData = responseOK(arrayCommand[0]);
                } else {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,1", "Self Test Fail"));
                    resData = responseNG(arrayCommand[0]);
                }
            } else {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,1", "Auto Tune Fail"));
                resData = responseNG(arrayCommand[0]);
            }
        }

        // read PAT information
        else if (checkArgu(arrayCommand, new String[] {"0", "6", "2"})) {
            // 0,6,2 reads PAT information from the main panel, selecting panel "0" first when
            // there is more than one panel.
            String resultCMD;
            int tspCount = mModuleTouchScreen.getTspDevCount();
            if (tspCount > 1) {
                // select tsp - tsp 0
                resultCMD =
                        mModuleTouchScreen
                                .getTSPResult(ModuleTouchScreen.TSP_ID__SELECT_TSP, "0");
            } else {
                resultCMD = "OK";
            }

            if (resultCMD.equals("NA") || resultCMD.equals("NG")) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,2", "Fail - Read PAT Infomation - pannel setting error"));
                resData = responseNG(arrayCommand[0]);
            } else {
                // get PAT Infomation
                String resultValue =
                        mModuleTouchScreen
                                .getTSPResult(ModuleTouchScreen.TSP_ID__PAT_INFOMATION);

                // The restore to "-1" happens before the read value is judged, and a failed
                // restore replies NG whatever was read.
                if (tspCount > 1) {
                    // recover tsp selection
                    resultCMD =
                            mModuleTouchScreen
                                    .getTSPResult(ModuleTouchScreen.TSP_ID__SELECT_TSP, "-1");
                } else {
                    resultCMD = "OK";
                }
                if (resultCMD.equals("NA") || resultCMD.equals("NG")) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,2", "Fail - Read PAT Infomation - pannel re-setting error"));
                    resData = responseNG(arrayCommand[0]);

                    // Otherwise the value read decides the final reply. "NA" gives NA, "NG" gives
                    // NG, and anything else is returned as the data.
                } else if (resultValue.equals("NA")) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,2", "Fail - Read PAT Infomation (TSP_RESULT_VALUE_NOT_APPLICABLE)"));
                    resData = responseNA();
                } else if (resultValue.equals("NG")) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,2", "Fail - Read PAT Infomation (TSP_RESULT_VALUE_NG)"));
                    resData = responseNG(arrayCommand[0]);
                } else {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,2", "Pass - Read PAT Infomation"));
                    resData = responseString(arrayCommand[0], resultValue);
                }
            }

            FtUtil.log_d(CLASS_NAME, "handleCommand", "resData : " + resData);
        }
        // pretest Ass'y TSP calibration
        else if (checkArgu(arrayCommand, new String[] {"0", "6", "3"})) {
            // 0,6,3 runs the pretest assembly calibration on the main panel, selecting panel "0"
            // first when there is more than one.
            String resultCMD;
            int tspCount = mModuleTouchScreen.getTspDevCount();

            if (tspCount > 1) {
                // select tsp - tsp 0
                resultCMD =
                        mModuleTouchScreen
                                .getTSPResult(ModuleTouchScreen.TSP_ID__SELECT_TSP, "0");
            } else {
                resultCMD = "OK";
            }

            if (resultCMD.equals("NA") || resultCMD.equals("NG")) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,3", "Fail - Pretest Ass'y TSP Cal - pannel setting error"));
                resData = responseNG(arrayCommand[0]);
            } else if (isPretestAlive()) {
                // Runs only while the top activity is the pretest one; NV_TSPCAL is cleared to
                // NOTEST first, so it reads PASS afterwards only if calibration and restore both
                // succeed.
                setTSPTestNV(NV_TSPCAL, NOTEST);

                // The external factory mode is set, then there is a 10 ms pause before the OUTS
                // calibration runs.
                mModuleTouchScreen
                        .getTSPResult(ModuleTouchScreen.TSP_ID__SET_EXTERNAL_FACTORY);

                FtUtil.Sleep.sleep(10);
                String calResult =
                        mModuleTouchScreen
                                .getTSPResult(
                                        ModuleTouchScreen.TSP_ID__RUN_FORCE_CALIBRATION_OUTS);

                // The restore runs before the calibration result is judged; a failed restore
                // replies NG and leaves NV_TSPCAL at NOTEST.
                if (tspCount > 1) {
                    // recover tsp selection
                    resultCMD =
                            mModuleTouchScreen
                                    .getTSPResult(
                                            ModuleTouchScreen.TSP_ID__SELECT_TSP, "-1");
                } else {
                    resultCMD = "OK";
                }

                if (resultCMD.equals("NA") || resultCMD.equals("NG")) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,3", "Fail - Pretest Ass'y TSP Cal - pannel re-setting error"));
                    resData = responseNG(arrayCommand[0]);
                } else {
                    // Same pass rule as the other calibrations: "NA" or any substring of "NG"
                    // fails.
                    if ("NA".equals(calResult) || "NG".contains(calResult)) {
                        FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,3", "Fail - Pretest Ass'y TSP Cal"));
                        resData = responseNG(arrayCommand[0]);
                    } else {
                        setTSPTestNV(NV_TSPCAL, PASS);
                        FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,3", "Pass - Pretest Ass'y TSP Cal"));
                        resData = responseOK(arrayCommand[0]);
                    }
                }
            } else {
                // When pretest is not the top activity the reply is NA, after the selection step
                // above has already run.
                resData = responseNA();
            }
        }
        // force touch auto tune and self test
        else if (checkArgu(arrayCommand, new String[] {"0", "6", "4"})) {
            // 0,6,4 runs auto tune and then the full self test; the reply data is "OK" or "NG"
            // from the pass flag, then "1", then all self-test data, for example "OK,1,<data>". A
            // failed auto tune replies plain NG.
            if (mModuleForceTouch.runAutoTune()) {
                ForceTouchSelfTestHandler mSelfTestHandler =
                        new ForceTouchSelfTestHandler(mContext);
                mSelfTestHandler.runSelfTest();
                String resultString;
                if (mSelfTestHandler.getIsSelfTestPass()) resultString = "OK";
                else resultString = "NG";

                String calDataAll = mSelfTestHandler.getSelfTestResultAll();
                resData = responseString(arrayCommand[0], resultString + ",1," + calDataAll);
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,4", "Self Test " + resultString));
            } else {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,4", "Auto Tune Fail"));
                resData = responseNG(arrayCommand[0]);
            }
        }
        // pretest Ass'y TSP calibration of TSP2
        else if (checkArgu(arrayCommand, new String[] {"0", "6", "6"})) {
            // TSP SELECT - TSP 2 (0 is TSP1, 1 is TSP2(slave chip))
            String resultCMD;
            // 0,6,6 is the pretest calibration of the second panel.
            int tspCount = mModuleTouchScreen.getTspDevCount();

            // Needs both the pretest top activity and at least two panels; otherwise NA with no
            // selection or NV change.
            if (isPretestAlive() && tspCount >= 2) {
                // select tsp - tsp 1
                resultCMD =
                        mModuleTouchScreen
                                .getTSPResult(ModuleTouchScreen.TSP_ID__SELECT_TSP, "1");

                if (resultCMD.equals("NA")
                        || resultCMD.equals("NG")) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,6", "Fail - Pretest Ass'y TSP Cal (TSP2) - pannel setting error"));
                    resData = responseNG(arrayCommand[0]);
                } else {
                    // Clears NV_TSPCAL2 only after panel "1" was selected, so a selection failure
                    // leaves that NV item unchanged.
                    setTSPTestNV(NV_TSPCAL2, NOTEST);

                    mModuleTouchScreen
                            .getTSPResult(ModuleTouchScreen.TSP_ID__SET_EXTERNAL_FACTORY);

                    FtUtil.Sleep.sleep(10);
                    String calResult =
                            mModuleTouchScreen
                                    .getTSPResult(
                                            ModuleTouchScreen.TSP_ID__RUN_FORCE_CALIBRATION_OUTS);

                    // recover tsp selection
                    resultCMD =
                            mModuleTouchScreen
                                    .getTSPResult(
                                            ModuleTouchScreen.TSP_ID__SELECT_TSP, "-1");

                    if (resultCMD.equals("NA")
                            || resultCMD.equals("NG")) {
                        FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,6", "Fail - Pretest Ass'y TSP Cal (TSP2) - pannel re-setting error"));
                        resData = responseNG(arrayCommand[0]);
                    } else {
                        // A pass writes NV_TSPCAL2 as PASS; a failed calibration or restore leaves
                        // it at NOTEST.
                        if ("NA".equals(calResult) || "NG".contains(calResult)) {
                            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,6", "Fail - Pretest Ass'y TSP Cal (TSP2)"));
                            resData = responseNG(arrayCommand[0]);
                        } else {
                            setTSPTestNV(NV_TSPCAL2, PASS);
                            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,6", "Pass - Pretest Ass'y TSP Cal (TSP2)"));
                            resData = responseOK(arrayCommand[0]);
                        }
                    }
                }
            } else {
                resData = responseNA();
            }
        }
        // get PAT Infomation of TSP2
        else if (checkArgu(arrayCommand, new String[] {"0", "6", "7"})) {
            // TSP SELECT - TSP 2 (0 is TSP1, 1 is TSP2(slave chip))
            String resultCMD;

            // 0,6,7 reads PAT information from the second panel and replies NA when fewer than two
            // panels exist.
            if (mModuleTouchScreen.getTspDevCount() < 2) {
                resData = responseNA();
            } else {
                // select tsp - tsp 1
                resultCMD =
                        mModuleTouchScreen
                                .getTSPResult(ModuleTouchScreen.TSP_ID__SELECT_TSP, "1");

                if (resultCMD.equals("NA")
                        || resultCMD.equals("NG")) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,7", "Fail - TSP Read PAT Infomation (TSP2) - pannel setting error"));
                    resData = responseNG(arrayCommand[0]);
                } else {
                    // get PAT Infomation
                    String resultValue =
                            mModuleTouchScreen
                                    .getTSPResult(ModuleTouchScreen.TSP_ID__PAT_INFOMATION);

                    // recover tsp selection
                    resultCMD =
                            mModuleTouchScreen
                                    .getTSPResult(
                                            ModuleTouchScreen.TSP_ID__SELECT_TSP, "-1");

                    // Restore failure replies NG first; otherwise "NA" replies NA, "NG" replies
                    // NG, and any other text is returned as the data.
                    if (resultCMD.equals("NA")
                            || resultCMD.equals("NG")) {
                        FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,7", "Fail - TSP Read PAT Infomation (TSP2) - pannel re-setting error"));
                        resData = responseNG(arrayCommand[0]);
                    } else {
                        if (resultValue.equals("NA")) {
                            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,7", "Fail - TSP Read PAT Infomation (TSP2) (TSP_RESULT_VALUE_NOT_APPLICABLE)"));
                            resData = responseNA();
                        } else if (resultValue.equals("NG")) {
                            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,7", "Fail - TSP Read PAT Infomation (TSP2) (TSP_RESULT_VALUE_NG)"));
                            resData = responseNG(arrayCommand[0]);
                        } else {
                            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,6,7", "Pass - TSP Read PAT Infomation (TSP2)"));
                            resData = responseString(arrayCommand[0], resultValue);
                        }
                    }
                }
            }
        }
        // MIS CAL
        else if (checkArgu(arrayCommand, new String[] {"0", "7", "1"})) {
            // 0,7,1 runs the MIS calibration on the main panel; on multi-panel devices AccessPath
            // holds the "/tsp1/" enable node's previous value, used at the end to decide the
            // restore.
            String Path = Support.Kernel.getFilePath("TSP_ENABLE");
            String AccessPath = "";
            String resultCMD;
            boolean mPannelSetResult = true;
            // change Path Node
            int tspCnt = mModuleTouchScreen.getTspDevCount();
            if (tspCnt > 1) {
                Path = Path.replace("/tsp/", "/tsp1/");
                AccessPath = Support.Kernel.readFromPath(Path, true);

                // if disable, should be enabled
                if (!"1".equals(AccessPath)) {
                    Support.Kernel.writeToPath(Path, "1");
                }
                // select tsp - tsp 0
                resultCMD =
                        mModuleTouchScreen
                                .getTSPResult(ModuleTouchScreen.TSP_ID__SELECT_TSP, "0");
            } else {
                resultCMD = "OK";
            }

            // A failed selection sets an NG reply, and the steps below then run as well.
            if (resultCMD.equals("NA") || resultCMD.equals("NG")) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,7,1", "Fail - TSP MIS CAL Cal - pannel setting error"));
                resData = responseNG(arrayCommand[0]);
            }

            // run mis cal
            String resultValue =
                    mModuleTouchScreen
                            .getTSPResult(ModuleTouchScreen.TSP_ID__MIS_CAL);

            // The selection is restored whatever the MIS calibration returned, with "OK" standing
            // in on single-panel devices.
            if (tspCnt > 1) {
                // recover tsp selection
                resultCMD =
                        mModuleTouchScreen
                                .getTSPResult(ModuleTouchScreen.TSP_ID__SELECT_TSP, "-1");
            } else {
                resultCMD = "OK";
            }

            if (resultCMD.equals("NA") || resultCMD.equals("NG")) {
                mPannelSetResult = false;
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,7,1", "Fail - TSP MIS CAL Cal - pannel re-setting error"));
                resData = responseNG(arrayCommand[0]);
            }
            // Only when the restore worked does the MIS result decide the reply: "NA" replies NA,
            // and both "NG" and any other text are returned as data through responseString.
            if (mPannelSetResult) {
                if (resultValue.equals("NA")) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,7,1", "Fail - TSP MIS CAL (TSP_RESULT_VALUE_NOT_APPLICABLE)"));
                    resData = responseNA();
                } else if (resultValue.equals("NG")) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,7,1", "Fail - TSP MIS CAL (TSP2) (TSP_RESULT_VALUE_NG)"));
                    resData = responseString(arrayCommand[0], resultValue);
                } else {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,7,1", "Pass - TSP MIS CAL Cal"));
                    resData = responseString(arrayCommand[0], resultValue);
                }
            }
            // recovery
            if (tspCnt > 1) {
                if (!"1".equals(AccessPath)) {
                    Support.Kernel.writeToPath(Path, "0");
                }
            }
        }
        // MIS CAL of TSP2
        else if (checkArgu(arrayCommand, new String[] {"0", "7", "2"})) {
            // TSP SELECT - TSP 2 (0 is TSP1, 1 is TSP2(slave chip))
            String Path = Support.Kernel.getFilePath("TSP_ENABLE");
            // 0,7,2 is the second-panel MIS calibration; it needs at least two panels, switches
            // the "/tsp2/" enable node on if needed and passes "MIS2" to the calibration.
            String mPath;
            String AccessPath;
            String resultCMD;
            boolean mPannelSetResult = true;

            if (mModuleTouchScreen.getTspDevCount() < 2) {
                resData = responseNA();
            } else {
                mPath = Path.replace("/tsp/", "/tsp2/"); // tsp2 enable
                AccessPath = Support.Kernel.readFromPath(mPath, true);

                // if disable, should be enabled
                if (!"1".equals(AccessPath)) {
                    Support.Kernel.writeToPath(mPath, "1");
                }

                // select tsp - tsp 1
                resultCMD =
                        mModuleTouchScreen
                                .getTSPResult(ModuleTouchScreen.TSP_ID__SELECT_TSP, "1");

                if (resultCMD.equals("NA")
                        || resultCMD.equals("NG")) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,7,2", "Fail - TSP MIS CAL (TSP2) - pannel setting error"));
                    resData = responseNG(arrayCommand[0]);
                }

                // run mis cal for TSP2
                String resultValue =
                        mModuleTouchScreen
                                .getTSPResult(
                                        ModuleTouchScreen.TSP_ID__MIS_CAL, "MIS2");

                // recover tsp selection
                resultCMD =
                        mModuleTouchScreen
                                .getTSPResult(
                                        ModuleTouchScreen.TSP_ID__SELECT_TSP, "-1");

                // A failed restore sets NG and skips the result mapping below; the enable node is
                // still restored.
                if (resultCMD.equals("NA")
                        || resultCMD.equals("NG")) {
                    mPannelSetResult = false;
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,7,2", "Fail - TSP MIS CAL (TSP2) - pannel re-setting error"));
                    resData = responseNG(arrayCommand[0]);
                }

                // Same mapping as 0,7,1: "NA" replies NA, "NG" and any other text are returned as
                // data.
                if (mPannelSetResult) {
                    if (resultValue.equals("NA")) {
                        FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,7,2", "Fail - TSP MIS CAL (TSP2) (TSP_RESULT_VALUE_NOT_APPLICABLE)"));
                        resData = responseNA();
                    } else if (resultValue.equals("NG")) {
                        FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,7,2", "Fail - TSP MIS CAL (TSP2) (TSP_RESULT_VALUE_NG)"));
                        resData = responseString(arrayCommand[0], resultValue);
                    } else {
                        FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,7,2", "Pass - TSP MIS CAL (TSP2)"));
                        resData = responseString(arrayCommand[0], resultValue);
                    }
                }

                // recovery
                if (!"1".equals(AccessPath)) {
                    Support.Kernel.writeToPath(mPath, "0");
                }
            }
        }
        // FW checksum data of MAIN TSP
        else if (checkArgu(arrayCommand, new String[] {"0", "8", "0"})) {
            // 0,8,0 reads the main panel firmware checksum; the "/tsp1/" enable node path is built
            // up front but read and written only on multi-panel devices.
            String mPath = Support.Kernel.getFilePath("TSP_ENABLE").replace("/tsp/", "/tsp1/");
            String AccessPath = "";
            String resultCMD;
            int tspCount = mModuleTouchScreen.getTspDevCount();
            if (tspCount > 1) {
                // select tsp - tsp 0
                resultCMD =
                        mModuleTouchScreen
                                .getTSPResult(ModuleTouchScreen.TSP_ID__SELECT_TSP, "0");
            } else {
                resultCMD = "OK";
            }

            if (resultCMD.equals("NA") || resultCMD.equals("NG")) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,8,0", "Fail - FW checksum data - pannel setting error"));
                resData = responseNG(arrayCommand[0]);
            } else {
                // The enable node is switched on only after panel "0" was selected, and only on
                // multi-panel devices.
                if (tspCount > 1) {
                    AccessPath = Support.Kernel.readFromPath(mPath, true);

                    // if disable, should be enabled
                    if (!"1".equals(AccessPath)) {
                        Support.Kernel.writeToPath(mPath, "1");
                    }
                }

                // get fw checksum data
                String resultValue =
                        mModuleTouchScreen
                                .getTSPResult(ModuleTouchScreen.TSP_ID__FW_CHECKSUM_DATA);

                // "NG" and "NA" both reply NG; any other value is returned as "OK,<value>".
                if (resultValue.equals("NG")) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,8,0", "Fail - FW checksum data (TSP_RESULT_VALUE_NG)"));
                    resData = responseNG(arrayCommand[0]);
                } else if (resultValue.equals("NA")) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,8,0", "Fail - FW checksum data (TSP_RESULT_VALUE_NOT_APPLICABLE)"));
                    resData = responseNG(arrayCommand[0]);
                } else {
                    resData = responseString(arrayCommand[0], "OK," + resultValue);
                }

                // A failed restore overrides the checksum reply with NG, and the enable node goes
                // back to "0" if it was not "1" before.
                if (tspCount > 1) {
                    // recover tsp selection
                    resultCMD =
                            mModuleTouchScreen
                                    .getTSPResult(
                                            ModuleTouchScreen.TSP_ID__SELECT_TSP, "-1");

                    if (resultCMD.equals("NA") || resultCMD.equals("NG")) {
                        FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,8,0", "Fail - FW checksum data - pannel re-setting error"));
                        resData = responseNG(arrayCommand[0]);
                    }

                    if (!"1".equals(AccessPath)) {
                        Support.Kernel.writeToPath(mPath, "0");
                    }
                }
            }
        }
        // FW checksum data of SUB TSP
        else if (checkArgu(arrayCommand, new String[] {"0", "8", "2"})) {
            // TSP SELECT - TSP 2 (0 is TSP1, 1 is TSP2(slave chip))
            String mPath = Support.Kernel.getFilePath("TSP_ENABLE").replace("/tsp/", "/tsp2/");
            String AccessPath;
            String resultCMD;

            // 0,8,2 reads the second panel's firmware checksum and replies NA with fewer than two
            // panels.
            if (mModuleTouchScreen.getTspDevCount() < 2) {
                resData = responseNA();
            } else {
                // select tsp - tsp 1
                resultCMD =
                        mModuleTouchScreen
                                .getTSPResult(ModuleTouchScreen.TSP_ID__SELECT_TSP, "1");

                if (resultCMD.equals("NA")
                        || resultCMD.equals("NG")) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,8,2", "Fail - FW checksum data (TSP2) - pannel setting error"));
                    resData = responseNG(arrayCommand[0]);
                } else {
                    // Unlike the TSP2 MIS and line-check branches, the enable node is switched on
                    // only after panel "1" was selected successfully.
                    AccessPath = Support.Kernel.readFromPath(mPath, true);

                    // if disable, should be enabled
                    if (!"1".equals(AccessPath)) {
                        Support.Kernel.writeToPath(mPath, "1");
                    }

                    // get fw checksum data
                    String resultValue =
                            mModuleTouchScreen
                                    .getTSPResult(ModuleTouchScreen.TSP_ID__FW_CHECKSUM_DATA);

                    // Same mapping as 0,8,0: "NG" and "NA" reply NG, other values reply
                    // "OK,<value>".
                    if (resultValue.equals("NG")) {
                        FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,8,2", "Fail - FW checksum data (TSP2) (TSP_RESULT_VALUE_NG)"));
                        resData = responseNG(arrayCommand[0]);
                    } else if (resultValue.equals("NA")) {
                        FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,8,2", "Fail - FW checksum data (TSP2) (TSP_RESULT_VALUE_NOT_APPLICABLE)"));
                        resData = responseNG(arrayCommand[0]);
                    } else {
                        resData = responseString(arrayCommand[0], "OK," + resultValue);
                    }

                    // recover tsp selection
                    resultCMD =
                            mModuleTouchScreen
                                    .getTSPResult(
                                            ModuleTouchScreen.TSP_ID__SELECT_TSP, "-1");

                    if (resultCMD.equals("NA")
                            || resultCMD.equals("NG")) {
                        FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,8,2", "Fail - FW checksum data (TSP2) - pannel re-setting error"));
                        resData = responseNG(arrayCommand[0]);
                    }

                    // recovery
                    if (!"1".equals(AccessPath)) {
                        Support.Kernel.writeToPath(mPath, "0");
                    }
                }
            }
        }
        // SRAM test
        else if (checkArgu(arrayCommand, new String[] {"0", "8", "1"})) {
            // 0,8,1 treats an SRAM result of exactly "0" as a pass; any other value is returned as
            // "NG,<value>".
            String resultValue =
                    mModuleTouchScreen
                            .getTSPResult(ModuleTouchScreen.TSP_ID__CHECK_SRAM);

            if ("0".equals(resultValue)) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,8,1", "Pass - Read Result of SRAM Test"));
                resData = responseOK(arrayCommand[0]);
            } else {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,8,1", "Fail - Read Result of SRAM Test (TSP_RESULT_VALUE_NG)"));
                resData = responseString(arrayCommand[0], "NG," + resultValue);
            }
        }

        // Sub UB TSP IC DataLine Check
        else if (checkArgu(arrayCommand, new String[] {"0", "8", "3"})) {
            // TSP SELECT - TSP 2 (0 is TSP1, 1 is TSP2(slave chip))
            String Path = Support.Kernel.getFilePath("TSP_ENABLE");
            // 0,8,3 runs the line check on the second panel through its own command and result
            // nodes, enabling the "/tsp2/" node first if it was off.
            String mPath;
            String AccessPath;
            String resultCMD;

            if (mModuleTouchScreen.getTspDevCount() < 2) {
                resData = responseNA();
            } else {
                mPath = Path.replace("/tsp/", "/tsp2/"); // tsp2 enable
                AccessPath = Support.Kernel.readFromPath(mPath, true);

                // if disable, should be enabled
                if (!"1".equals(AccessPath)) {
                    Support.Kernel.writeToPath(mPath, "1");
                }

                // select tsp - tsp 1
                resultCMD =
                        mModuleTouchScreen
                                .getTSPResult(ModuleTouchScreen.TSP_ID__SELECT_TSP, "1");

                if (resultCMD.equals("NA")
                        || resultCMD.equals("NG")) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,8,3", "Fail - Sub UB TSP IC DataLine Check - pannel setting error"));
                    resData = responseNG(arrayCommand[0]);
                }

                // run line check
                boolean mLineCheckResult =
                        Support.Kernel.write("TSP2_COMMAND_CMD", "run_pba_linecheck");
                // The line-check command is written before the result node is read, so the read
                // returns the answer to this command.
                String AccessPath2 = Support.Kernel.read("TSP2_COMMAND_RESULT");

                // recover tsp selection
                resultCMD =
                        mModuleTouchScreen
                                .getTSPResult(
                                        ModuleTouchScreen.TSP_ID__SELECT_TSP, "-1");

                // The reply is set only when the write succeeded and the read returned text;
                // otherwise resData keeps whatever was set before, possibly null.
                if (mLineCheckResult && AccessPath2 != null) {
                    // Strips the echoed command name, so "run_pba_linecheck:OK" is reported as
                    // "OK".
                    if (AccessPath2.contains("run_pba_linecheck:")) {
                        AccessPath2 = AccessPath2.replace("run_pba_linecheck:", "");
                        FtUtil.log_i(CLASS_NAME, "handleCommand", "after cutting : " + AccessPath2);
                    }

                    // A failed selection restore replies NG; otherwise "NA" replies NA, and "NG"
                    // or any other text is returned as data.
                    if (resultCMD.equals("NA")
                            || resultCMD.equals("NG")) {
                        FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,8,3", "Fail - Sub UB TSP IC DataLine Check - pannel re-setting error"));
                        resData = responseNG(arrayCommand[0]);
                    } else {
                        String resultValue = AccessPath2;
                        if (resultValue.equals("NA")) {
                            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,8,3", "Fail - Sub UB TSP IC DataLine Check - (TSP_RESULT_VALUE_NOT_APPLICABLE)"));
                            resData = responseNA();
                        } else if (resultValue.equals("NG")) {
                            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,8,3", "Fail - Sub UB TSP IC DataLine Check - (TSP_RESULT_VALUE_NG)"));
                            resData = responseString(arrayCommand[0], resultValue);
                        } else {
                            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=0,8,3", "Pass - Sub UB TSP IC DataLine Check"));
                            resData = responseString(arrayCommand[0], resultValue);
                        }
                    }
                }

                // recovery
                if (!"1".equals(AccessPath)) {
                    Support.Kernel.writeToPath(mPath, "0");
                }
            }
        }

        // ========================================================================== //
        // ======================================Read Binary========================= //
        // ========================================================================== //

        // Vendor / Chip name
        else if (checkArgu(arrayCommand, new String[] {"1", "0", "0"})) {
            // 1,0,0 replies "<vendor>,<chip>" from two separate reads, with no failure mapping.
            String resultValue1 =
                    mModuleTouchScreen
                            .getTSPResult(ModuleTouchScreen.TSP_ID__VENDOR_NAME);
            String resultValue2 =
                    mModuleTouchScreen
                            .getTSPResult(ModuleTouchScreen.TSP_ID__CHIP_NAME);

            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=1,0,0", "Read Vendor/Chip Name"));
            resData = responseString(arrayCommand[0], resultValue1 + "," + resultValue2);
        }
        // rawdata
        else if (checkArgu(arrayCommand, new String[] {"1", "1"})) {
            // 1,1,x reads raw data. SEC and new-selftest VELLAVIO panels read all nodes at once.
            // Other vendors read node x, so the third argument must parse as an int or parseInt
            // throws NumberFormatException.
            String resultValue = "";

            // The vendor name is compared ignoring case; SEC panels return all offset data in one
            // call with no node argument.
            if ("SEC".equalsIgnoreCase(mModuleTouchScreen.getTSPVendorName())) {
                resultValue =
                        mModuleTouchScreen
                                .getTSPResult(ModuleTouchScreen.TSP_ID__CM_OFFSET_DATA_ALL, (String) null);
            } else if ("VELLAVIO".equalsIgnoreCase(
                    mModuleTouchScreen.getTSPVendorName())
                    && Support.TestCase.getEnabled("IS_NEW_TSP_SELFTEST_VELLAVIO")) {
                resultValue = mModuleTouchScreen.getTSPResult_RawCapAllNode();
            } else {
                // The second argument to getTSPResult_Read is the parsed third command element,
                // for example "1,1,7" passes node 7; a non-numeric element throws
                // NumberFormatException.
                resultValue =
                        mModuleTouchScreen
                                .getTSPResult_Read(1, Integer.parseInt(arrayCommand[2]));
            }
            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=1,1," + arrayCommand[2], "Read Node Data"));
            resData = responseString(arrayCommand[0], resultValue);
            FtUtil.log_d(CLASS_NAME, "handleCommand", "resData : " + resData);
        }
        // jitter
        else if (checkArgu(arrayCommand, new String[] {"1", "2"})) {
            // Same vendor split as 1,1,x. For new-selftest VELLAVIO panels, jitter is read with
            // the TRX short test.
            String resultValue = "";

            // SEC panels return all pre-delta data in one call, and the third element is not
            // parsed.
            if ("SEC".equalsIgnoreCase(mModuleTouchScreen.getTSPVendorName())) {
                resultValue =
                        mModuleTouchScreen
                                .getTSPResult(ModuleTouchScreen.TSP_ID__CM_PRE_DELTA_ALL, (String) null);
            } else if ("VELLAVIO".equalsIgnoreCase(
                    mModuleTouchScreen.getTSPVendorName())
                    && Support.TestCase.getEnabled("IS_NEW_TSP_SELFTEST_VELLAVIO")) {
                resultValue =
                        mModuleTouchScreen
                                .getTSPResult(ModuleTouchScreen.TSP_ID__TRX_SHORT_TEST, (String) null);
            } else {
                resultValue =
                        mModuleTouchScreen
                                .getTSPResult_Read(2, Integer.parseInt(arrayCommand[2]));
            }

            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=1,2," + arrayCommand[2], "Read Node Data"));
            resData = responseString(arrayCommand[0], resultValue);
            FtUtil.log_d(CLASS_NAME, "handleCommand", "resData : " + resData);
        }
        // open
        else if (checkArgu(arrayCommand, new String[] {"1", "3"})) {
            // For new-selftest VELLAVIO panels, open data comes from the TRX open test. For SEC
            // panels it comes from the force-cal data.
            String resultValue = "";

            // SEC panels return the force-cal data, and the third element is not parsed.
            if ("SEC".equalsIgnoreCase(mModuleTouchScreen.getTSPVendorName())) {
                resultValue =
                        mModuleTouchScreen
                                .getTSPResult(ModuleTouchScreen.TSP_ID__CM_FORCE_CAL_DATA, (String) null);
            } else if ("VELLAVIO".equalsIgnoreCase(
                    mModuleTouchScreen.getTSPVendorName())
                    && Support.TestCase.getEnabled("IS_NEW_TSP_SELFTEST_VELLAVIO")) {
                resultValue =
                        mModuleTouchScreen
                                .getTSPResult(ModuleTouchScreen.TSP_ID__TRX_OPEN_TEST, (String) null);
            } else {
                resultValue =
                        mModuleTouchScreen
                                .getTSPResult_Read(3, Integer.parseInt(arrayCommand[2]));
            }

            FtUtil.log_d(CLASS_NAME, "handleCommand", "resData : " + resultValue);
            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=1,3," + arrayCommand[2], "Read Node Data"));
            resData = responseString(arrayCommand[0], resultValue);
        }
        // self
        else if (checkArgu(arrayCommand, new String[] {"1", "4"})) {
            String resultValue = "";

            // 1,4,x has only the SEC split; every other vendor reads node x, which must parse as
            // an int.
            if ("SEC".equalsIgnoreCase(mModuleTouchScreen.getTSPVendorName())) {
                resultValue =
                        mModuleTouchScreen
                                .getTSPResult(
                                        ModuleTouchScreen.TSP_ID__SELF_OFFSET_ALL, (String) null);
            } else {
                resultValue =
                        mModuleTouchScreen
                                .getTSPResult_Read(4, Integer.parseInt(arrayCommand[2]));
            }

            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=1,4," + arrayCommand[2], "Read Node Data"));
            resData = responseString(arrayCommand[0], resultValue);
            FtUtil.log_d(CLASS_NAME, "handleCommand", "resData : " + resData);
        }
        // All node count - X/Y axis count
        else if (checkArgu(arrayCommand, new String[] {"1", "5", "0"})) {
            String resultValue1;
            String resultValue2;

            // With IS_TSP_STANDARD_CHANNEL enabled the reply is "Y,X"; otherwise it is "X,Y".
            if (Support.TestCase.getEnabled("IS_TSP_STANDARD_CHANNEL")) {
                resultValue1 = mModuleTouchScreen.getTSPChannelCountY();
                resultValue2 = mModuleTouchScreen.getTSPChannelCountX();
            } else {
                resultValue1 = mModuleTouchScreen.getTSPChannelCountX();
                resultValue2 = mModuleTouchScreen.getTSPChannelCountY();
            }

            String result = resultValue1 + "," + resultValue2;
            FtUtil.log_d(CLASS_NAME, "handleCommand", "result : " + result);
            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=1,5,0", "Read X/Y Node Count"));
            resData = responseString(arrayCommand[0], result);

            FtUtil.log_d(CLASS_NAME, "handleCommand", "resData : " + resData);
        }
        // Mutual current jitter
        else if (checkArgu(arrayCommand, new String[] {"1", "5"})) {

            // Reached for 1,5,x with any x other than 0, because the 1,5,0 branch comes first in
            // the chain; x must parse as an int.
            String resultValue1 =
                    mModuleTouchScreen
                            .getTSPResult_Read(5, Integer.parseInt(arrayCommand[2]));
            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=1,5," + arrayCommand[2], "Read Mutual Cap Jitter"));
            resData = responseString(arrayCommand[0], resultValue1);
            FtUtil.log_d(CLASS_NAME, "handleCommand", "resData : " + resData);
        }
        // trx short test
        else if (checkArgu(arrayCommand, new String[] {"1", "6", "0"})) {
            // 1,6,0 returns the TRX short test result without any NA or NG mapping.
            String resultValue =
                    mModuleTouchScreen
                            .getTSPResult(ModuleTouchScreen.TSP_ID__TRX_SHORT_TEST);
            // The regex ",$" removes one trailing comma only, so "1,2,3," becomes "1,2,3" and
            // "1,2,,," becomes "1,2,,".
            resultValue = resultValue.replaceAll(",$", "");
            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=1,6,0", "Trx Short Test"));
            resData = responseString(arrayCommand[0], resultValue);
            FtUtil.log_d(CLASS_NAME, "handleCommand", "resData : " + resData);
        }
        // all node absolute cap test command
        else if (checkArgu(arrayCommand, new String[] {"1", "6", "1"})) {
            // The node is fixed at "1", so parseInt always gives 1 and the third command element
            // is not used.
            String node = "1";
            String resultValue =
                    mModuleTouchScreen
                            .getTSPResult_Read(6, Integer.parseInt(node));
            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=1,6,1", "Read All Node ABS Cap"));
            resData = responseString(arrayCommand[0], resultValue);
        }
        // all node abs delta test command
        else if (checkArgu(arrayCommand, new String[] {"1", "7", "1"})) {
            // Same fixed node 1, read with type 7 instead of 6.
            String node = "1";
            String resultValue =
                    mModuleTouchScreen
                            .getTSPResult_Read(7, Integer.parseInt(node));
            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=1,7,1", "Read All Node ABS Delta"));
            resData = responseString(arrayCommand[0], resultValue);
        }
        // side touch absolute cap command
        else if (checkArgu(arrayCommand, new String[] {"1", "8", "1"})) {
            // The side key input is enabled before the read and disabled after it; each write is
            // followed by a read of the result node, and those results are discarded.
            String node = "1";
            String resultValue;
            String command = "sidekey_enable,1";

            Support.Kernel.write("TSP_COMMAND_CMD", command);
            Support.Kernel.read("TSP_COMMAND_RESULT", true);

            // The read uses type 8 and the fixed node 1 while side keys are enabled.
            resultValue =
                    mModuleTouchScreen
                            .getTSPResult_Read(8, Integer.parseInt(node));

            command = "sidekey_enable,0";
            Support.Kernel.write("TSP_COMMAND_CMD", command);
            Support.Kernel.read("TSP_COMMAND_RESULT", true);

            // One trailing comma is removed from the side-touch data before it is returned.
            resultValue = resultValue.replaceAll(",$", "");
            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=1,8,1", "Read All Side Touch Node ABS Cap"));
            resData = responseString(arrayCommand[0], resultValue);
        }
        // side touch abs delta command
        else if (checkArgu(arrayCommand, new String[] {"1", "9", "1"})) {
            String node = "1";
            String resultValue;
            String command = "sidekey_enable,1";

            // Same enable, read, disable order as 1,8,1, using read type 9.
            Support.Kernel.write("TSP_COMMAND_CMD", command);
            Support.Kernel.read("TSP_COMMAND_RESULT", true);

            resultValue =
                    mModuleTouchScreen
                            .getTSPResult_Read(9, Integer.parseInt(node));

            command = "sidekey_enable,0";
            Support.Kernel.write("TSP_COMMAND_CMD", command);
            Support.Kernel.read("TSP_COMMAND_RESULT", true);

            resultValue = resultValue.replaceAll(",$", "");
            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=1,9,1", "Read All Side Touch Node ABS Delta"));
            resData = responseString(arrayCommand[0], resultValue);
        }

        // TSP Self Test Result
        else if (checkArgu(arrayCommand, new String[] {"3", "0", "0"})) {
            FtUtil.log_i(CLASS_NAME, "handleCommand", "TSP_SELF_TEST_RESULT");
            // 3,0,0 reports the stored self-test result; the default "0" means nothing has been
            // stored yet.
            SharedPreferences prefs = mContext.getSharedPreferences("TSP_SELF_TEST_RESULT", 0);
            String result = prefs.getString("TSP_RESULT", "0");

            // A missing result is stored as "NONE" with apply; apply updates the in-memory values
            // at once, so the re-read gets "NONE" and the reply is "NONE" rather than NG.
            if (result.equals("0")) {
                FtUtil.log_i(CLASS_NAME, "handleCommand", "equals = " + result);
                SharedPreferences.Editor prefsEdit = prefs.edit();
                prefsEdit.putString("TSP_RESULT", "NONE");
                prefsEdit.apply();

                result = prefs.getString("TSP_RESULT", "0");
            }

            // An empty stored string replies NG.
            if ((result == null) || result.isEmpty()) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,0,0", "Fail - Self Test Log is Null or Empty"));
                resData = responseNG(arrayCommand[0]);
            } else {
                // "PASS" replies OK, "NONE" replies the text NONE, and "FAIL" or any other stored
                // value replies NG.
                if (result.equals("PASS")) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,0,0", "Pass - Self Test"));
                    resData = responseOK(arrayCommand[0]);
                } else if(result.equals("NONE")){
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,0,0", "Fail - Self Test Log Result is NONE"));
                    resData = responseString(arrayCommand[0], "NONE");
                }else{
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,0,0", "Fail - Read Self Test Log"));
                    resData = responseNG(arrayCommand[0]);
                }
            }
        } else if (checkArgu(arrayCommand, new String[] {"3", "0", "2"})) {
            // Ghost Touch Result
            SharedPreferences prefs = mContext.getSharedPreferences("TSP_TSK_GHOST_RESULT", 0);
            // 3,0,2 returns the stored ghost touch result as it is, or "NONE" when nothing is
            // stored.
            String result = prefs.getString("RESULT", "NONE");

            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,0,2", "Read Ghost Touch Result"));
            resData = responseString(arrayCommand[0], result);
        } else if (checkArgu(arrayCommand, new String[] {"3", "0", "3"})) {
            FtUtil.log_i(CLASS_NAME, "handleCommand", "TSP_SELF_TEST_RESULT");
            SharedPreferences prefs = mContext.getSharedPreferences("TSP_SELF_TEST_RESULT", 0);
            // 3,0,3 reads both the status and its data, each defaulting to "0" when missing; only
            // the status gets the "NONE" write-back.
            String result = prefs.getString("TSP_RESULT", "0");
            String data = prefs.getString("TSP_RESULT_DATA", "0");

            if (result.equals("0")) {
                FtUtil.log_i(CLASS_NAME, "handleCommand", "result = " + result);
                SharedPreferences.Editor prefsEdit = prefs.edit();
                prefsEdit.putString("TSP_RESULT", "NONE");
                prefsEdit.apply();

                result = prefs.getString("TSP_RESULT", "0");
            }

            if ((result == null) || result.isEmpty()) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,0,3", "Fail - Self Test Log is Null or Empty"));
                resData = responseNG(arrayCommand[0]);
            } else {
                // PASS maps to OK and FAIL to NG; the mapped value is used only in the two
                // branches below, each of which appends the stored data, for example "OK,<data>".
                String Status =
                        result.equals("PASS") ? "OK" : result.equals("FAIL") ? "NG" : result;
                if (result.equals("PASS")) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,0,3", "Pass - Self Test"));
                    resData = responseString(arrayCommand[0], Status + "," + data);
                } else if (result.equals("FAIL")) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,0,3", "Fail - Self Test"));
                    resData = responseString(arrayCommand[0], Status + "," + data);
                } else if(result.equals("NONE")){
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,0,3", "Fail - Self Test Log Result is NONE"));
                    resData = responseString(arrayCommand[0], "NONE");
                }else{
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,0,3", "Fail - Read Self Test Log"));
                    resData = responseNG(arrayCommand[0]);
                }
            }
        } else if (checkArgu(arrayCommand, new String[] {"3", "0", "4"})) {
            FtUtil.log_i(CLASS_NAME, "handleCommand", "SUB_TSP_SELF_TEST_RESULT");
            SharedPreferences prefs = mContext.getSharedPreferences("SUB_TSP_SELF_TEST_RESULT", 0);
            // 3,0,4 follows the 3,0,3 rules using the sub-panel preference file and keys.
            String result = prefs.getString("SUB_TSP_RESULT", "0");
            String data = prefs.getString("SUB_TSP_RESULT_DATA", "0");

            if (result.equals("0")) {
                FtUtil.log_i(CLASS_NAME, "handleCommand", "result = " + result);
                SharedPreferences.Editor prefsEdit = prefs.edit();
                prefsEdit.putString("SUB_TSP_RESULT", "NONE");
                prefsEdit.apply();

                result = prefs.getString("SUB_TSP_RESULT", "0");
            }

            if ((result == null) || result.isEmpty()) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,0,4", "Fail - Sub TSP Self Test Log is Null or Empty"));
                resData = responseNG(arrayCommand[0]);
            } else {
                // Same mapping as 3,0,3: PASS becomes "OK,<data>", FAIL becomes "NG,<data>", NONE
                // becomes "NONE", and other values reply NG.
                String Status =
                        result.equals("PASS") ? "OK" : result.equals("FAIL") ? "NG" : result;
                if (result.equals("PASS")) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,0,4", "Pass - Sub TSP Self Test"));
                    resData = responseString(arrayCommand[0], Status + "," + data);
                } else if (result.equals("FAIL")) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,0,4", "Fail - Sub TSP Self Test"));
                    resData = responseString(arrayCommand[0], Status + "," + data);
                } else if(result.equals("NONE")){
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,0,4", "Fail - Sub TSP Self Test Log Result is NONE"));
                    resData = responseString(arrayCommand[0], "NONE");
                }else{
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,0,4", "Fail - Sub TSP Read Self Test Log"));
                    resData = responseNG(arrayCommand[0]);
                }
            }
        } else if (checkArgu(arrayCommand, new String[] {"3", "0", "5"})) {
            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,0,5", "Read Short Test Result"));
            SharedPreferences prefs = mContext.getSharedPreferences("TSP_SHORT_TEST_RESULT", 0);
            // With nothing stored the reply data is "NG,NA,NA".
            String data = prefs.getString("DATA", "NA,NA");
            String status = prefs.getString("STATUS", "NG");
            resData = responseString(arrayCommand[0], status + "," + data);
        } else if (checkArgu(arrayCommand, new String[] {"3", "0", "6"})) {
            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,0,6", "Read Open Short Test Result"));
            SharedPreferences prefs =
                    mContext.getSharedPreferences("TSP_OPEN_SHORT_TEST_RESULT", 0);
            String data = prefs.getString("DATA", "NA,NA,NA");
            String status = prefs.getString("STATUS", "NG");
            String version = prefs.getString("VERSION", "1");
            // The reply is status, version and data; with nothing stored it is "NG,1,NA,NA,NA".
            resData = responseString(arrayCommand[0], status + "," + version + "," + data);
        } else if (checkArgu(arrayCommand, new String[] {"3", "0", "7"})) {
            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,0,7", "execute Open Short Test"));

            // Starts the open/short test through the common module; on success the receiver is
            // registered and the reply arrives later through onReceive, while handleCommand
            // returns null here whether or not the start succeeded.
            boolean result = mModuleCommon.Request15FunctionTest(1037);
            if (result) {
                startReceiver();
            } else {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,0,7", "start activity fail"));
            }
        } else if (checkArgu(arrayCommand, new String[] {"3", "0", "8"})) {
            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,0,8", "execute Open Short Test2"));

            // Same flow as 3,0,7 with a different test id; the result arrives on the same action
            // and is reported the same way.
            boolean result = mModuleCommon.Request15FunctionTest(1043);
            if (result) {
                startReceiver();
            } else {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,0,8", "start activity fail"));
            }
        } else if (checkArgu(arrayCommand, new String[] {"3", "0", "9"})) {
            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,0,9", "Read Open Short Test Result(TSP2)"));
            SharedPreferences prefs =
                    mContext.getSharedPreferences("TSP_OPEN_SHORT_TEST_RESULT2", 0);
            // Same defaults and format as 3,0,6, read from the second-panel preference file.
            String data = prefs.getString("DATA", "NA,NA,NA");
            String status = prefs.getString("STATUS", "NG");
            String version = prefs.getString("VERSION", "1");
            resData = responseString(arrayCommand[0], status + "," + version + "," + data);
        } else if (checkArgu(arrayCommand, new String[] {"3", "0", "10"})) {
            FtUtil.log_i(CLASS_NAME, "handleCommand", "PRESENTAION_TSP_SELF_TEST_RESULT");
            SharedPreferences prefs = mContext.getSharedPreferences("PRESENTAION_TSP_SELF_TEST_RESULT", 0);
            // 3,0,10 follows the 3,0,3 rules using the presentation preference file and keys.
            String result = prefs.getString("PRESENTAION_TSP_RESULT", "0");
            String data = prefs.getString("PRESENTAION_TSP_RESULT_DATA", "0");

            if (result.equals("0")) {
                FtUtil.log_i(CLASS_NAME, "handleCommand", "result = " + result);
                SharedPreferences.Editor prefsEdit = prefs.edit();
                prefsEdit.putString("PRESENTAION_TSP_RESULT", "NONE");
                prefsEdit.apply();

                result = prefs.getString("PRESENTAION_TSP_RESULT", "0");
            }

            if ((result == null) || result.isEmpty()) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,0,10", "Fail - Presentation TSP Self Test Log is Null or Empty"));
                resData = responseNG(arrayCommand[0]);
            } else {
                // Same mapping as 3,0,3 and 3,0,4.
                String Status =
                        result.equals("PASS") ? "OK" : result.equals("FAIL") ? "NG" : result;
                if (result.equals("PASS")) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,0,10", "Pass - Presentation TSP Self Test"));
                    resData = responseString(arrayCommand[0], Status + "," + data);
                } else if (result.equals("FAIL")) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,0,10", "Fail - Presentation TSP Self Test"));
                    resData = responseString(arrayCommand[0], Status + "," + data);
                } else if(result.equals("NONE")){
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,0,10", "Fail - Sub TSP Self Test Log Result is NONE"));
                    resData = responseString(arrayCommand[0], "NONE");
                }else{
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,0,10", "Fail - Sub TSP Read Self Test Log"));
                    resData = responseNG(arrayCommand[0]);
                }
            }
        }
        // jitter 2Line
        else if (checkArgu(arrayCommand, new String[] {"3", "7", "7"})) {
            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,7,7", "Read Tsp Jitter Test 2 Result"));
            SharedPreferences prefs = mContext.getSharedPreferences("TSP_JITTER_TEST_2_RESULT", 0);
            // Reply is "<status>,<data>"; with nothing stored it is "NG,NA".
            String data = prefs.getString("DATA", "NA");
            String status = prefs.getString("STATUS", "NG");
            resData = responseString(arrayCommand[0], status + "," + data);
        }
        // service test jitter
        else if (checkArgu(arrayCommand, new String[] {"3", "7", "9"})) {
            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,7,9", "Read Tsp Jitter Test Result"));
            SharedPreferences prefs = mContext.getSharedPreferences("TSP_JITTER_TEST_RESULT", 0);
            // Same format and defaults as 3,7,7, read from the other jitter preference file.
            String data = prefs.getString("DATA", "NA");
            String status = prefs.getString("STATUS", "NG");
            resData = responseString(arrayCommand[0], status + "," + data);
        }
        // tsk read 1
        else if (checkArgu(arrayCommand, new String[] {"3", "1", "1"})) {
            String resultValue = "";
            // The raw key data read is used only for STM panels with
            // SUPPORT_TOUCHKEY_RAW_DATA_DISPLAY enabled. The vendor match is case-sensitive here,
            // unlike the SEC and VELLAVIO checks.
            if (("STM".equals(mModuleTouchScreen.getTSPVendorName()))
                    && (Support.Feature.getBoolean("SUPPORT_TOUCHKEY_RAW_DATA_DISPLAY", false))) {
                // Reads the raw key data only for an STM panel with the raw data display feature
                // on; every other case reads key data 1.
                resultValue =
                        mModuleTouchScreen
                                .getTSPResult(ModuleTouchScreen.TSP_ID__KEY_RAW_DATA);
            } else {
                resultValue =
                        mModuleTouchScreen
                                .getTSPResult(ModuleTouchScreen.TSP_ID__KEY_READ1);
            }

            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,1,1", "Read TSK Read1"));
            resData = responseString(arrayCommand[0], resultValue);
            FtUtil.log_d(CLASS_NAME, "handleCommand", "resData : " + resData);
        }
        // tsk read 2
        else if (checkArgu(arrayCommand, new String[] {"3", "1", "2"})) {
            // 3,1,2 returns key data 2 as read, with no mapping.
            String resultValue =
                    mModuleTouchScreen
                            .getTSPResult(ModuleTouchScreen.TSP_ID__KEY_READ2);

            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,1,2", "Read TSK Read2"));
            resData = responseString(arrayCommand[0], resultValue);
            FtUtil.log_d(CLASS_NAME, "handleCommand", "resData : " + resData);
        }
        // presure raw value
        else if (checkArgu(arrayCommand, new String[] {"3", "2", "0"})) {
            // 3,2,0 reports stored pressure raw data, defaulting to "NA" when nothing is stored.
            SharedPreferences prefs =
                    context.getSharedPreferences("FORCE_TOUCH_SELF_TEST_RESULT", 0);
            String rawDataValue = prefs.getString("RAWDATA_VALUES", "NA");
            FtUtil.log_d(CLASS_NAME, "handleCommand", "rawDataValue : " + rawDataValue);

            // Each force touch area that is enabled reports "0" when no data exists, a disabled
            // area reports "NONE"; these values are used only in the no-data reply.
            String RESULT_LEFT_NG = Support.TestCase.getEnabled("FORCE_TOUCH_TEST_LEFT") ? "0" : "NONE";
            String RESULT_CENTER_NG = Support.TestCase.getEnabled("FORCE_TOUCH_TEST_CENTER") ? "0" : "NONE";
            String RESULT_RIGHT_NG = Support.TestCase.getEnabled("FORCE_TOUCH_TEST_RIGHT") ? "0" : "NONE";

            // With no stored data and left and right enabled but centre disabled, the reply data
            // is "NONE,1,0,NONE,0"; stored data is returned as "OK,1,<data>".
            if (rawDataValue.equalsIgnoreCase("NA")) {
                rawDataValue =
                        "NONE"
                                + ","
                                + "1"
                                + ","
                                + (RESULT_LEFT_NG
                                + ","
                                + RESULT_CENTER_NG
                                + ","
                                + RESULT_RIGHT_NG);
             } else rawDataValue = "OK" + "," + "1" + "," + rawDataValue;

            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,2,0", "Read Pressure Raw Data"));
            resData = responseString(arrayCommand[0], rawDataValue);
            FtUtil.log_d(CLASS_NAME, "handleCommand", "resData : " + resData);
        }
        // pressure cal data
        else if (checkArgu(arrayCommand, new String[] {"3", "2", "1"})) {
            String res;
            try {
                // Test mode is turned on for the read and turned off after it, including when the
                // stored index fails to parse and res becomes "NG".
                mModuleForceTouch.setTestMode(true);
                res =
                        mModuleForceTouch.getCalDataForATCommand(
                                Integer.parseInt(mModuleForceTouch.getCalDataIndex()));
            } catch (NumberFormatException e) {
                FtUtil.log_e(e);
                res = "NG";
            }
            mModuleForceTouch.setTestMode(false);

            String RESULT_LEFT_NG = Support.TestCase.getEnabled("FORCE_TOUCH_TEST_LEFT") ? "0" : "NONE";
            String RESULT_CENTER_NG = Support.TestCase.getEnabled("FORCE_TOUCH_TEST_CENTER") ? "0" : "NONE";
            String RESULT_RIGHT_NG = Support.TestCase.getEnabled("FORCE_TOUCH_TEST_RIGHT") ? "0" : "NONE";
            
            // "NA" or "NG", ignoring case, gives the same "NONE,1,..." per-area reply as 3,2,0;
            // any other value is returned as "OK,1,<data>".
            if (res.equalsIgnoreCase("NA") || res.equalsIgnoreCase("NG")) {
                res =
                        "NONE"
                                + ","
                                + "1"
                                + ","
                                + (RESULT_LEFT_NG
                                + ","
                                + RESULT_CENTER_NG
                                + ","
                                + RESULT_RIGHT_NG);
            } else res = "OK" + "," + "1" + "," + res;

            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,2,1", "Read Pressure Cal Data"));
            resData = responseString(arrayCommand[0], res);
            FtUtil.log_d(CLASS_NAME, "handleCommand", "resData : " + resData);
        }
        // pressure test result
        else if (checkArgu(arrayCommand, new String[] {"3", "2", "2"})) {
            SharedPreferences prefs = context.getSharedPreferences("FORCE_TOUCH_PRESS_RESULT", 0);
            // 3,2,2 treats the stored value "-1", also the default, as no result.
            String pressResult = prefs.getString("FORCE_RESULT", "-1");
            FtUtil.log_d(CLASS_NAME, "handleCommand", "pressResult : " + pressResult);

            String RESULT_LEFT_NG = Support.TestCase.getEnabled("FORCE_TOUCH_TEST_LEFT") ? "0" : "NONE";
            String RESULT_CENTER_NG = Support.TestCase.getEnabled("FORCE_TOUCH_TEST_CENTER") ? "0" : "NONE";
            String RESULT_RIGHT_NG = Support.TestCase.getEnabled("FORCE_TOUCH_TEST_RIGHT") ? "0" : "NONE";
            
            // A missing result gives the "NONE,1,..." per-area reply; any other stored value is
            // returned as "OK,1,<value>".
            if (pressResult.equals("-1")) {
                pressResult =
                        "NONE"
                                + ","
                                + "1"
                                + ","
                                + (RESULT_LEFT_NG
                                + ","
                                + RESULT_CENTER_NG
                                + ","
                                + RESULT_RIGHT_NG);
            } else pressResult = "OK" + "," + "1" + "," + pressResult;

            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,2,2", "Read Pressure Test Data"));
            resData = responseString(arrayCommand[0], pressResult);
            FtUtil.log_d(CLASS_NAME, "handleCommand", "resData : " + resData);
        }
        // pressure cal all data
        else if (checkArgu(arrayCommand, new String[] {"3", "2", "4"})) {
            String res;
            try {
                // A NumberFormatException from the module turns the result into "NG".
                res = mModuleForceTouch.getCalAllDataForATCommand();
            } catch (NumberFormatException e) {
                FtUtil.log_e(e);
                res = "NG";
            }

            // "NONE" and "NG" are normalised to upper case and sent without the "OK,1," prefix,
            // which is added to every other value.
            if (res.equalsIgnoreCase("NONE")) {
                res = "NONE";
            } else if (res.equalsIgnoreCase("NG")) {
                res = "NG";
            } else {
                res = "OK" + "," + "1" + "," + res;
            }

            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,2,4", "Read Pressure Cal ALL Data"));
            resData = responseString(arrayCommand[0], res);
            FtUtil.log_d(CLASS_NAME, "handleCommand", "resData : " + resData);
        }
        // pressure raw cap data
        else if (checkArgu(arrayCommand, new String[] {"3", "2", "5"})) {
            String res;

            // Test mode is on only around the raw cap read; there is no catch here, so an
            // exception from the read leaves it on.
            mModuleForceTouch.setTestMode(true);
            res =
                    mModuleForceTouch.getStringRawCap();
            mModuleForceTouch.setTestMode(false);

            // "NA" or "NG" replies "NG,1,0,0,0"; any other value is returned as "OK,1,<data>".
            if (res.equalsIgnoreCase("NA") || res.equalsIgnoreCase("NG")) {
                res = "NG" + "," + "1" + "," + 0 + "," + 0 + "," + 0;
            } else res = "OK" + "," + "1" + "," + res;
            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,2,5", "Read Pressure Raw Data"));
            resData = responseString(arrayCommand[0], res);
            FtUtil.log_d(CLASS_NAME, "handleCommand", "resData : " + resData);

        }
        // pressure SDC cal data
        else if (checkArgu(arrayCommand, new String[] {"3", "2", "6"})) {
            String res;
            // A null result replies NG; otherwise the data is appended straight after "OK,1" with
            // no separator added.
            res = mModuleForceTouch.getCalDataSDCForATCommand();

            if (res != null) {
                res = "OK" + "," + "1" + res;
            } else {
                res = "NG";
            }

            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,2,6", "Read Pressure SDC Cal Data"));
            resData = responseString(arrayCommand[0], res);
            FtUtil.log_d(CLASS_NAME, "handleCommand", "resData : " + resData);
        }
        // Hovering Self Result
        else if (checkArgu(arrayCommand, new String[] {"3", "3", "0"})) {
            // 3,3,0 reduces the stored hover self result to one word, checking OK first, then
            // NONE, with NG for everything else, including the default "0".
            SharedPreferences prefs = mContext.getSharedPreferences("PROXIMITY_HOVER_SELF_RESULT", 0);
            String result = prefs.getString("RESULT_DATA", "0");

            result =
                    result.contains("OK")
                            ? "OK"
                            : result.contains("NONE") ? "NONE" : "NG"; // OK, NONE, NG
            resData = responseString(arrayCommand[0], result);
        }
        // Hovering Cal Result
        else if (checkArgu(arrayCommand, new String[] {"3", "3", "1"})) {
            // 3,3,1 returns the stored hover calibration result unchanged, "0" when nothing is
            // stored.
            SharedPreferences prefs = mContext.getSharedPreferences("PROXIMITY_HOVER_RESULT", 0);
            String result = prefs.getString("RESULT_DATA", "0");

            resData = responseString(arrayCommand[0], result);
        }
        // open A node
        else if (checkArgu(arrayCommand, new String[] {"3", "4", "0"})) {
            // 3,4,0 maps "NA" or "NG" (any case) to "NG" and returns any other open test result as
            // it is.
            String resultValue =
                    mModuleTouchScreen
                            .getTSPResult(ModuleTouchScreen.TSP_ID__TRX_OPEN_TEST);

            if (resultValue.equalsIgnoreCase("NA") || resultValue.equalsIgnoreCase("NG")) {
                resultValue = "NG";
            }

            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,4,0", "OPEN A result Read"));
            resData = responseString(arrayCommand[0], resultValue);
            FtUtil.log_d(CLASS_NAME, "handleCommand", "resData : " + resData);
        } else if (checkArgu(arrayCommand, new String[] {"3", "5", "0"})) // Clear pretest unit/assy history
        {
            // 3,5,0 clears the pretest history with the same mapping: "NA" or "NG" become "NG",
            // other results are returned as they are.
            String resultValue =
                    mModuleTouchScreen
                            .getTSPResult(ModuleTouchScreen.TSP_ID__CLEAR_HISTORY);

            if (resultValue.equalsIgnoreCase("NA")
                    || resultValue.equalsIgnoreCase("NG")) {
                resultValue = "NG";
            }

            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(Log.DEBUG, CMD_NAME + "=3,5,0", "Clear Pretest Unit/Assy History"));
            resData = responseString(arrayCommand[0], resultValue);
            FtUtil.log_d(CLASS_NAME, "handleCommand", "resData : " + resData);
        }
        // Single exit for the factory branches and 3,2,3; null when no branch set a reply.
        return resData;
    }

    /**
     * 
     * @return P, F, N or the given string
     */
    public String getTSPSetResult(String string) {

        // Maps a register field ignoring case: PASS to "P", FAIL to "F", NONE to "N", and returns
        // any other text unchanged, so "12" stays "12"; a null argument throws when
        // equalsIgnoreCase is called on it.
        FtUtil.log_d(CLASS_NAME, "getTSPSetResult", "string=" + string);

        if (string.equalsIgnoreCase("PASS")) {
            return "P";
        } else if (string.equalsIgnoreCase("FAIL")) {
            return "F";
        } else if (string.equalsIgnoreCase("NONE")) {
            return "N";
        }

        return string;
    }

    /**
     * 
     * @param nv NV id
     * @param val value to write
     */
    public void setTSPTestNV(int nv, byte val) {
        // Logs the byte as an int and writes it to the NV item; callers pass NOTEST before a
        // calibration and PASS after a successful one.
        FtUtil.log_d(CLASS_NAME, "setTSPTestNV", "NV = " + nv + ", itemResult = " + (int) val);
        NVAccessor.setNV(nv, val);
    }

    /**
     * 
     * @param speed touch speed
     * @param rate display refresh rate
     */
    public void displaySetting(int speed, int rate) {
        // Starts the VRR display test activity with the test pattern, speed and rate, used by the
        // multi-rate calibration before each calibration call.
        FtUtil.log_d(CLASS_NAME, "displaySetting");
        Intent intent = new Intent(mContext, UIVrrDisptestActivity.class);

        // The pattern follows the same SUPPORT_TSPCAL_WHITE feature as displayScreen: WHITE when
        // it is on, BLACK otherwise.
        if (Support.Feature.getBoolean("SUPPORT_TSPCAL_WHITE")) {
            intent.putExtra("TEST_FILENAME", "WHITE");
        } else {
            intent.putExtra("TEST_FILENAME", "BLACK");
        }

        intent.putExtra("TEST_SPEED", speed);
        intent.putExtra("TEST_RATE", rate);

        // NEW_TASK is needed for starting from a non-activity context; SINGLE_TOP lets the second
        // mode update a running instance instead of opening another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mContext.startActivity(intent);
        // The 300 ms pause means the calibration call that follows starts 300 ms after the
        // activity launch.
        FtUtil.Sleep.sleep(300);
    }

    /** displays black/white screen before starting touch test */
    public void displayScreen() {
        // Starts UIDisplayBG with the black or white test type; it does not wait, and the
        // calibration call runs right after this returns.
        FtUtil.log_d(CLASS_NAME, "displayScreen");
        Intent intentTspCal = new Intent();
        intentTspCal.setClassName("com.sec.factory", "com.sec.factory.app.ui.UIDisplayBG");

        if (Support.Feature.getBoolean("SUPPORT_TSPCAL_WHITE")) {
            intentTspCal.putExtra("TEST_TYPE", DISPLAY_WHITE);
        } else {
            intentTspCal.putExtra("TEST_TYPE", DISPLAY_BLACK);
        }

        intentTspCal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intentTspCal);
    }

    /**
     * Waits 200 ms, then finishes the running UIDisplayBG instance; when there is none, only the
     * wait happens.
     */
    public void displayPreviousScreen() {

        FtUtil.Sleep.sleep(200);

        if (UIDisplayBG.getInstance() != null) {
            UIDisplayBG.getInstance().finish();
        }
    }

    /** check that pretest is running */
    private boolean isPretestAlive() {
        // Reads the class name of the top activity of the most recent task; any exception, such as
        // an empty task list, is logged and leaves the name null, which gives false.
        ActivityManager manager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String runningActivity = null;
        try {
            runningActivity =
                    manager.getRunningTasks(1).get(0).topActivity.getClassName();
            FtUtil.log_d(CLASS_NAME, "Top activity class name = " + (runningActivity == null ? "null" : runningActivity));
        } catch (Exception e) {
            FtUtil.log_e(CLASS_NAME, "Exception : " + e);
        }
        // True only when the top activity class name contains "com.sec.OneJigBinary"; a null name
        // or any other class gives false.
        if ((runningActivity != null) && runningActivity.contains("com.sec.OneJigBinary")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * update NV value in UI
     *
     * @param nvItem item to write
     * @param nvValue value to write
     */
    public void UIupdateNV(int nvItem, byte nvValue) {
        // Broadcasts the NV id and its byte value on the UI_DATE_NV action; callers send it only
        // on factory binaries, after the NV item itself has been written.
        FtUtil.log_d(CLASS_NAME, "UIupdateNV");
        Intent intentUpdate = new Intent();
        intentUpdate.setAction(UI_DATE_NV);
        intentUpdate.putExtra("NV", nvItem);
        intentUpdate.putExtra("VALUE", nvValue);
        mContext.sendBroadcast(intentUpdate);
    }

    private boolean isRawdataZeroOrOne(int value1, int value2) {
        return ((value1 == 0) || (value1 == 1) || (value2 == 0));
    }
}

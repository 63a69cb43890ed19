/*
 * Handles the BATTTEST factory AT command by matching its argument pair and acting on battery
 * kernel nodes, feature flags and the power module. handleCommand runs three separate chains of
 * argument checks: one always, one only on factory binaries, then one always again. Every pair
 * across the chains is distinct, so at most one branch sets the response, and a pair that matches
 * nothing ends as NA. Most branches read a named kernel node, scale or check the value, log a pass
 * or fail sequence message, and reply with the value, OK or NG. getBatteryStatus serves the
 * charging-state branch, and two private helpers format second counts and epoch times.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.sec.factory.app.ui.UIAdapterChargeCurrent;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * [AT Command : AT+BATTTEST] Reads battery voltages, level and charging count,
 * and switches the discharging test mode.
 */
public class AtBatttest extends AtCommandHandler {

    /**
     * Kept so the charge-current activity can be started from this handler.
     */
    private final Context mContext;

    public int mBatteryStatus = -1;
    public int mBatteryHealth = -1;

    /**
     * Values written to the discharging force switch and then compared with the read-back check
     * node.
     */
    private static final String DISABLE_DISCHARGING = "0";
    private static final String ENABLE_DISCHARGING = "1";

    /**
     * Read once when the class loads, so every instance sees the same chipset name.
     */
    private static final String ChipSetName = Support.Feature.getString("CHIPSET_NAME");
    /**
     * Derived per instance from the static chipset name; these two flags decide whether the 1,2
     * voltage read first refreshes the fuel gauge.
     */
    private boolean isSM6150 = ("SM6150".equalsIgnoreCase(ChipSetName)) ? true : false;
    private boolean isSM7150 = ("SM7150".equalsIgnoreCase(ChipSetName)) ? true : false;

    public AtBatttest(Context context) {
        super(context);
        // These base-class fields name the command in logs and replies, and set how many arguments
        // handleCommand expects.
        CMD_NAME = "BATTTEST";
        CLASS_NAME = "AtBatttest";
        NUM_ARGS = 2;

        mContext = context;
    }

    /**
     * Runs under the instance lock, so two commands never interleave their kernel writes and
     * reads, such as the enable and disable steps of 4,0 and 4,1.
     */
    @Override
    public synchronized String handleCommand(String[] arguments) {
        String response = null;

        // With NUM_ARGS 2, exactly two arguments are accepted, or three when STAGE_PARALLEL is
        // true; any other count returns NA before anything is read or written.
        if (arguments.length != ((STAGE_PARALLEL == true) ? NUM_ARGS + 1 : NUM_ARGS)) { return responseNA(); }

        if (checkArgu(arguments, new String[]{"1", "2"})) {
            boolean isresetneeded = Support.TestCase.getEnabled("AT_BATTEST_RESET_WHEN_READ");
            FtUtil.log_i(CLASS_NAME, "handleCommand", "isresetneeded: " + isresetneeded);

            // On SM6150 or SM7150 the refresh step is skipped and the voltage is read as it
            // stands. On other chips the gauge IC is reset when the test case asks for it, and
            // otherwise an update request is written first.
            if (!isSM6150 && !isSM7150) {
                if (isresetneeded) {
                    mModulePower.resetFuelGaugeIC();
                } else {
                    Support.Kernel.write("BATTERY_UPDATE_BEFORE_READ", "1");
                }
            }
            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=1,2", "Voltage Read"));
            response = (responseString(arguments[0], mModulePower.readBatteryVoltage()));
        } else if (checkArgu(arguments, new String[]{"1", "6"})) {
            String inBatteryVoltage = null;

            // The kernel node holds a whole-number value that is divided by 1000 and printed with
            // three decimals in US locale, so the decimal point is always a dot; for example
            // "3850" becomes "3.850".
            if (Support.Feature.getBoolean("SUPPORT_IN_BATTERY_OCV")) {
                String read_ocv = Support.Kernel.read("BATTERY_INBAT_VOLTAGE");
                inBatteryVoltage = String.format(Locale.US, "%.3f", (Float.valueOf(read_ocv) / 1000));
            } else {
                inBatteryVoltage = mModulePower.readInBatteryVoltage();
            }

            // The voltage has already been read when this flag is checked, yet a model that saves
            // SOC still returns NA without looking at it.
            if (Support.Feature.getBoolean("INBATT_SAVE_SOC", false)) {
                // skip this test case
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=1,6", "NA - IN-Battery SOC Supported"));
                return responseNA();
            } else {
                // A missing reading or a value of zero or less counts as a failure and gives NG
                // rather than NA.
                if (inBatteryVoltage != null && Float.parseFloat(inBatteryVoltage) > 0) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=1,6", "Pass - IN-Battery Voltage Read"));
                    response = responseString(arguments[0], inBatteryVoltage);
                } else {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=1,6", "Fail - IN-Battery Voltage Read"));
                    response = responseNG(arguments[0]);
                }
            }
        } else if (checkArgu(arguments, new String[]{"3", "2"})) {
            // NEW_TASK lets the activity start from a non-Activity context, and CLEAR_TOP brings
            // an existing instance of it forward instead of stacking another copy.
            Intent intent = new Intent(context, UIAdapterChargeCurrent.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
            FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=3,2", "Run Charge Current Check UI"));
            response = responseOK(arguments[0]);
        } else if (checkArgu(arguments, new String[]{"4", "0"})) {
            // The sub path is enabled before the main path is disabled, with a 500 ms pause
            // between the two writes, so both enable writes are never "0" at the same moment; only
            // then is the main voltage read and scaled by 1000.
            Support.Kernel.write("BATTERY_SUB_ENB", "1");
            FtUtil.Sleep.sleep(500);
            Support.Kernel.write("BATTERY_MAIN_ENB", "0");
            String read_ocv = Support.Kernel.read("BATTERY_MAIN_VOLTAGE");
            String inMainBatVoltage = String.format(Locale.US, "%.3f", (Float.valueOf(read_ocv) / 1000));

            if (inMainBatVoltage != null && Float.parseFloat(inMainBatVoltage) > 0) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=4,0", "Pass - Dual IN-Battery Voltage Read(Main)"));
                response = responseString(arguments[0], inMainBatVoltage);
            } else {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=4,0", "Fail - Dual IN-Battery Voltage Read(Main)"));
                response = responseNG(arguments[0]);
            }
        } else if (checkArgu(arguments, new String[]{"4", "1"})) {
            // Mirror of 4,0: main is enabled first, then after 500 ms sub is disabled and the sub
            // voltage is read and scaled the same way.
            Support.Kernel.write("BATTERY_MAIN_ENB", "1");
            FtUtil.Sleep.sleep(500);
            Support.Kernel.write("BATTERY_SUB_ENB", "0");
            String read_ocv = Support.Kernel.read("BATTERY_SUB_VOLTAGE");
            String inSubBatVoltage = String.format(Locale.US, "%.3f", (Float.valueOf(read_ocv) / 1000));

            if (inSubBatVoltage != null && Float.parseFloat(inSubBatVoltage) > 0) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=4,1", "Pass - Dual IN-Battery Voltage Read(Sub)"));
                response = responseString(arguments[0], inSubBatVoltage);
            } else {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=4,1", "Fail - Dual IN-Battery Voltage Read(Sub)"));
                response = responseNG(arguments[0]);
            }
        }

        // Factory binary only
        if (FtUtil.isFactoryBinary()) {
            if (checkArgu(arguments, new String[]{"0", "2"})) {
                // Pass needs both a successful write and a read-back equal to "1", ignoring case;
                // a write that succeeds while the check node disagrees still gives NG.
                if (Support.Kernel.write("BATTERY_DISCHARGING_FORCE_SWITCH", ENABLE_DISCHARGING) && ENABLE_DISCHARGING.equalsIgnoreCase(Support.Kernel.read("BATTERY_DISCHARGING_SWITCH_CHECK"))) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=0,2", "Pass - Discharging Testmode ON"));
                    response = responseOK(arguments[0]);
                } else {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=0,2", "Fail - Discharging Testmode ON"));
                    response = responseNG(arguments[0]);
                }
            } else if (checkArgu(arguments, new String[]{"0", "3"})) {
                // Same write-then-verify pattern as 0,2, but with "0" to turn the test mode off.
                if (Support.Kernel.write("BATTERY_DISCHARGING_FORCE_SWITCH", DISABLE_DISCHARGING) && DISABLE_DISCHARGING.equalsIgnoreCase(Support.Kernel.read("BATTERY_DISCHARGING_SWITCH_CHECK"))) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=0,3", "Pass - Discharging Testmode OFF"));
                    response = responseOK(arguments[0]);
                } else {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=0,3", "Fail - Discharging Testmode OFF"));
                    response = responseNG(arguments[0]);
                }
            } else if (checkArgu(arguments, new String[]{"0", "6"})) {
                // Only the success of the write decides the reply; nothing is read back.
                if (Support.Kernel.write("BATTERY_AP_LOCKUP", "1")) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=0,6", "Pass - AP Lockup for Charger IC"));
                    response = responseOK(arguments[0]);
                } else {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=0,6", "Fail - AP Lockup for Charger IC"));
                    response = responseNG(arguments[0]);
                }
            } else if (checkArgu(arguments, new String[]{"1", "1"})) {
                // skip this test case
                response = responseNA();
            } else if (checkArgu(arguments, new String[]{"1", "4"})) {
                // The raw capacity text is returned unchanged, with no parsing or range check.
                String px_battry_level = Support.Kernel.read("BATTERY_CAPACITY");
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=1,4", "Read Battery Level Percentage"));
                response = responseString(arguments[0], px_battry_level);
            } else if (checkArgu(arguments, new String[]{"2", "2"})) {
                // The ADC value is returned as read; whether it is null is not checked here.
                String fg_check_adc = Support.Kernel.read("BATTERY_DISCHARGING_CHECK_ADC");
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=2,2", "Read Discharging ADC" + fg_check_adc));
                response = responseString(arguments[0], fg_check_adc);
            } else if (checkArgu(arguments, new String[]{"2", "3"})) {
                String fg_current_now = Support.Kernel.read("FUEL_GAUGE_CURRENT_NOW");
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=2,3", "Read Fuel Gauge Current Now : " + fg_current_now));
                response = responseString(arguments[0], fg_current_now);
            }
        }

        // These checks run whatever the binary type, after the factory-only chain.
        if (checkArgu(arguments, new String[]{"1", "7"})) {
            if (Support.Feature.getBoolean("INBATT_SAVE_SOC", false)) {
                // Reads only on models that save SOC; a null read gives NG, and models without the
                // flag give NA.
                String fgChargeCurentNow = Support.Kernel.read("BATTERY_SAVE_SOC_DATA", true);
                if (fgChargeCurentNow != null) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=1,7", "Pass - Read Fuel Gauge Current Now : " + fgChargeCurentNow));
                    response = responseString(arguments[0], fgChargeCurentNow);
                } else {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=1,7", "Fail - Read Fuel Gauge Current"));
                    response = responseNG(arguments[0]);
                }
            } else {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=1,7", "NA - Read Fuel Gauge Current"));
                response = responseNA();
            }
        } else if (checkArgu(arguments, new String[]{"1", "8"})) {
            // Only BATTERY_STATUS_CHARGING maps to CHARGE. Full, discharging, not charging,
            // unknown, or a missing extra (-1) all reply IDLE, and both answers are normal replies
            // rather than NG.
            if (getBatteryStatus() == BatteryManager.BATTERY_STATUS_CHARGING) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=1,8", "Pass - Detect Status of Battery Chagring : CHARGE"));
                response = responseString(arguments[0], "CHARGE");
            } else {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=1,8", "Fail - Detect Status of Battery Chagring : IDLE"));
                response = responseString(arguments[0], "IDLE");
            }
        } else if (checkArgu(arguments, new String[]{"2", "1"})) {
            boolean isInbatModel = "INBATT".equalsIgnoreCase(Support.Feature.getString("BATT_TYPE"));
            boolean isSupport = Support.TestCase.getEnabled("SUPPORT_CHARGE_COUNT");

            boolean isSupportASOC = false;
            try {
                // ASOC counts as supported only when its node exists and parses to a non-negative
                // integer; text that does not parse is logged and leaves the flag false, so the
                // ASOC reset is skipped.
                isSupportASOC = (Support.Kernel.isExistFileID("PATH_BATTERY_ASOC")) ? (Integer.parseInt(Support.Kernel.read("PATH_BATTERY_ASOC")) >= 0) ? true : false : false;
            } catch (NumberFormatException e) {
                FtUtil.log_e(CLASS_NAME, "handleCommand", e.getMessage());
            }

            if (isInbatModel || isSupport) {
                // The charge count is always reset here. The ASOC, CISD and disconnect-count
                // resets happen only when their node exists or is supported, and their flags start
                // true so a missing node cannot fail the command.
                boolean isChgCountInitSuccess = Support.Kernel.writeNsync("PATH_BATTERY_CHARGE_COUNT", "0");
                boolean isBattAsocInitSuccess = true;
                boolean isCisdDataInitSuccess = true;
                boolean isRtccDataInitSuccess = true;

                if (isSupportASOC) {
                    isBattAsocInitSuccess = Support.Kernel.write("PATH_BATTERY_ASOC", "100");
                }
                if (Support.Kernel.isExistFileID("BATTERY_CISD_DATA")) {
                    isCisdDataInitSuccess = Support.Kernel.writeNsync("BATTERY_CISD_DATA", "-1");
                }
                if (Support.Kernel.isExistFileID("PATH_BATTERY_DISCON_COUNT"))
                    isRtccDataInitSuccess = Support.Kernel.writeNsync("PATH_BATTERY_DISCON_COUNT", "0");

                FtUtil.log_i(CLASS_NAME, "handleCommand", "isChgCountInitSuccess: " + isChgCountInitSuccess + " isBattAsocInitSuccess: " + isBattAsocInitSuccess + " isCisdDataInitSuccess: " + isCisdDataInitSuccess
                        + " isRtccDataInitSuccess: " + isRtccDataInitSuccess);
                // Every attempted reset must succeed for OK; one failed write gives NG even if the
                // others worked.
                if (isChgCountInitSuccess && isBattAsocInitSuccess && isCisdDataInitSuccess && isRtccDataInitSuccess) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=2,1", "Pass - Init IN-Battery Charging Count"));
                    response = responseOK(arguments[0]);
                } else {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=2,1", "Fail - Init IN-Battery Charging Count"));
                    response = responseNG(arguments[0]);
                }
            } else {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=2,1", "NA - Init IN-Battery Charging Count"));
                response = responseNA();
            }
        } else if (checkArgu(arguments, new String[]{"3", "0"})) {
            boolean isInbatModel = "INBATT".equalsIgnoreCase(Support.Feature.getString("BATT_TYPE"));
            boolean isSupport = Support.TestCase.getEnabled("SUPPORT_CHARGE_COUNT");

            if (isInbatModel || isSupport) {
                String isBattChargeCount = Support.Kernel.read("PATH_BATTERY_CHARGE_COUNT");
                FtUtil.log_i(CLASS_NAME, "handleCommand", "Read Batt Charge Count= " + isBattChargeCount);
                if (isBattChargeCount != null) {
                    // Integer division drops the remainder, for example "12345" becomes 123; text
                    // that does not parse as an integer is not caught here.
                    int battChargeCount = Integer.parseInt(isBattChargeCount) / 100;
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=3,0", "Pass - Read IN-Battery Charging Count"));
                    response = responseString(arguments[0], String.valueOf(battChargeCount));
                } else {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=3,0", "Fail - Read IN-Battery Charging Count"));
                    response = responseNG(arguments[0]);
                }
            } else {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=3,0", "NA - Read IN-Battery Charging Count"));
                response = responseNA();
            }
        } else if (checkArgu(arguments, new String[]{"3", "1"})) {
            if (Support.Kernel.isExistFileID("PATH_BATTERY_ASOC")) {
                String isBattASOC = Support.Kernel.read("PATH_BATTERY_ASOC");
                FtUtil.log_i(CLASS_NAME, "handleCommand", "Read Batt ASOC= " + isBattASOC);
                try {
                    // A negative value means ASOC is unsupported and gives NA, while text that
                    // does not parse gives NG, so these two outcomes stay distinct for the caller.
                    if (Integer.parseInt(isBattASOC) >= 0) {
                        FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=3,1", "Pass - Read Batt ASOC"));
                        response = responseString(arguments[0], isBattASOC);
                        FtUtil.log_i(CLASS_NAME, "handleCommand", "Support ASOC");
                    } else {
                        FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=3,1", "Fail - Read Batt ASOC"));
                        response = responseNA();
                        FtUtil.log_i(CLASS_NAME, "handleCommand", "Unsupport ASOC");
                    }
                } catch (NumberFormatException e) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=3,1", "Fail - Read Batt ASOC Format Exception"));
                    response = responseNG(arguments[0]);
                    FtUtil.log_e(CLASS_NAME, "handleCommand", e.getMessage());
                }

            } else {
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=3,1", "NA - Read Batt ASOC"));
                response = responseNA();
            }
        } else if (checkArgu(arguments, new String[]{"3", "3"})) {
            String inBatteryVoltage_OCV = null;
            // The OCV node is scaled by 1000 to three decimals like the other voltage reads, and
            // the SOC-save flag still turns the result into NA after the read.
            String read_ocv = Support.Kernel.read("BATTERY_INBAT_VOLTAGE_OCV");
            inBatteryVoltage_OCV = String.format(Locale.US, "%.3f", (Float.valueOf(read_ocv) / 1000));

            if (Support.Feature.getBoolean("INBATT_SAVE_SOC", false)) {
                // skip this test case
                FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=4,2", "NA - IN-Battery SOC Supported"));
                return responseNA();
            } else {
                if (inBatteryVoltage_OCV != null && Float.parseFloat(inBatteryVoltage_OCV) > 0) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=4,2", "Pass - IN-Battery Voltage Read"));
                    response = responseString(arguments[0], inBatteryVoltage_OCV);
                } else {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, CMD_NAME + "=4,2", "Fail - IN-Battery Voltage Read"));
                    response = responseNG(arguments[0]);
                }
            }
        }

        // If not supported ~ return the NA value
        if(response == null){
        	response = responseNA();
        }

        return response;
    }

    /**
     * Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky battery
     * broadcast without subscribing, and the status extra defaults to -1 when absent.
     */
    public int getBatteryStatus() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, ifilter);

        return batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
    }

    /**
     * Builds an hours-minutes-seconds string from a count of seconds, padding minutes and seconds
     * to two digits but not hours; for example "3725" gives 1 hour, 2 minutes and 5 seconds, which
     * becomes "10205".
     */
    private String getTimeUsingSeconds(String time) {
        String elapsedTime;
        elapsedTime = String.valueOf(Integer.parseInt(time) / 3600);

        if ((Integer.parseInt(time) % (3600)) / (60) < 10) {
            elapsedTime = elapsedTime + "0";
        }

        elapsedTime = elapsedTime + String.valueOf((Integer.parseInt(time) % (3600)) / (60));

        if (((Integer.parseInt(time) % (3600)) % (60)) < 10) {
            elapsedTime = elapsedTime + "0";
        }

        elapsedTime = elapsedTime + String.valueOf((Integer.parseInt(time) % (3600)) % (60));

        return elapsedTime;
    }

    private DateFormat dateFormat;
    private Date date;

    /**
     * Treats the text as epoch seconds, multiplying by 1000 for the millisecond Date, and formats
     * it with dateFormat; the value "0" gives fourteen zeros instead, and the result is stored in
     * the date field as a side effect.
     */
    private String getLatestUpdateTime(String time) {
        String reTime = null;
        if (!"0".equals(time)) {
            date = new Date(Long.parseLong(time) * 1000L);
            reTime = dateFormat.format(date);
        } else {
            reTime = "00000000000000";
        }

        return reTime;
    }
}

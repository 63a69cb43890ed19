package com.sec.factory.modules;

import android.content.Context;
import android.os.Handler;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

public class ModuleTouchScreen extends ModuleObject {
    private static final String CLASS_NAME = "ModuleTouchScreen";
    private static ModuleTouchScreen mInstance = null;

    private ModuleTouchScreen(Context context) {
        super(context, CLASS_NAME);
    }

    /**
     * Only the first call's context builds the instance.
     */
    public static synchronized ModuleTouchScreen instance(Context context) {
        if (mInstance == null) {
            mInstance = new ModuleTouchScreen(context);
        }
        return mInstance;
    }

    /**
     * What a message from getTSPResult(id, param, handler) carries: arg1 the command id, obj the
     * result.
     */
    public static final int TSP_WHAT_STATUS_OK = 1;
    public static final int TSP_WHAT_STATUS_NG = 2;
    public static final int TSP_WHAT_STATUS_NA = 3;

    private static final int WAIT_COUNT = 5;
    /** A firmware update may run for up to 10 s. */
    private static final int LONG_WAIT_COUNT = 100;

    /**
     * Starts the command and answers at once whether it was taken; its outcome comes later to
     * the handler.
     */
    public boolean getTSPResult(final int id, String param, final Handler handler) {
        final String command = param == null ? TSP_COMMANDS[id] : TSP_COMMANDS[id] + "," + param;
        if (!writeTSPCommand(command)) {
            return false;
        }
        new Thread(new Runnable() {
            public void run() {
                String result = readTSPResult(command, LONG_WAIT_COUNT);
                int what = "NA".equals(result) ? TSP_WHAT_STATUS_NA
                        : "NG".equals(result) ? TSP_WHAT_STATUS_NG : TSP_WHAT_STATUS_OK;
                handler.obtainMessage(what, id, 0, result).sendToTarget();
            }
        }).start();
        return true;
    }

    public String getTSPFirmwareVersionIC() {
        return getTSPResult(TSP_ID__FW_VERSION_IC, null);
    }

    public String getTSPFirmwareVersionBinary() {
        return getTSPResult(TSP_ID__FW_VERSION_BINARY, null);
    }

    /*
        TSP command ids: each is the index of its command name in TSP_COMMANDS.
    */
    public static final int TSP_ID__SELECT_TSP = 0;
    public static final int TSP_ID__VENDOR_NAME = 1;
    public static final int TSP_ID__CHIP_NAME = 2;
    public static final int TSP_ID__POWER_OFF = 3;
    public static final int TSP_ID__POWER_ON = 4;
    public static final int TSP_ID__POWER_OFF_SECOND_CHIP = 5;
    public static final int TSP_ID__POWER_ON_SECOND_CHIP = 6;
    public static final int TSP_ID__CHECK_CONNECTION = 7;
    public static final int TSP_ID__REGSITER__RESULT = 8;
    public static final int TSP_ID__SET_TSP_RESULT = 9;
    public static final int TSP_ID__PAT_INFOMATION = 10;
    public static final int TSP_ID__SET_EXTERNAL_FACTORY = 11;
    public static final int TSP_ID__RUN_FORCE_CALIBRATION_CENT = 12;
    public static final int TSP_ID__RUN_FORCE_CALIBRATION_LCIA = 13;
    public static final int TSP_ID__RUN_FORCE_CALIBRATION_OUTS = 14;
    public static final int TSP_ID__MIS_CAL = 15;
    public static final int TSP_ID__FW_CHECKSUM_DATA = 16;
    public static final int TSP_ID__CHECK_SRAM = 17;
    public static final int TSP_ID__CM_OFFSET_DATA_ALL = 18;
    public static final int TSP_ID__CM_PRE_DELTA_ALL = 19;
    public static final int TSP_ID__CM_FORCE_CAL_DATA = 20;
    public static final int TSP_ID__SELF_OFFSET_ALL = 21;
    public static final int TSP_ID__TRX_SHORT_TEST = 22;
    public static final int TSP_ID__TRX_OPEN_TEST = 23;
    public static final int TSP_ID__KEY_RAW_DATA = 24;
    public static final int TSP_ID__KEY_READ1 = 25;
    public static final int TSP_ID__KEY_READ2 = 26;
    public static final int TSP_ID__CLEAR_HISTORY = 27;
    public static final int TSP_ID__FW_UPDATE = 28;
    public static final int TSP_ID__FW_VERSION_IC = 29;
    public static final int TSP_ID__FW_VERSION_BINARY = 30;

    private static final String[] TSP_COMMANDS = {
        "select_tsp", "get_chip_vendor", "get_chip_name", "power_off", "power_on",
        "power_off_second_chip", "power_on_second_chip", "check_connection", "get_register_result",
        "set_tsp_test_result", "get_pat_information", "set_external_factory",
        "run_force_calibration_cent", "run_force_calibration_lcia", "run_force_calibration_outs",
        "run_mis_cal", "get_fw_checksum", "run_sram_test", "run_cm_offset_read_all",
        "run_cm_pre_delta_read_all", "run_cm_force_cal_read_all", "run_self_offset_read_all",
        "run_trx_short_test", "run_trx_open_test", "run_key_rawdata_read", "get_key_read1",
        "get_key_read2", "clear_history", "fw_update", "get_fw_ver_ic", "get_fw_ver_bin"
    };

    /**
     * Node reads of getTSPResult_Read, by type: 1 raw data, 2 jitter, 3 open, 4 self, 5 mutual
     * jitter, 6 abs cap, 7 abs delta, 8 side key abs cap, 9 side key abs delta.
     */
    private static final String[] TSP_READ_COMMANDS = {
        null, "run_rawcap_read", "run_jitter_read", "run_open_read", "run_self_read",
        "run_mutual_jitter_read", "run_abscap_read", "run_absdelta_read", "run_side_abscap_read",
        "run_side_absdelta_read"
    };

    public String getTSPResult(int id) {
        return getTSPResult(id, null);
    }

    /**
     * Runs the command of the id, with the parameter after a comma when one is given.
     */
    public String getTSPResult(int id, String param) {
        return runTSPCommand(param == null ? TSP_COMMANDS[id] : TSP_COMMANDS[id] + "," + param);
    }

    public String getTSPResult_Read(int type, int node) {
        return runTSPCommand(TSP_READ_COMMANDS[type] + "," + node);
    }

    public String getTSPResult_RawCapAllNode() {
        return runTSPCommand("run_rawcap_read_all");
    }

    public String getTSPChannelCountX() {
        return runTSPCommand("get_x_num");
    }

    public String getTSPChannelCountY() {
        return runTSPCommand("get_y_num");
    }

    public String getTSPVendorName() {
        return getTSPResult(TSP_ID__VENDOR_NAME);
    }

    /**
     * One touch IC per command node that the device has.
     */
    public int getTspDevCount() {
        return (Support.Kernel.isExistFile("TSP_COMMAND_CMD") ? 1 : 0)
                + (Support.Kernel.isExistFile("TSP2_COMMAND_CMD") ? 1 : 0);
    }

    /**
     * Writes the command to the touch IC's command node, waits while its status reads RUNNING or
     * WAITING, and answers the value after "name:" in the result node when the status is OK, "NA"
     * when it is NOT_APPLICABLE and "NG" otherwise.
     */
    private String runTSPCommand(String command) {
        return writeTSPCommand(command) ? readTSPResult(command, WAIT_COUNT) : "NG";
    }

    private boolean writeTSPCommand(String command) {
        if (!Support.Kernel.write("TSP_COMMAND_CMD", command)) {
            FtUtil.log_e(CLASS_NAME, "runTSPCommand", "write fail : " + command);
            return false;
        }
        return true;
    }

    /**
     * Reads the status every 100 ms while it says RUNNING or WAITING, at most count times.
     */
    private String readTSPResult(String command, int count) {
        String status = Support.Kernel.read("TSP_COMMAND_STATUS", true);
        for (int i = 0; i < count && ("RUNNING".equals(status) || "WAITING".equals(status)); i++) {
            FtUtil.Sleep.sleep(100);
            status = Support.Kernel.read("TSP_COMMAND_STATUS", true);
        }
        String result = Support.Kernel.read("TSP_COMMAND_RESULT", true);
        FtUtil.log_d(CLASS_NAME, "runTSPCommand", command + " : " + status + ", " + result);

        if ("NOT_APPLICABLE".equals(status)) {
            return "NA";
        }
        if (!"OK".equals(status) || result == null) {
            return "NG";
        }
        return result.substring(result.indexOf(':') + 1).trim();
    }
}

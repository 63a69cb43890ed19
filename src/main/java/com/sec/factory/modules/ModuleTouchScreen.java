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

    public static final int TSP_ID__FW_UPDATE = 1;
    public static final int TSP_ID__SELECT_TSP = 2;
    public static final int TSP_ID__FW_VERSION_IC = 3;
    public static final int TSP_ID__FW_VERSION_BINARY = 4;

    /**
     * The touch IC's name for a command id; null for an id it has no command for.
     */
    private String getTSPCommand(int id) {
        switch (id) {
            case TSP_ID__FW_UPDATE:
                return "fw_update";
            case TSP_ID__SELECT_TSP:
                return "select_tsp";
            case TSP_ID__FW_VERSION_IC:
                return "get_fw_ver_ic";
            case TSP_ID__FW_VERSION_BINARY:
                return "get_fw_ver_bin";
            default:
                return null;
        }
    }

    /**
     * Writes "command[,param]" to the IC's command node.
     */
    private boolean writeTSPCommand(int id, String param) {
        String command = getTSPCommand(id);
        return command != null
                && Support.Kernel.write("TSP_COMMAND_CMD", param == null ? command : command + "," + param);
    }

    /**
     * Waits up to 10 s while the IC reports RUNNING, then answers its result on OK, "NA" on
     * NOT_APPLICABLE and "NG" otherwise.
     */
    private String readTSPResult() {
        String status = Support.Kernel.read("TSP_COMMAND_STATUS");
        for (int i = 0; i < 100 && "RUNNING".equals(status); i++) {
            FtUtil.Sleep.sleep(100);
            status = Support.Kernel.read("TSP_COMMAND_STATUS");
        }
        if ("OK".equals(status)) {
            String result = Support.Kernel.read("TSP_COMMAND_RESULT");
            return result == null ? "NG" : result;
        }
        return "NOT_APPLICABLE".equals(status) ? "NA" : "NG";
    }

    public String getTSPResult(int id, String param) {
        if (!writeTSPCommand(id, param)) {
            FtUtil.log_e(CLASS_NAME, "getTSPResult", "command failed : " + id);
            return "NG";
        }
        return readTSPResult();
    }

    /**
     * Starts the command and answers at once whether it was taken; its outcome comes later to
     * the handler.
     */
    public boolean getTSPResult(final int id, String param, final Handler handler) {
        if (!writeTSPCommand(id, param)) {
            FtUtil.log_e(CLASS_NAME, "getTSPResult", "command failed : " + id);
            return false;
        }
        new Thread(new Runnable() {
            public void run() {
                String result = readTSPResult();
                int what = "NA".equals(result) ? TSP_WHAT_STATUS_NA
                        : "NG".equals(result) ? TSP_WHAT_STATUS_NG : TSP_WHAT_STATUS_OK;
                handler.obtainMessage(what, id, 0, result).sendToTarget();
            }
        }).start();
        return true;
    }

    public int getTspDevCount() {
        return Support.Feature.getInt("TSP_DEVICE_COUNT");
    }

    public String getTSPFirmwareVersionIC() {
        return getTSPResult(TSP_ID__FW_VERSION_IC, null);
    }

    public String getTSPFirmwareVersionBinary() {
        return getTSPResult(TSP_ID__FW_VERSION_BINARY, null);
    }
}

/*
 * Clears and checks the country ISO code file for tablet TSS initialisation in response to the
 * TSSCHECK command. The pattern 0,0,0 empties the file by writing an empty string, and 1,0,0
 * reports whether it is already empty. Each branch logs a pass or fail sequence message before
 * building its response, and any other argument count or pattern gets NA.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

public class AtTssCheck extends AtCommandHandler {

    private static final String PATH_COUNTRYISO_CODE = "/efs/imei/countryiso_code.json";

    public AtTssCheck(Context context) {
        super(context);
        CMD_NAME = "TSSCHECK";
        CLASS_NAME = "AtTssCheck";
        NUM_ARGS = 3; // "AT+TSSCHECK=0,0,0<CR>"
    }

    @Override
    public synchronized String handleCommand(String[] cmds) {
        String result = "";
        // Stays true when the file is missing, so a device without the file counts as already
        // cleared and gets OK.
        boolean isOk = true;
        int argu_num = cmds.length;
        if ( argu_num != (STAGE_PARALLEL ? NUM_ARGS+1 : NUM_ARGS)) {
            result =  responseNA();
        } else {
            if (checkArgu(cmds, new String[] { "0", "0", "0" })) { // remove the contents of tss file
                if (Support.Kernel.isExistFilePath(PATH_COUNTRYISO_CODE)) {
                    // The file is emptied by writing an empty string to it rather than removed; a
                    // false return from the write turns the response into NG.
                    if (Support.Kernel.writeToPathNsync(PATH_COUNTRYISO_CODE, "")) {
                        FtUtil.log_d(CLASS_NAME, "handleCommand", "remove the contents of countryiso_code");
                    } else {
                        isOk = false;
                        FtUtil.log_d(CLASS_NAME, "handleCommand", "failed to remove the contents of countryiso_code");
                    }
                } else {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", "file not exist");
                }
                if (isOk) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3,
                            CMD_NAME + "=0,0,0", "Pass - Init Wifi Tablet TSS"));
                    result = responseOK(cmds[0]);
                } else {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3,
                            CMD_NAME + "=0,0,0", "Fail - Init Wifi Tablet TSS"));
                    result = responseNG(cmds[0]);
                }
            } else if (checkArgu(cmds, new String[] {"1", "0", "0"})) { // check the contents of file
                // Holds 1 while the file counts as cleared and drops to 0 once content is found;
                // starting at 1 lets a missing file pass as well.
                int isOk2 = 1;
                if (Support.Kernel.isExistFilePath(PATH_COUNTRYISO_CODE)) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", "file exist");
                    String tssContents = Support.Kernel.readFromPath(PATH_COUNTRYISO_CODE, true);
                    // A null read is treated like an empty file, so both count as cleared.
                    if (tssContents == null || "".equals(tssContents)) {
                        FtUtil.log_d(CLASS_NAME, "handleCommand", "file is empty");
                    } else {
                        isOk2 = 0;
                        FtUtil.log_d(CLASS_NAME, "handleCommand", "file isn't empty");
                    }
                } else {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", "file not exist");
                }

                // The pass case answers with the literal NONE rather than OK, signalling that no
                // country code is present, while leftover content answers NG.
                if (isOk2 != 0) {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3,
                            CMD_NAME + "=1,0,0", "Pass - Check Tablet TSS Init"));
                    result =  responseString(cmds[0], "NONE");
                } else {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3,
                            CMD_NAME + "=1,0,0", "Fail - Check Tablet TSS Init"));
                    result = responseNG(cmds[0]);
                }
            } else {
                result =  responseNA();
            }
        }
        return result;
    }
}

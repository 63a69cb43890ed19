/*
 * Answers RSTCOMPC by reading the radio reset-complete system property. It replies OK only when
 * the property equals "OK", and NG for any other value.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;
import android.os.SystemProperties;

import com.sec.factory.support.FtUtil;

public class AtRstcompc extends AtCommandHandler {
    public AtRstcompc(Context context) {
        super(context);
        this.CMD_NAME = "RSTCOMPC";
        this.CLASS_NAME = "AtRstcompc";
        this.NUM_ARGS = 3;
    }

    public synchronized String handleCommand(String[] args) {
        int numArgs;
        String strResponse = null;
        if (STAGE_PARALLEL) {
            numArgs = this.NUM_ARGS + 1;
        } else {
            numArgs = this.NUM_ARGS;
        }
        if (args.length != numArgs) {
            return responseNA();
        }
        if (checkArgu(args, new String[]{"0", "0", "0"})) {
            // An unset property falls back to "NONE", which is reported as NG.
            String strRilResetCompleteMsg = SystemProperties.get("ril.resetCompleteMsg", "NONE");
            if ("OK".equals(strRilResetCompleteMsg)) {
                FtUtil.log_d(this.CLASS_NAME, "handleCommand", "OK - strRilResetCompleteMsg : " + strRilResetCompleteMsg);
                strResponse = responseOK(args[0]);
            } else {
                FtUtil.log_d(this.CLASS_NAME, "handleCommand", "NG - strRilResetCompleteMsg : " + strRilResetCompleteMsg);
                strResponse = responseNG(args[0]);
            }
        } else {
            strResponse = responseNA();
        }
        return strResponse;
    }
}

package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.android.app.sysscope.service.SysScopeResultInfo;
import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

/**
 * Answers SYSSCOPE=1,0,0 with the last system scope scan: OK, or NG_ and the codes of the checks
 * that failed. The scan service leaves its codes in the SYSSCOPE_RESULT node ("1" or "3,5").
 */
public class AtSysscope extends AtCommandHandler {
    public AtSysscope(Context context, ResponseWriter writer) {
        super(context);
        CMD_NAME = "SYSSCOPE";
        CLASS_NAME = "AtSysscope";
        NUM_ARGS = 3;
        this.writer = writer;
    }

    @Override
    public synchronized String handleCommand(String[] argu) {
        if (argu.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }

        if (checkArgu(argu, new String[] {"1", "0", "0"})) {
            String codes = Support.Kernel.read("SYSSCOPE_RESULT");
            SysScopeResultInfo info = new SysScopeResultInfo();
            try {
                info.parseResultCodeString(codes);
            } catch (NullPointerException | NumberFormatException e) {
                FtUtil.log_e(CLASS_NAME, "handleCommand", "no scan result : " + codes);
                return responseNG(argu[0]);
            }
            if (info.getResult() == SysScopeResultInfo.OK) {
                return responseOK(argu[0]);
            }
            return responseString(argu[0], "NG_" + info.getResultCodeString());
        }
        return responseNA();
    }
}

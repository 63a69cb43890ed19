/*
 * Handles the PRECONFG command. 1,0 reads the PRECONFIG_CODE kernel node and answers NONE when it
 * is null or empty. 2,CODE writes the code with writeNsync and answers OK, or NG when the write
 * fails. Any other arguments, or a wrong count, get NA.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

/**
 * Pre-configuration of the sales code that the next factory reset applies: PRECONFG=1,0 reads
 * it, PRECONFG=2,CODE writes it to the PRECONFIG_CODE node.
 */
public class AtPreconfg extends AtCommandHandler {
    public AtPreconfg(Context context, ResponseWriter writer) {
        super(context);
        CMD_NAME = "PRECONFG";
        CLASS_NAME = "AtPreconfg";
        NUM_ARGS = 2;
        this.writer = writer;
    }

    @Override
    public synchronized String handleCommand(String[] argu) {
        // With STAGE_PARALLEL set, the count must be NUM_ARGS + 1, so three entries instead of
        // two.
        if (argu.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }

        if (checkArgu(argu, new String[] {"1", "0"})) {
            String code = Support.Kernel.read("PRECONFIG_CODE");
            return responseString(argu[0], code == null || code.isEmpty() ? "NONE" : code);
        } else if (checkArgu(argu, new String[] {"2"})) {
            // The code in argu[1] is written as given.
            if (Support.Kernel.writeNsync("PRECONFIG_CODE", argu[1])) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", "sales code : " + argu[1]);
                return responseOK(argu[0]);
            }
            return responseNG(argu[0]);
        }
        return responseNA();
    }
}

package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.xmldata.support.Support;

/**
 * Handles AT+WPROTECT: 1,0 reads the write protect state of the storage; NG when it is missing.
 */
public class AtWprotect extends AtCommandHandler {
    public AtWprotect(Context context) {
        super(context);
        CMD_NAME = "WPROTECT";
        CLASS_NAME = "AtWprotect";
        NUM_ARGS = 2;
    }

    @Override
    public synchronized String handleCommand(String[] argu) {
        String result;

        if (argu.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }

        if (checkArgu(argu, new String[] {"1", "0"})) {
            String state = Support.Kernel.read("WRITE_PROTECT");
            result = state == null ? responseNG(argu[0]) : responseString(argu[0], state);
        } else {
            result = responseNA();
        }
        return result;
    }
}
